/*
 * Shows the loan portfolio ("cartera") for the route stored in the session. onCreateView builds
 * the API client and views, then calls loadCarteraRemote, which downloads the client list, hands
 * it to ResponseParser and fills a RecyclerView, a total-balance label and a one-row summary
 * TableView through parseClientes and updateResumen. Reaching the bottom of the scroll view raises
 * pageLimit by 10 and rebuilds the list from the JSON kept in the session, without using the
 * network. The share button requests a document URL and downloads it through PdfDownloadTask. The
 * activity reference must be bound in onAttach before onCreateView runs, because every step uses
 * it as its context.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.clientes.lista.ClientListFragment;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.table.TableAdapter6;
import com.velvavio.movil.table.TableModel;
import com.velvavio.movil.utilidad.FileDownloader;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.CarteraAdapter;
import com.velvavio.movil.utilidad.adapters.ItemClickListener;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.utilidad.model.UserProfile;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that owns the portfolio screen; the ProgressListener role exists only to pass `this` to
 * Listeners, and its callback does nothing.
 */
public class CarteraFragment extends Fragment implements Serializable, Listeners.ProgressListener {


    /**
     * Set by bindActivity during onAttach and used as the Context for the session, toasts, the
     * adapters and intents, so it stays null until the fragment is attached to an Activity.
     */
    private Activity activity;
    List<UserProfile> tableColumnHeaderList = new ArrayList<>();
    private TableView tableView;
    private TableModel tableModel;
    /**
     * Declared as the library's abstract adapter type; setupTable stores a TableAdapter6 here each
     * time the summary is rebuilt.
     */
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    RecyclerView recyclerView;

    CarteraAdapter clienteAdapter;
    EditText fechaDesde, fechaHasta;
    NestedScrollView scrollView;
    RemoteApi carteraApi;
    String routeId;
    CardView cardRating;
    SessionManager session;
    Listeners permissionHelper;
    TextView searchButton;
    TextView shareButton;
    TextView callButton;
    /**
     * Simple class name, used as the log tag and passed to SessionManager.isNetworkAvailable.
     */
    private String tag = getClass().getSimpleName();
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Backing list for CarteraAdapter; parseClientes clears and refills it on every load, so it
     * holds only the first pageLimit clients of the latest JSON.
     */
    ArrayList<UserProfile> clientes = new ArrayList<UserProfile>();
    /**
     * Holds the single totals row that updateResumen builds and TableModel reads when setupTable
     * runs.
     */
    private ArrayList<ClientRecord> resumenList = new ArrayList<>();
    /**
     * Shows the formatted sum of "saldo" over every client in the array, including clients past
     * pageLimit that get no row.
     */
    TextView totalAbonos;
    /**
     * Starts true and is read by the scroll listener before each page growth; while it is false,
     * reaching the bottom leaves the scroll view disabled.
     */
    boolean hasMorePages = true;
    /**
     * How many client rows parseClientes builds. It starts at 10 and grows by 10 on each bottom
     * reach, so after two reaches the list shows up to 30 clients.
     */
    int pageLimit = 10;
    /**
     * Static, so the values are shared by every instance of this fragment; onCreateView sets them
     * from the arguments and the search button clears them to empty strings.
     */
    public static String selectedZoneId, selectedRouteId;

    /**
     * Required by Listeners.ProgressListener; this screen takes no action on the callback id.
     */
    @Override
    public void onCallAction(int callId) {

    }

    /**
     * Runs on a background thread. params[0] is the document URL and params[1] the target file
     * name. It prepares a file in a fixed folder on external storage and passes it, with the
     * activity, to FileDownloader.downloadAndShare.
     */
    public class PdfDownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Código para descargar el archivo PDF
            try {
                String urlStr = params[0].toString();
                String fileName = params[1].toString();


                File extDir;
                // On API 30 and later the folder is placed under the public Documents directory.
                // On older versions it sits at the root of external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    extDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LADIARIA");
                }else{
                    String extStorage = Environment.getExternalStorageDirectory().toString();
                    extDir = new File(extStorage, "LADIARIA");
                }

