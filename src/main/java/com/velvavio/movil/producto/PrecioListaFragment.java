/*
 * Shows the client types returned by the server in a table and lets the user save a type name,
 * either with no type id from the main button or with an existing type id from a dialog.
 * onCreateView builds the views and the API client, then cargarLista fetches the types.
 * llenarItems turns the response into the shared items list, and configurarTabla binds that list
 * to the table. guardarRuta posts a name and type id and then calls recargar, which replaces this
 * fragment with a fresh instance for the same listaId. mostrarDialogoRuta reuses the single dialog
 * created in onCreateView, so onCreateView must have run first.
 */
package com.velvavio.movil.producto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.clienttype.ClientType;
import com.velvavio.movil.table.ClientTableAdapter2;
import com.velvavio.movil.table.PaymentClickListener;
import com.velvavio.movil.table.TableDataProvider2;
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

/**
 * Implements ProgressListener, but onCallAction is empty, so progress callbacks have no effect in
 * this class.
 */
public class PrecioListaFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    /**
     * Holds the simple class name, used both as the log tag and as the prefix of the session key
     * that recargar clears.
     */
    private String tag = this.getClass().getSimpleName();
    Dialog dialogRuta;
    TextView nombreLista;
    TextView btnMaps;
    SessionManager session;
    private Activity activity;
    CardView cardRating;
    RecyclerView ratingRecycler;
    RemoteApi apiService;
    /**
     * Static, so the value is shared by every instance. A new instance created without arguments
     * keeps the previous id, and recargar relies on it still holding the current one.
     */
    public static String listaId;
    /**
     * Rows shown in the table. llenarItems refills this list in place, and the same list object is
     * handed to the table data provider and to the click listener.
     */
    private ArrayList<ClientRecord> items = new ArrayList<>();
    private TableView tableView;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    private TableDataProvider2 tableData;

    @Override
    public void onCallAction(int selectedCount) {

    }


    /**
     * Stores the host Activity for onCreateView and the network helpers. A context that is not an
     * Activity leaves the field unchanged.
     */
    private void attachActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachActivity(activity);
    }

    /**
     * In androidx, super.onAttach(Context) also calls the Activity overload, so attachActivity can
     * run twice. The second run only reassigns the same reference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lista_precio, container, false);

        // The session supplies the credentials, colors and local/remote mode used below. This
        // needs activity to have been set already by onAttach.
        session = new SessionManager(activity);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            // The default "0" applies when the key is absent. With no arguments at all, listaId
            // keeps its previous static value.
            listaId = bundle.getString(Keys.creditRequestIdKey, "0");
        }

        InstallmentDao installmentDao = new InstallmentDao(this.getContext());


        activity.setTitle(getString(R.string.lista_precios));

        nombreLista = view.findViewById(R.id.nombre_lista);
        btnMaps     = view.findViewById(R.id.btnMaps);
        // The background drawable is built from the session's primary and secondary colors.
        // Color.parseColor throws on a malformed color string.
        btnMaps.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()),Color.parseColor(session.getSecondaryColor())));
        cardRating  = view.findViewById(R.id.card_viewRating);
        ratingRecycler = view.findViewById(R.id.ratingRecylerView);

        LinearLayoutManager llmClientes = new LinearLayoutManager(activity);
        llmClientes.setOrientation(LinearLayoutManager.VERTICAL);
        ratingRecycler.setLayoutManager(llmClientes);
        ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);


        // Local mode uses a plain service. Otherwise every request is built with the session's
        // user and password.
        if (session.isLocal()){
            apiService = ServiceFactory.createService(RemoteApi.class);
        }else {
            apiService = ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(),activity);
        }

        btnMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is rejected with a "!" error marker. A non-empty name is saved
                // with an empty type id, unlike the dialog, which passes the selected type's id.
                if (!Utilities.isTextViewEmpty(nombreLista)) {
                    guardarRuta(nombreLista.getText().toString(), "");

                } else {
                    nombreLista.setError("!");
                }
            }
        });

        tableView = view.findViewById(R.id.content_container);



        // The dialog is built once here and reused by every mostrarDialogoRuta call.
        dialogRuta = new Dialog(activity, R.style.customDialog);
        dialogRuta.setCanceledOnTouchOutside(true);
        dialogRuta.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRuta.setContentView(R.layout.dialog_modificar_ruta);
        // The request is asynchronous, so the table is filled only after onCreateView has
        // returned.
        cargarLista(listaId);


        // This view is looked up in the activity, not in this fragment's view, so the host layout
        // must contain it.
        final SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipe_refresh_layout);

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i(tag, "INGRESA A REFRESCAR");

                        recargar();
                        // The spinner stops at once because recargar only schedules a fragment
                        // replacement. The new instance shows its own progress dialog while it
                        // loads.
                        swipeRefresh.setRefreshing(false);
                    }
                }
        );

        return view;
    }

    /**
     * An IllegalStateException from the superclass is logged and swallowed rather than crashing
     * the screen.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        }catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    /**
     * Clears the session entry keyed by tag plus listaId, then replaces this fragment in
     * frameContainer with a new animated instance for the same id. For example, id "5" clears key
     * "PrecioListaFragment5". Each call adds one back-stack entry.
     */
    public void recargar(){
        session.putString(this.tag + listaId,"");
        Fragment frg = new PrecioListaFragment();
        Bundle args = new Bundle();
        args.putString(Keys.creditRequestIdKey, listaId);
        frg.setArguments(args);
        final androidx.fragment.app.FragmentTransaction ft = PrecioListaFragment.this.getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
        ft.replace(R.id.frameContainer, frg);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Sends the credentials, the company slug, the name as tpoNmbre and the type id, each
     * URL-encoded as UTF-8, to registro_tipo_cliente. On success it clears the input, refills
     * items and calls recargar, so the new instance rebuilds the table. Failures and unsuccessful
     * responses only log and hide the progress dialog.
     */
    private void guardarRuta(String ruta, String tipo) {

        listaId = listaId;
        try {
            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put("tpoNmbre", URLEncoder.encode(ruta, "UTF-8"));
            params.put("tipoClnteEmprsaTpoClnteId", URLEncoder.encode(tipo, "UTF-8"));

            String query = QueryBuilder.build(params);

            apiService.registro_tipo_cliente(query,ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String responseStr = "";

                    try {

                        if (response.isSuccessful() == true) {
                            // The response body can be read only once, so the string is captured
                            // here and reused.
                            responseStr = response.body().string();
                            nombreLista.setText("");
                            llenarItems(responseStr);
                            // recargar only commits a transaction, so the card visibility change
                            // below still applies to this outgoing instance.
                            recargar();
                            cardRating.setVisibility(View.VISIBLE);
                        }
                        SessionManager.hideProgress();
                        } catch (Exception e){
                            SessionManager.hideProgress();
                            e.printStackTrace();
                    }

                    // The progress dialog is hidden on every path, sometimes more than once for a
                    // single response.
                    SessionManager.hideProgress();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }

    }

    /**
     * Fetches every client type using only the credentials and company slug. The id argument is
     * stored in listaId but not sent.
     */
    private void cargarLista(String id) {

        listaId = id;
        try {
            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));

            String query = QueryBuilder.build(params);

            apiService.tipoClientes(query,ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String responseStr = "";

                    try {

                        if (response.isSuccessful() == true) {
                            responseStr = response.body().string();
                            // Order matters: configurarTabla reads items, so it must run after
                            // llenarItems.
                            llenarItems(responseStr);
                            configurarTabla();
                            cardRating.setVisibility(View.VISIBLE);

                        }
                        SessionManager.hideProgress();
                    } catch (Exception e){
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
         * Clears items first, so a parse failure leaves an empty table rather than stale rows.
         * Each ClientType becomes a ClientRecord whose identifier is the type id as a string and
         * whose name is the type name. For example, type id 3 gives identifier "3".
         */
        private void llenarItems(String responseStr) {

        try {

            items.clear();

            try {

                List<ClientType> clientes = new ResponseParser(getContext(),null).parseTiposClientes(responseStr);
                if (!clientes.isEmpty()) {
                    ClientRecord clientRecord = null;
                    for(int c = 0; c < clientes.size(); c++){
                        clientRecord = new ClientRecord();
                        clientRecord.setIdentifier(String.valueOf(clientes.get(c).getClientTypeId()));
                        clientRecord.setName(clientes.get(c).getTypeName());
                        items.add(clientRecord);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates a new provider and adapter from the current items on every call, so each call
     * rebinds the table from scratch.
     */
    private void configurarTabla(){

        tableData = new TableDataProvider2(getContext(), items);
        tableAdapter = new ClientTableAdapter2(getContext(), tableData);

        tableView.setHasFixedWidth(false);
        tableView.setVerticalScrollBarEnabled(false);
        tableView.setAdapter(tableAdapter);
        // A width of 0 hides the row-header column.
        tableView.setRowHeaderWidth(0);
        // Row clicks go to a listener that holds the same items list and this fragment.
        tableView.setTableViewListener(new PaymentClickListener(tableView, items, PrecioListaFragment.this));
        tableAdapter.setAllItems(tableData.getColumnHeaders(), tableData.getRowHeaders(), tableData.getCells());
    }

    /**
     * Prefills the shared dialog with the name in upper case and rewires its buttons on every
     * call, so each save uses the latest tipoId. A null nombre throws in toUpperCase, the
     * exception is caught, and the dialog is not shown.
     */
    public void mostrarDialogoRuta(final String tipoId,String nombre) {
        try {
            // A zero-alpha color makes the window background transparent, so only the layout's own
            // drawing shows.
            dialogRuta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            final EditText nombreRuta = dialogRuta.findViewById(R.id.nombre_ruta);
            nombreRuta.setText(nombre.toUpperCase());

            Button mCancelButton = dialogRuta.findViewById(R.id.cancel_button);
            mCancelButton.setBackgroundColor(Color.parseColor(session.getButtonColor()));
            mCancelButton.setText(activity.getString(R.string.cancelar));
            mCancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialogRuta.dismiss();

                }
            });

            Button mRegisterButton = dialogRuta.findViewById(R.id.send_button);
            mRegisterButton.setBackgroundColor(Color.parseColor(session.getButtonColor()));
            mRegisterButton.setText(activity.getString(R.string.guardar));
            mRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Saves and closes only for a non-empty name. guardarRuta is asynchronous, so
                    // the dialog closes before the server responds.
                    if (!Utilities.isTextViewEmpty(nombreRuta)) {
                        guardarRuta(nombreRuta.getText().toString(), tipoId);
                        dialogRuta.dismiss();

                    } else {
                        nombreRuta.setError("!");
                    }

                }
            });

            Button mEliminarButton = dialogRuta.findViewById(R.id.delete_button);
            // The delete button is hidden, and its listener only dismisses the dialog.
            mEliminarButton.setVisibility(View.GONE);
            mEliminarButton.setBackgroundColor(Color.parseColor(session.getButtonColor()));
            mEliminarButton.setText(activity.getString(R.string.eliminar));
            mEliminarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialogRuta.dismiss();

                }
            });

            dialogRuta.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
