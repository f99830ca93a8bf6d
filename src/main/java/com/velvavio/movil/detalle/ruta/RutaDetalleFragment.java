/*
 * Shows a table of routes with summary figures fetched from a remote service, and lets the user
 * register, rename or delete a route. onCreateView wires the views, picks a plain or authenticated
 * RemoteApi client, and calls loadRuta; loadRuta hands the response to loadDetalles, which fills
 * detalleItems, and then setupTable renders it. The maps button and the edit dialog both call
 * updateRuta, and the dialog's delete button calls deleteRuta. On success, both methods refill
 * detalleItems and call reloadFragment, which detaches and reattaches the fragment so onCreateView
 * runs again and the list is fetched anew. The static currentRutaId is shared by all of these, and
 * each request shows the progress indicator, which its callbacks hide.
 */
package com.velvavio.movil.detalle.ruta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.ruta.Ruta;
import com.velvavio.movil.table.DetailTableClickHandler;
import com.velvavio.movil.table.IconProvider;
import com.velvavio.movil.table.SortableTableAdapter;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

import androidx.core.view.ViewCompat;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RutaDetalleFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    /**
     * Static, so every instance shares it. onCreateView sets it from the arguments, with "0" when
     * the key is absent, and so does loadRuta. reloadFragment uses it to build its session key.
     */
    public static String currentRutaId;
    /**
     * El TableView
     */
    private TableView tableView;
    /**
     * TableView Adapter
     */
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    /**
     * Rebuilt on every setupTable call from the current contents of detalleItems, and supplies the
     * column headers, row headers and cells to the adapter.
     */
    private IconProvider iconProvider;
    /**
     * Created once per onCreateView with the dialog_modificar_ruta layout; showEditDialog
     * reconfigures its text and buttons on each call.
     */
    Dialog editDialog;
    /**
     * One ClientRecord per route. The same list object is passed to IconProvider and
     * DetailTableClickHandler, and loadDetalles clears and refills it in place.
     */
    private ArrayList<ClientRecord> detalleItems = new ArrayList<>();
    RemoteApi rutaService;
    TextView routeNameView, mapsButton;
    TextView totalAbonosView;
    SessionManager session;
    private Activity activity;
    /**
     * Simple class name, used as the log tag and as the prefix of the session key cleared in
     * reloadFragment.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Made visible after any successful list, update or delete response.
     */
    CardView ratingCard;
    RecyclerView ratingRecycler;

    public RutaDetalleFragment() {
    }

    /**
     * Builds a fresh IconProvider and adapter from detalleItems each time, so calling it again
     * after detalleItems changes redraws the table. It must run after onCreateView has assigned
     * tableView.
     */
    private void setupTable() {

        // Create TableView Adapter
        iconProvider = new IconProvider(getContext(), detalleItems);

        tableAdapter = new SortableTableAdapter(getContext(), iconProvider);

        tableView.setHasFixedWidth(false);

        tableView.setVerticalScrollBarEnabled(false);
        // Set table view adapter
        tableView.setAdapter(tableAdapter);
        // A width of zero hides the row header column.
        tableView.setRowHeaderWidth(0);
        // Set table view listener
        tableView.setTableViewListener(new DetailTableClickHandler(tableView, detalleItems, this));

        //columnIndex and columnWidth
        tableView.setColumnWidth(0, 50);
        // Fixed widths for columns 0 to 5; column 1 is the widest at 200, and the rest are 50 or
        // 100.
        tableView.setColumnWidth(1, 200);
        tableView.setColumnWidth(2, 50);
        tableView.setColumnWidth(3, 50);
        tableView.setColumnWidth(4, 100);
        tableView.setColumnWidth(5, 100);

        tableView.requestLayout();

        // Data is pushed last, after the adapter, listener and widths are in place.
        tableAdapter.setAllItems(iconProvider.getColumnHeaders(), iconProvider.getRowHeaders(), iconProvider.getCells());
    }

    /**
     * mapsButton passes an empty rutaId and the typed name; the edit dialog passes the selected
     * route's id and the edited name. On success the response body is parsed as the route list,
     * and the fragment is then reloaded.
     */
    private void updateRuta(final String name, final String rutaId) {
        currentRutaId = currentRutaId;
        try {
            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            // Each value is URL-encoded as UTF-8 before QueryBuilder.build turns the map into a
            // single parameter string.
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put("rtaNmbre", URLEncoder.encode(name, "UTF-8"));
            params.put("rtaId", URLEncoder.encode(rutaId, "UTF-8"));
            String parameters = QueryBuilder.build(params);

            rutaService.registrar_ruta(parameters, ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // string() reads the whole body. Any exception here or in the steps
                            // below is caught, and the progress indicator is still hidden.
                            final String s = response.body().string();
                            // Clears the route name input so a reloaded view does not show the
                            // name just sent.
                            routeNameView.setText("");
                            loadDetalles(s);
                            // Detaches and reattaches the fragment, which runs onCreateView and
                            // therefore loadRuta again.
                            reloadFragment();
                            ratingCard.setVisibility(View.VISIBLE);
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Sends only the session credentials, the company slug and the route id; success handling
     * matches updateRuta.
     */
    private void deleteRuta(final String rutaId) {
        currentRutaId = currentRutaId;
        try {
            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put("rtaId", URLEncoder.encode(rutaId, "UTF-8"));
            String parameters = QueryBuilder.build(params);

            rutaService.eliminar_ruta(parameters, ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            final String s = response.body().string();
                            routeNameView.setText("");
                            loadDetalles(s);
                            reloadFragment();
                            ratingCard.setVisibility(View.VISIBLE);
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Only the user, password and company slug are sent; rutaId is kept in currentRutaId. Unlike
     * the update and delete paths, success renders the table directly instead of reloading the
     * fragment.
     */
    private void loadRuta(final String rutaId) {
        currentRutaId = rutaId;
        try {
            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            String parameters = QueryBuilder.build(params);
            rutaService.lista_ruta(parameters, ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                    // The callback can arrive after the fragment has left its activity, so the
                    // table is emptied and the retry hint shown only while it is still added.
                    if (isAdded()) {
                        detalleItems.clear();
                        setupTable();
                        Toast.makeText(activity, "Error de conexión. Deslice hacia abajo para reintentar.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            final String s = response.body().string();
                            loadDetalles(s);
                            setupTable();
                            ratingCard.setVisibility(View.VISIBLE);
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Stores the host only when the Context is an Activity; otherwise the field keeps its previous
     * value, and later calls such as session creation and setTitle depend on it.
     */
    private void attachActivity(Context activity) {
        Log.i(tag, "-onAttach------------> ");
        if (activity instanceof Activity) {
            this.activity = (Activity) activity;
        }
    }

    /**
     * Clears the list and resets the total before parsing, so a failed parse leaves an empty
     * table. If an exception stops the loop partway, the rows added before it stay in the list.
     * Each Ruta is copied into ClientRecord fields. For example, a Ruta with 12 clients gets email
     * "12", and its upcoming-installment amount is stored, formatted as money, in firstName.
     */
    private void loadDetalles(String response) {
        try {
            detalleItems.clear();
            totalAbonosView.setText(Utilities.formatMoney(0.0));
            try {
                ResponseParser parser = new ResponseParser(getContext(), null);
                List<Ruta> detallesList = parser.parseRutas(response);
                if (!detallesList.isEmpty()) {
                    for (int i = 0; i < detallesList.size(); i++) {
                        ClientRecord rowData = new ClientRecord();
                        rowData.setIdentifier(String.valueOf(detallesList.get(i).getRutaId()));
                        rowData.setFirstName(Utilities.formatMoney(detallesList.get(i).getProximasCuotas()));
                        rowData.setName(detallesList.get(i).getNombreRuta());
                        // Concatenating with an empty string turns the numeric value into text for
                        // the table cells.
                        rowData.setEmail("" + detallesList.get(i).getCantidadClientes());
                        rowData.setUrl("" + detallesList.get(i).getCuotasVencidas());
                        rowData.setJobTitle("" + detallesList.get(i).getCapitalRestante());
                        rowData.setClientType("" + detallesList.get(i).getIntereses());
                        rowData.setHomePhone("" + detallesList.get(i).getSaldoMora());
                        detalleItems.add(rowData);
                    }

                    totalAbonosView.setText(Utilities.formatMoney(0.0));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Shown when parseRutas or a getter throws; the table then shows whatever was
                // added before the failure.
                Toast.makeText(activity, "No se pudo procesar la respuesta del servidor.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallAction(final int value) {

    }

    /**
     * Reuses editDialog from onCreateView. If it is called before onCreateView, editDialog is null
     * and the exception is caught and printed, so no dialog appears. Listeners are replaced on
     * each call, so they capture the current rutaId.
     */
    public void showEditDialog(final String rutaId, final String rutaNombre) {
        try {

            // Alpha zero gives a fully transparent window background.
            editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.parseColor("#00000000")));

            final EditText routeName = editDialog.findViewById(R.id.nombre_ruta);

            // The current name is shown uppercased; that uppercased text is what gets saved unless
            // the user edits it.
            routeName.setText(rutaNombre.toUpperCase());

            Button dialogButton = editDialog.findViewById(R.id.cancel_button);

            // Color.parseColor throws on a malformed session color, which the outer catch absorbs,
            // and the dialog is then not shown.
            dialogButton.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

            dialogButton.setText(activity.getString(R.string.cancelar));

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editDialog.dismiss();
                }
            });

            Button dialogButtonSend = editDialog.findViewById(R.id.send_button);
            dialogButtonSend.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
            dialogButtonSend.setText(activity.getString(R.string.guardar));
            dialogButtonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty name marks the field and keeps the dialog open; otherwise the
                    // update is sent and the dialog closed at once, without waiting for the
                    // response.
                    if (Utilities.isTextViewEmpty(routeName)) {
                        routeName.setError("!");
                    } else {
                        updateRuta(routeName.getText().toString(), rutaId);
                        editDialog.dismiss();
                    }
                }
            });

            Button dialogButtonDelete = editDialog.findViewById(R.id.delete_button);
            dialogButtonDelete.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
            dialogButtonDelete.setText(activity.getString(R.string.eliminar));
            dialogButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes immediately with no confirmation step, then closes the dialog.
                    deleteRuta(rutaId);
                    editDialog.dismiss();
                }
            });

            editDialog.show();

        } catch (Exception ix) {
            ix.printStackTrace();
        }
    }

    /**
     * Both overloads route to attachActivity, so the activity field is set whichever one the
     * platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

    /**
     * The order matters. session needs activity from onAttach, currentRutaId is read before
     * loadRuta, and rutaService and tableView must be set before loadRuta's callback can render
     * the table.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ruta_detalle, container, false);

        session = new SessionManager(activity);

        Bundle data = getArguments();
        if (data != null) {
            currentRutaId = data.getString(Keys.creditRequestIdKey, "0");
        }

        InstallmentDao installmentDao = new InstallmentDao(getContext());

        // Sets the title of the host activity, not of the fragment.
        activity.setTitle(getString(R.string.grupos));

        routeNameView = view.findViewById(R.id.nombre_ruta);
        totalAbonosView = view.findViewById(R.id.totalAbonos);
        mapsButton = view.findViewById(R.id.btnMaps);
        Drawable buttonDrawable = Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor()));
        mapsButton.setBackground(buttonDrawable);
        ratingCard = view.findViewById(R.id.card_viewRating);
        ratingRecycler = view.findViewById(R.id.ratingRecylerView);

        LinearLayoutManager ratingLinearLayout = new LinearLayoutManager(activity);
        ratingLinearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        ratingRecycler.setLayoutManager(ratingLinearLayout);
        ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);

        // isLocal selects a client without credentials; otherwise the client is built with the
        // session user and password.
        if (session.isLocal()) {
            rutaService = ServiceFactory.createService(RemoteApi.class);
        } else {
            rutaService = ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(), activity);
        }

        this.mapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty route name only shows an error. Otherwise the name is sent with an
                // empty id.
                if (Utilities.isTextViewEmpty(routeNameView)) {
                    routeNameView.setError("!");
                } else {
                    updateRuta(routeNameView.getText().toString(), "");
                }
            }
        });

        tableView = view.findViewById(R.id.content_container);
        editDialog = new Dialog(activity, R.style.customDialog);
        editDialog.setCanceledOnTouchOutside(true);
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.dialog_modificar_ruta);
        // Because this runs in onCreateView, every reloadFragment call triggers a new fetch of the
        // route list.
        loadRuta(currentRutaId);

        // The swipe layout belongs to the activity, not the fragment view. The spinner is stopped
        // right away, while the reload's request is still running.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(tag, "INGRESA A REFRESCAR");
                reloadFragment();
                swipe.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        try {
            // An IllegalStateException from the superclass is caught and printed, so resume
            // continues without rethrowing.
            super.onResume();
        } catch (IllegalStateException ix) {
            ix.printStackTrace();
        }
    }

    /**
     * Clears the session entry keyed by tag plus currentRutaId, for example "RutaDetalleFragment0"
     * when the id is "0". It then detaches and reattaches the fragment. Any exception, such as a
     * missing fragment manager when detached, is caught and printed.
     */
    public void reloadFragment() {
        try {
            session.putString((tag + currentRutaId), "");
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        } catch (Exception ix) {
            ix.printStackTrace();
        }
    }
}