                // mkdir returns false when the folder already exists, and the result is ignored,
                // so an existing folder is simply reused; it does not create missing parent
                // directories.
                extDir.mkdir();

                File file = new File(extDir, fileName);
                // A failure to create the empty file is only printed, and the download is still
                // attempted with the same File object.
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileDownloader.downloadAndShare(urlStr, file, activity);
            } catch (Exception e) {
                // Any error during path setup or download is printed and swallowed. The task
                // always returns null and defines no onPostExecute, so the UI gets no completion
                // signal from it.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Older Activity-based attach callback; it and the Context overload both route to
     * bindActivity, and a second call just reassigns the same reference.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindActivity(activity);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        bindActivity(activity);
    }

    /**
     * Rebuilds the summary table from the current resumenList, creating a new TableModel and
     * TableAdapter6 each time. tableView must already be found in onCreateView, which holds
     * because updateResumen only runs after the view exists. Widths are in pixels for columns 0
     * and 1.
     */
    private void setupTable() {
        tableModel = new TableModel(activity, resumenList);
        tableAdapter = new TableAdapter6(activity, tableModel);
        tableView.setHasFixedWidth(false);
        tableView.setVerticalScrollBarEnabled(false);
        tableView.setAdapter(tableAdapter);
        tableView.setColumnWidth(0, 300);
        tableView.setColumnWidth(1, 400);

        tableView.setColumnWidth(1, 400);
        // Pushes the model's column headers, row headers and cells into the adapter, which makes
        // the table show the newly built totals row.
        tableAdapter.setAllItems(tableModel.getColumnHeaders(), tableModel.getRowHeaders(), tableModel.getCellItems());
    }

    /**
     * Keeps the context only when it is an Activity; any other Context leaves the field unchanged,
     * and later calls would then use a null activity.
     */
    private void bindActivity(Context activity) {

        Log.i(tag, "-onAttach------------> ");


        if (activity instanceof Activity) {

            this.activity = (Activity) activity;
        }
    }

    /**
     * Order matters here. The session and API client come first, then views are looked up, and
     * loadCarteraRemote runs last because its callback writes into recyclerView, totalAbonos,
     * cardRating and tableView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cartera, container, false);

        session = new SessionManager(activity);
        InstallmentDao installmentDao = new InstallmentDao(activity);
        activity.setTitle(getString(R.string.cartera));

        permissionHelper = new Listeners(activity, this);
        fechaDesde = rootView.findViewById(R.id.textFechaDesde);
        fechaHasta = rootView.findViewById(R.id.textFechaHasta);

        // Looked up in the host activity's layout rather than rootView, so it may be absent; the
        // null check only skips the colouring in that case.
        callButton = activity.findViewById(R.id.call);
        if (callButton != null) {
            callButton.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        }
        TextView nombreCliente = rootView.findViewById(R.id.nombre_cliente);
        totalAbonos = rootView.findViewById(R.id.totalAbonos);
        searchButton = rootView.findViewById(R.id.btnBuscar);

        TextView reportButton = rootView.findViewById(R.id.report);
        cardRating = rootView.findViewById(R.id.card_viewRating);
        // A click only clears the two static ids; it starts no query.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedRouteId = "";
                selectedZoneId = "";

            }

        });


        shareButton = rootView.findViewById(R.id.btnCompartir);
        // The background is built from the session's primary and secondary colour strings;
        // Color.parseColor throws IllegalArgumentException if either string is not a valid colour.
        shareButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestComprobante();
            }
        });


        // Route id sent as "rtaId" in both requests. URLEncoder.encode throws on a null value, and
        // the outer catch of each request method absorbs that error.
        routeId = session.getString(Keys.routeIdKey);
        // A local session gets the plain service. Otherwise the authenticated service is built
        // with the session's base URL and password.
        carteraApi = session.isLocal()
                ? ServiceFactory.createService(RemoteApi.class)
                : ServiceFactory.createAuthenticatedService(
                        RemoteApi.class, session.getBaseUrl(), session.getPassword(), activity);

        // Missing argument keys default to "0". The date fields are set to today only when both
        // ids are null or blank, and without arguments both are always set; for example, a call on
        // 5 March 2024 fills both with "2024/03/05".
        Bundle argumentos = getArguments();
        if (argumentos != null) {
            selectedRouteId = argumentos.getString(Keys.creditRequestIdKey, "0");
            selectedZoneId = argumentos.getString(Keys.customerPersonIdKey, "0");
            if (Utilities.isNullOrBlank(selectedZoneId) && Utilities.isNullOrBlank(selectedRouteId)) {
                fechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                fechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            }

        } else {
            fechaHasta.setText(Utilities.formatDate(new Date(),"yyyy/MM/dd"));
            fechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        }


        tableView = rootView.findViewById(R.id.content_container_total );
        // A row-header width of 0 hides the row-header column, leaving only the column headers and
        // cells.
        tableView.setRowHeaderWidth(0);
        scrollView = rootView.findViewById(R.id.scrollView);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Nested scrolling is turned off so that the outer NestedScrollView does the scrolling and
        // its ScrollListener can detect the bottom.
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        scrollView = rootView.findViewById(R.id.scrollView);



        // On reaching the bottom, scrolling is disabled, the page window is widened and the list
        // is rebuilt from the cached JSON, then scrolling is enabled again. The rebuild is
        // synchronous, so it finishes before scrolling is re-enabled.
        scrollView.setOnScrollChangeListener(new ScrollListener() {
            @Override
            public void onBottomReached() {
                scrollView.setEnabled(false);
                if (hasMorePages) {
                    pageLimit += 10;
                    loadClientesLocal();
                    scrollView.setEnabled(true);
                }
            }
        });

        // Initial fetch of the client list; every later page comes from loadClientesLocal.
        loadCarteraRemote();
        return rootView;
    }


    @Override
    public void onResume() {
        // super.onResume is wrapped so that an IllegalStateException thrown there is only printed
        // instead of ending the screen.
        try {
            super.onResume();

        } catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    /**
     * Requests the document for the route. It asks for storage permissions, sends the same query
     * as loadCarteraRemote to descargar_ficha_solicitud_3, reads "comprobante" from the JSON reply
     * and, when that value is not blank, downloads it in a PdfDownloadTask.
     */
    private void requestComprobante() {

        try {
            // The permission request is not awaited; the network call below proceeds whatever the
            // user answers.
            permissionHelper.requestStoragePermissions(1);
            if (SessionManager.isNetworkAvailable(activity, tag)) {


                // The query uses the URL-encoded user, password, company slug and route id, an
                // empty search text, page size "300" and ordering by "v.vencidas desc";
                // QueryBuilder.build turns the map into the query string.
                Map<String, String> params = new HashMap<>();
                params.put(Keys.userUserKey, java.net.URLEncoder.encode(session.getUser(), "UTF-8"));
                params.put(Keys.userPasswordKey, java.net.URLEncoder.encode(session.getPassword(), "UTF-8"));
                params.put(Keys.companySlugKey, java.net.URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
                params.put("rtaId", java.net.URLEncoder.encode(routeId, "UTF-8"));
                params.put("texto", "");
                params.put("pagina", "300");
                params.put("ordenar", "v.vencidas desc");

                String queryString = QueryBuilder.build(params);

                // A progress indicator is shown before the call is queued. Every response, failure
                // and exception path below calls hideProgress, sometimes more than once.
                SessionManager.showProgress(activity);

                carteraApi.descargar_ficha_solicitud_3(queryString, ServiceFactory.buildHeaders(activity))
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        // Reads the whole body as a string. A non-successful HTTP
                                        // status skips all parsing and only hides the progress
                                        // indicator.
                                        String responseJson = response.body().string();
                                        JSONObject respuestaObj = new JSONObject(responseJson);

                                        // getString throws JSONException when "comprobante" is
                                        // missing, which lands in the catch below and shows the
                                        // error toast.
                                        String comprobante =respuestaObj.getString("comprobante");

                                        if (comprobante != null && !comprobante.trim().isEmpty()) {


                                            // The results of these storage checks are not used;
                                            // the download starts in either case.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                                                Environment.isExternalStorageManager();
                                            }else{
                                                androidx.core.content.ContextCompat.checkSelfPermission(activity,
                                                        "android.permission.WRITE_EXTERNAL_STORAGE");
                                            }


                                            // A random UUID name gives each download a new file,
                                            // so earlier downloads in the folder are not
                                            // overwritten.
                                            UUID uuid = UUID.randomUUID();
                                            String fileName = uuid.toString() + ".pdf";
                                            new PdfDownloadTask().execute(comprobante, fileName);


                                        }

                                    }
                                    SessionManager.hideProgress();
                                } catch (JSONException e) {
                                    SessionManager.hideProgress();
                                    e.printStackTrace();
                                    Toast.makeText(activity, getString(R.string.error_procesando_registro)+" +570000000000 ", Toast.LENGTH_LONG).show();
                                } catch (IOException e) {

                                    Toast.makeText(activity, getString(R.string.error_procesando_registro)+" +570000000000 ", Toast.LENGTH_LONG).show();
                                    SessionManager.hideProgress();
                                    e.printStackTrace();
                                }
                                SessionManager.hideProgress();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Timeouts, and a NullPointerException, show the session's
                                // "internetMessage" toast. The last if/else then logs either a
                                // short message or the full error, and each branch hides the
                                // progress indicator.
                                if (t instanceof TimeoutException) {
                                    Toast.makeText(activity, session.getString("internetMessage"),
                                            Toast.LENGTH_SHORT).show();
                                    SessionManager.hideProgress();

                                }
                                if (t instanceof SocketTimeoutException || t instanceof NullPointerException) {
                                    Toast.makeText(activity, session.getString("internetMessage"),
                                            Toast.LENGTH_SHORT).show();
                                    SessionManager.hideProgress();
                                }

                                if (t instanceof NullPointerException || t instanceof UnknownError || t instanceof NumberFormatException) {

                                    Log.d("info MenuSearch ", "NullPointert Exception"+t.getLocalizedMessage());
                                    SessionManager.hideProgress();
                                } else {
                                    SessionManager.hideProgress();
                                    Log.d("info MenuSearch err", String.valueOf(t));
                                    Log.d("info MenuSearch err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                                }
                            }

                        });

            } else {
                // Without a network the progress indicator was never shown; hiding it is harmless
                // and the user gets a connection toast.
                SessionManager.hideProgress();
                Toast.makeText(activity, getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the client list from descargar_clientes with the same parameters as
     * requestComprobante. On success it passes the raw JSON and session to
     * ResponseParser.saveClientesAsync, builds rows from the "clientes" array and attaches a new
     * CarteraAdapter. loadClientesLocal later reads the list back through session.getClientesJson.
     */
    private void loadCarteraRemote() {

        try {
            if (SessionManager.isNetworkAvailable(activity, tag)) {


                Map<String, String> params = new HashMap<>();
                params.put(Keys.userUserKey, java.net.URLEncoder.encode(session.getUser(), "UTF-8"));
                params.put(Keys.userPasswordKey, java.net.URLEncoder.encode(session.getPassword(), "UTF-8"));
                params.put(Keys.companySlugKey, java.net.URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
                params.put("rtaId", java.net.URLEncoder.encode(routeId, "UTF-8"));
                params.put("texto", "");
                params.put("pagina", "300");
                params.put("ordenar", "v.vencidas desc");

                String queryString = QueryBuilder.build(params);

                SessionManager.showProgress(activity);

                carteraApi.descargar_clientes(queryString, ServiceFactory.buildHeaders(activity))
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        String responseJson = response.body().string();
                                        JSONObject respuestaObj = new JSONObject(responseJson);

                                        ResponseParser clienteParser = new ResponseParser(activity, null);

                                        clienteParser.saveClientesAsync(responseJson, session);

                                        // A reply without a "clientes" array throws JSONException,
                                        // so no adapter is set and the error toast is shown.
                                        JSONArray clientes1 = respuestaObj.getJSONArray("clientes");

                                        // Receives the raw JSON as well, because updateResumen
                                        // parses the credit totals from the full response rather
                                        // than from the array.
                                        parseClientes(clientes1, responseJson);

                                        // A fresh adapter is created on each load instead of
                                        // notifying the old one. Its presenter is the fragment
                                        // tagged "FragmentCatSubNSearch", cast to
                                        // ClientListFragment, so the value is null when no
                                        // fragment with that tag is present.
                                        clienteAdapter = new CarteraAdapter(activity, clientes);
                                        clienteAdapter.setPresenter((ClientListFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("FragmentCatSubNSearch"));
                                        recyclerView.setAdapter(clienteAdapter);
                                        // Tapping a row opens Ad_detail_activity. The "adId" extra
                                        // carries the nickname, which parseClientes fills from
                                        // "clntePrsnaId", and the other extras come from the rate,
                                        // amount and postal-code fields of the profile.
                                        clienteAdapter.setListener(new ItemClickListener() {
                                            @Override
                                            public void onItemClick(UserProfile result) {
                                                Intent intent = new Intent(activity, Ad_detail_activity.class);
                                                intent.putExtra("adId", result.getNickname());
                                                intent.putExtra("clnteLngtud", result.getRate());
                                                intent.putExtra("clnteLttud", result.getAmount());
                                                intent.putExtra("prsnaTlfnoCllar", result.getPostalCode());
                                                activity.startActivity(intent);
                                            }
                                        });


                                    }
                                    SessionManager.hideProgress();
                                } catch (JSONException e) {
                                    SessionManager.hideProgress();
                                    e.printStackTrace();
                                    Toast.makeText(activity, getString(R.string.error_procesando_registro)+" +570000000000 ", Toast.LENGTH_LONG).show();
                                } catch (IOException e) {

                                    Toast.makeText(activity, getString(R.string.error_procesando_registro)+" +570000000000 ", Toast.LENGTH_LONG).show();
                                    SessionManager.hideProgress();
                                    e.printStackTrace();
                                }
                                SessionManager.hideProgress();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                if (t instanceof TimeoutException) {
                                    Toast.makeText(activity, session.getString("internetMessage"),
                                            Toast.LENGTH_SHORT).show();
                                    SessionManager.hideProgress();

                                }
                                if (t instanceof SocketTimeoutException || t instanceof NullPointerException) {
                                    Toast.makeText(activity, session.getString("internetMessage"),
                                            Toast.LENGTH_SHORT).show();
                                    SessionManager.hideProgress();
                                }

                                if (t instanceof NullPointerException || t instanceof UnknownError || t instanceof NumberFormatException) {

                                    Log.d("info MenuSearch ", "NullPointert Exception"+t.getLocalizedMessage());
                                    SessionManager.hideProgress();
                                } else {
                                    SessionManager.hideProgress();
                                    Log.d("info MenuSearch err", String.valueOf(t));
                                    Log.d("info MenuSearch err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                                }
                            }

                        });

            } else {
                SessionManager.hideProgress();
                Toast.makeText(activity, getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the client JSON stored in the session, using the current pageLimit,
     * with no network call. It is called by the scroll listener and builds a new SessionManager
     * each time.
     */
    private void loadClientesLocal() {
        try {
            session = new SessionManager(activity);


            String savedClients = session.getClientesJson();

            JSONObject respuestaObj = new JSONObject(savedClients);

            if (savedClients != null && !savedClients.trim().isEmpty()) {
                // Same parsing and adapter wiring as the remote load, but driven by the cached
                // string; the cached string is read again from the session for the summary.
                JSONArray clientes1 = respuestaObj.getJSONArray("clientes");
                parseClientes(clientes1, session.getClientesJson());

                clienteAdapter = new CarteraAdapter(activity, clientes);
                clienteAdapter.setPresenter((ClientListFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("FragmentCatSubNSearch"));
                recyclerView.setAdapter(clienteAdapter);
                clienteAdapter.setListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(UserProfile result) {
                        Intent intent = new Intent(activity, Ad_detail_activity.class);
                        intent.putExtra("adId", result.getNickname());
                        intent.putExtra("clnteLngtud", result.getRate());
                        intent.putExtra("clnteLttud", result.getAmount());
                        intent.putExtra("prsnaTlfnoCllar", result.getPostalCode());
                        activity.startActivity(intent);
                    }
                });

            } else {

                // When the cached string is blank, the object's "message" field is shown as a
                // toast.
                String mensaje = respuestaObj.get("message").toString();
                Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Clears the list and shows a zero total, then walks the whole array. It adds every "saldo" to
     * the total but builds UserProfile rows only for the first pageLimit entries. For example,
     * with 25 entries and pageLimit 10, the total covers all 25 and 10 rows are shown. An empty
     * array leaves the list empty, the total at zero, the card hidden and the summary untouched.
     */
    void parseClientes(JSONArray clientesArray, String savedClients) {

        clientes.clear();
        totalAbonos.setText(Utilities.formatMoney(0.0));

        try {

            if (clientesArray.length() > 0) {
                int pageCount = 0;
                double totalCartera = 0;
                for (int i = 0; i < clientesArray.length(); i++) {

                    UserProfile cliente = new UserProfile();

                    JSONObject registroCliente = clientesArray.getJSONObject(i);
                    // The balance is summed before the page check, so clients past the window
                    // still count toward the total shown in totalAbonos.
                    totalCartera += registroCliente.getDouble("saldo");
                    // continue rather than break, so the loop keeps reading entries for the
                    // running total once the window is full.
                    if (pageCount >= pageLimit) {
                        continue;
                    }


                    cliente.setStreet(registroCliente.getString("css"));
                    cliente.setNickname(registroCliente.getString("clntePrsnaId"));


                    // Full name is "prsnaNmbre" plus a space and the trimmed "prsnaAplldo"; a null
                    // surname gives a single space instead.
                    cliente.setAddress(
                            registroCliente.getString("prsnaNmbre") + " " + (registroCliente.isNull("prsnaAplldo") ? " " : Utilities.trimToEmpty(registroCliente.getString("prsnaAplldo"))));

                    cliente.setClientTypeCompanyId(registroCliente.getString("tipoClnteEmprsaEmprsaId"));
                    cliente.setCompanyId(registroCliente.getString("tipoClnteEmprsaEmprsaId"));

                    // Builds "tpoNmbre > department > city", with an empty segment for a null
                    // department or city, so the two separators are always present.
                    cliente.setCardId(registroCliente.getString("tpoNmbre") + " > " + (registroCliente.isNull("prsnaDprtmntoNombre") ? "" : registroCliente.getString("prsnaDprtmntoNombre")) + " > " + (registroCliente.isNull("prsnaCdadNombre") ? "" : registroCliente.getString("prsnaCdadNombre")));

                    // Money fields come as strings and are parsed with Double.parseDouble before
                    // formatting with Utilities.formatMoney.
                    cliente.setName(Utilities.formatMoney(Double.parseDouble(registroCliente.getString("proximaCuota"))));

                    cliente.setTag(Utilities.formatMoney(Double.parseDouble(registroCliente.getString("saldo"))));

                    cliente.setFirstName(registroCliente.getString("prsnaCmpo3"));

                    cliente.setEmail(registroCliente.getString("prsnaDrccion"));
                    cliente.setStatusCode(0);
                    cliente.setUrl(registroCliente.getString("vencidas"));

                    String saldoCapitalA = Utilities.formatMoney(Double.parseDouble(registroCliente.getString("capitalRestante")));
                    String saldoInteresA = Utilities.formatMoney(Double.parseDouble(registroCliente.getString("capitalInetereses")));
                    String saldoAbonosA = Utilities.formatMoney(Double.parseDouble(registroCliente.getString("capitalPagado")));
                    String saldoMultaA = Utilities.formatMoney(Double.parseDouble(registroCliente.getString("multa")));
                    // The formatted "mora" value is stored twice, in arrears and in mail; capital,
                    // interest, paid and penalty balances go to the mobile, location, observations
                    // and lastName fields.
                    String moraA = Utilities.formatMoney(Double.parseDouble(registroCliente.getString("mora")));

                    cliente.setArrears(moraA);

                    cliente.setObservations(saldoAbonosA);

                    cliente.setMail(moraA);

                    cliente.setLastName(saldoMultaA);

                    cliente.setLocation(saldoInteresA);

                    cliente.setMobile(saldoCapitalA);

                    // Counts the rows added so far; the check above compares this count with
                    // pageLimit.
                    pageCount += 1;
                    clientes.add(cliente);

                    if (pageCount > pageLimit) {
                        break;
                    }
                }

                // The total and the visible card are set only after the loop, and only when the
                // array had at least one entry.
                totalAbonos.setText(Utilities.formatMoney(totalCartera));
                cardRating.setVisibility(View.VISIBLE);

                updateResumen(savedClients);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the credit records from the raw client JSON with ResponseParser.parseClientesResumen
     * and sums their amounts. It then replaces resumenList with a single ClientRecord of totals
     * and rebuilds the table. Nothing happens for a null or blank string.
     */
    private void updateResumen(String savedClients) {


        if (savedClients != null && !savedClients.trim().isEmpty()) {

            ResponseParser creditParser = new ResponseParser(activity, 1);

            List<CreditRecord> creditos = creditParser.parseClientesResumen(savedClients, session);

            Log.i(tag, "CANTIDAD CARTERA: " + creditos.size());

            double totalDue = 0.0;
            double totalInstallments = 0.0;
            double totalPaid = 0.0;
            double totalFee = 0.0;
            double totalInterest = 0.0;
            int vencidas = 0;

            // Per-credit sums: getTotalDue feeds photo, getCapitalInterest feeds lastName,
            // getLateFee feeds firstName, getInterest feeds homePhone, getPenalty feeds token, and
            // getSequence adds up into url.
            for (CreditRecord credit : creditos) {
                totalDue += credit.getTotalDue();
                totalInstallments += credit.getCapitalInterest();
                totalPaid += credit.getLateFee();
                totalFee += credit.getInterest();
                totalInterest += credit.getPenalty();

                vencidas += credit.getSequence();
            }
            // The list is cleared before the new row is added, so the table always shows exactly
            // one totals row.
            resumenList.clear();
            ClientRecord totalRegistro = new ClientRecord();
            // Casting to int drops the fraction toward zero before the value is turned into text;
            // for example, a sum of 1234.99 is shown as "1234".
            totalRegistro.setFirstName("" + (int) totalPaid);
            totalRegistro.setPhoto("" + (int) totalDue);
            totalRegistro.setLastName("" + (int) totalInstallments);
            totalRegistro.setUrl("" + vencidas);
            totalRegistro.setHomePhone("" + (int) totalFee);
            totalRegistro.setToken("" + (int) totalInterest);
            totalRegistro.setIdentifier("");
            // The number of parsed credits becomes the name column of the totals row.
            totalRegistro.setName("" + creditos.size());
            totalRegistro.setObservations("");
            resumenList.add(totalRegistro);

            // setupTable builds a new model and adapter from resumenList, replacing whatever the
            // table showed before.
            setupTable();
        }
    }
}
