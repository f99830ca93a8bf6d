/*
 * Shows the cancellations for one credit ID, taken from the arguments, as a three-column detail
 * table plus a one-row summary table. onCreateView reads the ID, builds the API client, binds both
 * table views and calls fetchDetails at once; the search button repeats that call. On a successful
 * response, showCancelaciones parses the "cancelaciones" array into both the cancelaciones list
 * and the cancelledArray field and updates the total label. setupTables then rebuilds both tables
 * from that shared state.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.table.AbonoTableListener;
import com.velvavio.movil.table.CancellationTableData;
import com.velvavio.movil.table.ConsolidadoRowAdapter;
import com.velvavio.movil.table.ConsolidadoTableAdapter2;
import com.velvavio.movil.table.TableAdapter7;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * activity is set in onAttach and used throughout onCreateView, so attach must come first.
 */
public class CancelledCreditsFragment extends Fragment implements Serializable, Listeners.ProgressListener {


    /**
     * Stays null when there are no arguments, and is "0" when the arguments lack the key.
     */
    String creditId;

    TextView callView;
    SessionManager session;
    RemoteApi api;
    private Activity activity;
    private String tag = this.getClass().getSimpleName();
    private TableView cancelTable;

    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    private TableView consolidadoTable;
    private ConsolidadoRowAdapter consolidadoAdapter;
    /**
     * Null until the first parse; a failed parse replaces it with an empty array, so setupTables
     * sees either the parsed rows or none.
     */
    private JSONArray cancelledArray = null;
    private ArrayList<ClientRecord> cancelaciones = new ArrayList<>();
    private CancellationTableData cancelData;
    TextView searchButton;
    CardView ratingCard;
    RecyclerView ratingRecycler;

    TextView emptyMessage;
    TextView shareButton;
    /**
     * Reset to zero at the start of each parse, then set to the sum of the parsed payments.
     */
    TextView totalAbonos;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; input arrives
     * through getArguments.
     */
    public CancelledCreditsFragment() {
        Calendar calendar = Calendar.getInstance();


    }


    private void attachActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Sends the credential fields and the field creditId, URL-encoded under Keys.dateKey. If
     * creditId is null, encode throws a NullPointerException, and the outer catch hides the
     * progress without sending anything.
     */
    private void fetchDetails(String cid) {
        try {
            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, java.net.URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, java.net.URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, java.net.URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.dateKey, java.net.URLEncoder.encode(creditId, "UTF-8"));

            String query = QueryBuilder.build(params);
            Call<ResponseBody> call = api.cancelacion(query, ServiceFactory.buildHeaders(activity));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only a 2xx response shows the card and rebuilds the tables; any other
                        // response just hides the progress.
                        if (response.isSuccessful()) {
                            final String respuesta = response.body().string();
                            ratingCard.setVisibility(View.VISIBLE);
                            showCancelaciones(respuesta);
                            setupTables();
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();

        }
    }

