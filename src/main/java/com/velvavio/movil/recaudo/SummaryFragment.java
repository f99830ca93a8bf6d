/*
 * Shows one customer's summary as a four-column table and lets the user fetch that customer's
 * receipt as a PDF. When the view is created, the customer id comes from the arguments. If the
 * session holds JSON cached under this fragment's key, that JSON is shown at once and a silent
 * server refresh follows; otherwise a fetch runs with a progress dialog. Each successful fetch
 * caches its body, parses it into items and rebuilds the table. The share button asks a second
 * endpoint for a receipt link, checks storage permission, then hands the link to a background task
 * that writes the file into an external folder.
 */
package com.velvavio.movil.recaudo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.velvavio.movil.R;
import com.velvavio.movil.reportes.Saldo;
import com.velvavio.movil.table.SummaryTableAdapter2;
import com.velvavio.movil.table.SummaryTableData;
import com.velvavio.movil.utilidad.FileDownloader;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

public class SummaryFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    /**
     * Replaced on every setupTable call, together with tableData, so it always reflects the
     * current items list.
     */
    private AbstractTableAdapter tableAdapter;
    private TableView tableView;
    private SummaryTableData tableData;
    /**
     * Used both as the log tag and as the prefix of the session cache key: for customer id 42 the
     * key is the simple class name followed by 42.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Filled by parseItems and read by setupTable, so parseItems must run before each table
     * rebuild.
     */
    private List<Saldo> items = new ArrayList<>();
    /**
     * Set in bindActivity; onCreateView and every request use it, which relies on the framework
     * attaching the fragment before creating its view.
     */
    private Activity activity;
    /**
     * Static, so every instance shares it; both button handlers read it at click time rather than
     * capturing it when the view is built.
     */
    public static String clientId;
    TextView shareButton;
    CardView ratingCard;
    SessionManager session;
    RemoteApi api;
    Listeners permissionHelper;
    TextView searchButton;

    public SummaryFragment() {
        Calendar.getInstance();
    }

    /**
     * Builds a fresh data object and adapter from items on each call, so a refresh replaces the
     * whole table. The row header width of 0 hides row headers. Column widths come from the screen
     * width in pixels: 1080 px gives 270 px for each of the four columns, and integer division
     * drops any remainder.
     */
    private void setupTable() {
        tableData = new SummaryTableData(activity, items);
        tableAdapter = new SummaryTableAdapter2(activity, tableData);
        tableView.setHasFixedWidth(false);
        tableView.setVerticalScrollBarEnabled(false);
        tableView.setAdapter(tableAdapter);
        tableView.setRowHeaderWidth(0);
        tableAdapter.setAllItems(tableData.getColumnHeaderList(), tableData.getRowHeaderList(), tableData.getCellList());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        tableView.setColumnWidth(0, width / 4);
        tableView.setColumnWidth(1, width / 4);
        tableView.setColumnWidth(2, width / 4);
        tableView.setColumnWidth(3, width / 4);
    }


    /**
     * Both attach overloads route into bindActivity, so activity is set whichever one the
     * framework calls; a repeated call just assigns the host again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindActivity(context);
    }

    /**
     * Required by Listeners.ProgressListener; the action code is ignored here.
     */
    @Override
    public void onCallAction(int i) {

    }

    /**
     * Stores the context only when it is an Activity; any other context leaves the previous value,
     * which is null on first attach.
     */
    private void bindActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_resumen_cliente,
                container, false);

        // Session, title and permission helper all need the attached activity, so they are set up
        // here rather than in the constructor.
        session = new SessionManager(activity);
        activity.setTitle(getString(R.string.resumen_cliente));
        permissionHelper = new Listeners(activity, this);


        shareButton = rootView.findViewById(
                R.id.btnCompartir);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // stored colours must be valid colour strings.
        shareButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadReceipt(clientId);
            }
        });

        TextView modificarText = rootView.findViewById(
                R.id.modificar);
        searchButton = rootView.findViewById(
                R.id.btnBuscar);
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));

        TextView reporteText = rootView.findViewById(
                R.id.report);
        TextView verificado = rootView.findViewById(
                R.id.verified);
        TextView nameView = rootView.findViewById(
                R.id.text_viewName);
        TextView textView = rootView.findViewById(
                R.id.text_view_title);
        ratingCard = rootView.findViewById(
                R.id.card_viewRating);
        LinearLayoutManager horizontalLayoutManaget = new LinearLayoutManager(activity);
        horizontalLayoutManaget.setOrientation(LinearLayoutManager.VERTICAL);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the current customer with the progress dialog visible.
                fetchDetails(clientId, false);
            }
        });
        // Local sessions get a plain service; all other sessions get one built with the stored
        // user and password.
        api = session.isLocal()
                ? ServiceFactory.createService(RemoteApi.class)
                : ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(),
                activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to "0" when the key is absent; with no bundle at all, clientId keeps
            // whatever value an earlier instance left.
            clientId = bundle.getString(Keys.customerPersonIdKey, "0");
        }

        // Must be assigned before either load path below, because setupTable uses it.
        tableView = rootView.findViewById(R.id.content_container);
        TableView tview = rootView.findViewById(R.id.content_container_consolidado);
        tableView.setRowHeaderWidth(0);

        // Show cached data first (if any), then refresh from the server
        if (session.getString(tag + clientId).isEmpty()) {
            // No cached body for this customer, so the first load shows progress.
            fetchDetails(clientId, false);
        } else {
            // Shows cached data synchronously, then a hidden fetch overwrites the cache and
            // rebuilds the table if the server answers successfully.
            loadCachedDetails(clientId);
            fetchDetails(clientId, true);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // An IllegalStateException from the superclass is printed and swallowed, so resume
        // continues instead of crashing.
        try {
            super.onResume();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * hidden suppresses the progress dialog for background refreshes. Each parameter is
     * URL-encoded as UTF-8 before QueryBuilder joins them, and the call is enqueued, so this
     * returns before any response arrives. A non-successful response changes neither the cache nor
     * the table; encoding or setup errors are caught below.
     */
    private void fetchDetails(String id, final boolean hidden) {

        clientId = id;
        try {
            if (!hidden) SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey,
                    URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey,
                    URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey,
                    URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.customerIdKey,
                    URLEncoder.encode(id, "UTF-8"));
            String qry = QueryBuilder.build(params);

            Call<ResponseBody> call = api.resumen_cliente(qry, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            // The response body can be read only once, so the text is kept in
                            // strJson for both caching and parsing.
                            String strJson = response.body().string();
                            // Stored before parsing, so the next open for this customer takes the
                            // cached path with this body.
                            session.putString(tag + id, strJson);

                            ratingCard.setVisibility(View.VISIBLE);
                            parseItems(strJson);
                            setupTable();
                        }
                        if (!hidden) SessionManager.hideProgress();
                    } catch (Exception ex) {
                        if (!hidden) SessionManager.hideProgress();
                        ex.printStackTrace();
                    }
                    if (!hidden) SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!hidden) SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    // Concatenates message, cause and stack trace into one log line.
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            if (!hidden) SessionManager.hideProgress();

        }

    }

    /**
     * The permission request does not block; whether a download goes ahead is decided inside the
     * response handler below.
     */
    public void downloadReceipt(String id) {

        try {
            permissionHelper.requestStoragePermissions(1);
            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey,
                    URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey,
                    URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey,
                    URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.customerIdKey,
                    URLEncoder.encode(id, "UTF-8"));
            String qry = QueryBuilder.build(params);
            Call<ResponseBody> call = api.descargar_resumen_cliente(qry, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            String strJson = response.body().string();
                            JSONObject object = new JSONObject(strJson);
                            // getString throws when the key is missing, which lands in the catch
                            // below and hides the progress dialog.
                            String link = object.getString("comprobante");
                            if (link != null && !link.trim().isEmpty()) {
                                // On API 30 and above, all-files access is only logged and the
                                // download proceeds either way; below 30 the download stops unless
                                // write permission is granted.
                                if (Build.VERSION.SDK_INT >= 30) {
                                    if (Environment.isExternalStorageManager()) {
                                        // Permission has already been granted
                                        Log.i(tag, "Environment true --------->");
                                    } else {
                                        Log.i(tag, "Environment false --------->");
                                    }
                                } else {
                                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        SessionManager.hideProgress();
                                        return;
                                    }
                                    Log.i(tag, "Environment false false --------->");
                                }

                                // A random UUID name keeps each receipt from overwriting an
                                // earlier one in the same folder.
                                String filename = UUID.randomUUID().toString() + ".pdf";
                                // Runs doInBackground off the main thread with the link as the
                                // first value and the file name as the second.
                                new PdfDownloadTask()
                                        .execute(link, filename);
                            }
                        }
                        SessionManager.hideProgress();
                    } catch (Exception ex) {
                        SessionManager.hideProgress();
                        ex.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();

        }

    }

    /**
     * Runs synchronously on the calling thread; the progress dialog is shown and hidden around the
     * parse and table rebuild.
     */
    private void loadCachedDetails(String id) {

        clientId = id;
        try {
            SessionManager.showProgress(activity);
            String strJson = session.getString(tag + id);
            ratingCard.setVisibility(View.VISIBLE);
            parseItems(strJson);
            setupTable();
            SessionManager.hideProgress();
        } catch (Exception ex) {
            SessionManager.hideProgress();
            ex.printStackTrace();
        }

    }

    /**
     * items is cleared first, so if the text is not a JSON object or parsing fails, items stays
     * empty and the following setupTable draws an empty table.
     */
    private void parseItems(String data) {
        try {
            items.clear();
            String strJson = data;
            try {
                // Constructing the object throws for text that is not a JSON object, skipping
                // parseCuentas.
                JSONObject jObj = new JSONObject(strJson.trim());
                // parseCuentas returns a new list that replaces items instead of filling the
                // cleared one.
                items = new ResponseParser(activity, null).parseCuentas(strJson.trim());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inner class, so it holds a reference to the fragment and reaches its activity field from the
     * background thread.
     */
    public class PdfDownloadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... values) {
            try {
                String filelink = values[0].toString();
                String filename = values[1].toString();

                File downloadsFolder;
                // API 30 and above uses a subfolder of the public Documents directory; older
                // versions use a subfolder at the external storage root.
                if (Build.VERSION.SDK_INT >= 30) {
                    downloadsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "MICOBRO");
                } else {
                    String ROOT_PATH = Environment.getExternalStorageDirectory().toString();
                    downloadsFolder = new File(ROOT_PATH, "MICOBRO");
                }
                // The result of mkdir is ignored, so an existing folder is reused, and a failed
                // createNewFile is only printed before the download is attempted.
                downloadsFolder.mkdir();
                File file = new File(downloadsFolder, filename);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Receives the remote link, the target file and the activity.
                FileDownloader.downloadAndShare(filelink, file, activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The task declares no result type, so null is the only value it can return.
            return null;
        }

    }

}