    /**
     * Maps each row as follows: clnteId becomes the identifier, the formatted cnclcnVlorPgo the
     * photo, cnclcnFchaTexto the document and prsnaNmbre the name. abonado sums the raw payments,
     * so rows of 1500.0 and 2500.5 give a label of formatMoney(4000.5). A missing key or malformed
     * JSON jumps to the inner catch, which discards any partial rows.
     */
    private void showCancelaciones(String data) {
        try {
            cancelaciones.clear();

            double abonado = 0;
            // The label shows zero before parsing begins, so an old total is not left on screen.
            totalAbonos.setText(Utilities.formatMoney(Double.valueOf(abonado)));
            try {
                JSONObject jo = new JSONObject(data.trim());
                // getJSONArray throws when the key is missing or is not an array, and that lands
                // in the inner catch.
                cancelledArray = jo.getJSONArray("cancelaciones");
                if (cancelledArray.length() > 0) {
                    ClientRecord cr;
                    for (int i = 0; i < cancelledArray.length(); i++) {
                        JSONObject row = cancelledArray.getJSONObject(i);


                        cr = new ClientRecord();
                        cr.setIdentifier(row.getString("clnteId"));
                        cr.setPhoto(Utilities.formatMoney(row.getDouble("cnclcnVlorPgo")));
                        cr.setDocument(row.getString("cnclcnFchaTexto"));


                        cr.setName(row.getString("prsnaNmbre"));

                        // The raw double is summed, not the formatted text stored in the record.
                        abonado = abonado + row.getDouble("cnclcnVlorPgo");
                        cancelaciones.add(cr);

                    }
                }

                totalAbonos.setText(Utilities.formatMoney(Double.valueOf(abonado)));

            } catch (Exception e) {
                e.printStackTrace();
                // The list and the array are emptied together, so the detail table and the summary
                // stay consistent after a failure.
                cancelaciones.clear();
                cancelledArray = new JSONArray();
                totalAbonos.setText(Utilities.formatMoney(Double.valueOf(0)));
            }

            if (cancelaciones.isEmpty()) {
                emptyMessage.setText(getString(R.string.prestamos));
                emptyMessage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the detail table from cancelaciones, giving each of three columns a third of the
     * screen width (1080 px gives 360 px each). It then rebuilds the summary from cancelledArray:
     * the total is summed again from the raw payments and the row count goes into place. Any
     * exception while building the summary is printed and the summary is left as it was.
     */
    private void setupTables() {

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        cancelData = new CancellationTableData(activity, cancelaciones);
        tableAdapter = new TableAdapter7(activity, cancelData);
        // A zero row-header width leaves the full width to the three data columns.
        cancelTable.setRowHeaderWidth(0);
        cancelTable.setHasFixedWidth(false);
        cancelTable.setVerticalScrollBarEnabled(false);
        cancelTable.setAdapter(tableAdapter);
        cancelTable.setTableViewListener(new AbonoTableListener(cancelTable, cancelaciones));
        tableAdapter.setAllItems(cancelData.getColumnHeaders(), cancelData.getRowHeaders(), cancelData.getCells());

        cancelTable.setColumnWidth(0, width / 3);
        cancelTable.setColumnWidth(1, width / 3);
        cancelTable.setColumnWidth(2, width / 3);
        cancelTable.requestLayout();
        cancelTable.requestLayout();


        // summary row: total paid and number of cancellations
        double total = 0.0;
        try {
            if (cancelledArray.length() > 0) {


                for (int i = 0; i < cancelledArray.length(); i++) {
                    JSONObject row = cancelledArray.getJSONObject(i);
                    total = total + row.getDouble("cnclcnVlorPgo");

                }


                ClientRecord clientRecord = new ClientRecord();
                clientRecord.setQuota(Utilities.formatMoney(total));
                // The count is the number of array entries; three cancellations give place "3".
                clientRecord.setPlace(String.valueOf(cancelledArray.length()));

                ArrayList<ClientRecord> consolidado = new ArrayList<>();
                consolidado.add(clientRecord);

                consolidadoAdapter = new ConsolidadoRowAdapter(activity, consolidado);
                ConsolidadoTableAdapter2 consolidadoTableAdapter = new ConsolidadoTableAdapter2(activity, consolidadoAdapter);
                consolidadoTableAdapter.setRowHeaderWidth(width);
                consolidadoTable.setRowHeaderWidth(0);
                consolidadoTable.setHasFixedWidth(false);
                consolidadoTable.setVerticalScrollBarEnabled(false);
                consolidadoTable.setAdapter(consolidadoTableAdapter);
                consolidadoTableAdapter.setAllItems(consolidadoAdapter.getColumnHeaders(), consolidadoAdapter.getRowHeaders(), consolidadoAdapter.getCells());

                Log.i(tag, "width :" + width);
                // Each of the two summary columns gets half the width, so 1080 px gives 540 px
                // each.
                consolidadoTable.setColumnWidth(0, width / 2);
                consolidadoTable.setColumnWidth(1, width / 2);
                consolidadoTable.requestLayout();
            } else {
                // With no rows, the summary gets an adapter over an empty list and its column
                // widths are left unchanged.
                ArrayList<ClientRecord> consolidado = new ArrayList<>();
                consolidadoAdapter = new ConsolidadoRowAdapter(activity, consolidado);
                ConsolidadoTableAdapter2 consolidadoTableAdapter = new ConsolidadoTableAdapter2(activity, consolidadoAdapter);
                consolidadoTable.setAdapter(consolidadoTableAdapter);
                consolidadoTableAdapter.setAllItems(consolidadoAdapter.getColumnHeaders(), consolidadoAdapter.getRowHeaders(), consolidadoAdapter.getCells());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The position is ignored.
     */
    @Override
    public void onCallAction(int position) {
    }

    /**
     * Both attach overloads go through attachActivity; assigning the same activity twice has no
     * further effect.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        attachActivity(activity);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_cancelaciones, container, false);
        session = new SessionManager(activity);
        final InstallmentDao ldb = new InstallmentDao(activity);

        activity.setTitle(getString(R.string.cancelados_creditos));

        Bundle args = this.getArguments();


        // getString falls back to "0" only when the key is absent or null.
        if (args != null) {
            creditId = args.getString(Keys.dateKey, "0");

        }


        // The call view lives in the activity layout and may be missing, hence the null check.
        callView = activity.findViewById(R.id.call);
        if (callView != null)
            callView.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        TextView nombre = inflatedView.findViewById(R.id.nombre_cliente);
        TextView capital = inflatedView.findViewById(R.id.capital);
        TextView identificacion = inflatedView.findViewById(R.id.idprestamo);
        totalAbonos = inflatedView.findViewById(R.id.totalAbonos);
        totalAbonos.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        TextView fecha = inflatedView.findViewById(R.id.fecha);
        TextView prestamo = inflatedView.findViewById(R.id.prestamo);
        shareButton = inflatedView.findViewById(R.id.btnCompartir);
        shareButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));

        searchButton = inflatedView.findViewById(R.id.btnBuscar);
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));
        TextView report = inflatedView.findViewById(R.id.report);
        TextView verified = inflatedView.findViewById(R.id.verified);
        TextView textViewName = inflatedView.findViewById(R.id.text_viewName);
        HtmlTextView htmlTextView = inflatedView.findViewById(R.id.html_text);
        TextView textView3 = inflatedView.findViewById(R.id.text_view_title);
        ratingCard = inflatedView.findViewById(R.id.card_viewRating);
        ratingRecycler = inflatedView.findViewById(R.id.ratingRecylerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        ratingRecycler.setLayoutManager(layoutManager);
        ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Nothing on this screen changes creditId, so the search button simply reloads the same
        // credit.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fetchDetails(creditId);
            }


        });

        // A local session uses the plain service; otherwise the client is authenticated with the
        // session's base URL and password.
        api = session.isLocal() ? ServiceFactory.createService(RemoteApi.class) :
                ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getBaseUrl(), session.getPassword(), activity);

        // The summary and the detail tables use different containers; the same local variable is
        // reused to bind each one to its field.
        TableView tableView = inflatedView.findViewById(R.id.content_container_consolidado);
        tableView.setRowHeaderWidth(0);
        consolidadoTable = tableView;


        tableView = inflatedView.findViewById(R.id.content_container);
        tableView.setRowHeaderWidth(0);
        cancelTable = tableView;


        // The first load starts here, after api and both table fields are assigned, because the
        // response callback needs all of them.
        fetchDetails(creditId);
        return inflatedView;
    }


    /**
     * An IllegalStateException from the superclass resume is printed rather than propagated.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


}
