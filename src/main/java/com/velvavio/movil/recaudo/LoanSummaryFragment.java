/*
 * Shows a loan's summary screen. It reads the loan and two identifiers from the fragment
 * arguments, fetches a detail list from the remote API, and fills an HTML text block and a table
 * from that list. Each successful response is stored in the session store under the class's simple
 * name plus the credit request id. When the same loan is opened again, the stored copy is drawn at
 * once and then refreshed in the background without the progress dialog. A share button asks the
 * API for a receipt and hands its "comprobante" value to a background task, which creates a file
 * under a public folder and passes it to the downloader.
 */
package com.velvavio.movil.recaudo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.reportes.Detalle;
import com.velvavio.movil.loan.LoanDetails;
import com.velvavio.movil.table.SummaryTableAdapter3;
import com.velvavio.movil.table.SummaryTableData2;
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

import okhttp3.ResponseBody;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoanSummaryFragment extends Fragment implements Serializable, Listeners.ProgressListener {
    /**
     * Set only by captureActivity, and only when the attaching context is an Activity; layout,
     * strings, services and dialogs below all go through it.
     */
    private Activity activity;
    private LoanDetails loan;
    private TableView tableView;
    /**
     * Cleared and then replaced by the parsed details in showSummary; setupTable builds its model
     * from whatever list this holds at that moment.
     */
    private List<Detalle> rows = new ArrayList<Detalle>();
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    private SummaryTableData2 tableModel;
    CardView resultCard;

    Listeners permissionHelper;
    HtmlTextView summaryText;
    TextView shareButton;
    TextView searchButton;
    /**
     * Static, so shared by every instance: onCreateView sets both from the arguments, loadSummary
     * sets loanNumber again, and both buttons read them only at click time.
     */
    public static String detailKey;
    public static String loanNumber;
    /**
     * Besides logging, this is the prefix of the cache key, so stored summaries are kept per class
     * name plus credit request id.
     */
    private String tag = this.getClass().getSimpleName();
    RemoteApi apiService;
    SessionManager sessionManager;

    /**
     * Public no-argument constructor so the framework can recreate the fragment.
     */
    public LoanSummaryFragment() {
        Calendar.getInstance();
    }


    /**
     * The androidx onAttach(Context) also forwards to this overload, so captureActivity may run
     * twice with the same host; the second assignment changes nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        captureActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        captureActivity(context);
    }


    /**
     * Builds a new model and adapter from rows on each call, so a refresh replaces the whole table
     * rather than appending to it. tableView must already be found, which onCreateView does before
     * any call path reaches here.
     */
    private void setupTable() {
        tableModel = new SummaryTableData2(activity, rows);
        tableAdapter = new SummaryTableAdapter3(activity, tableModel);
        tableView.setHasFixedWidth(false);
        tableView.setVerticalScrollBarEnabled(false);
        tableView.setAdapter(tableAdapter);
        tableView.setRowHeaderWidth(0);
        tableAdapter.setAllItems(tableModel.getColumnHeaders(), tableModel.getRowHeaders(), tableModel.getCellData());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screen_width = metrics.widthPixels;
        int divider = 6;
        // Each width is a sixth of the screen, e.g. 1080 px wide gives 1080 / 6 = 180 px for
        // columns 0 to 2 and 4 to 6, while column 3 is fixed at 2 px.
        tableView.setColumnWidth(0, screen_width / divider);
        tableView.setColumnWidth(1, screen_width / divider);
        tableView.setColumnWidth(2, screen_width / divider);
        tableView.setColumnWidth(3, 2);
        tableView.setColumnWidth(4, screen_width / divider);
        tableView.setColumnWidth(5, screen_width / divider);
        tableView.setColumnWidth(6, screen_width / divider);
        tableView.requestLayout();
    }

    /**
     * Non-Activity contexts are ignored, leaving activity unchanged.
     */
    private void captureActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * The order of steps matters: sessionManager comes before the colors, apiService is built
     * before any load, and tableView is found before loadCachedSummary, which draws the table
     * synchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_resumen_prestamo, container, false);
        sessionManager = new SessionManager(activity);
        activity.setTitle(getString(R.string.resumen_prestamo));
        permissionHelper = new Listeners(activity, this);
        summaryText = currentView.findViewById(R.id.html_text);summaryText = currentView.findViewById(R.id.html_text);
        shareButton = currentView.findViewById(R.id.btnCompartir);
        final TextView schedule = currentView.findViewById(R.id.modificar);
        searchButton = currentView.findViewById(R.id.btnBuscar);
        // Color.parseColor throws IllegalArgumentException if a stored color string is not a
        // recognised format.
        shareButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(sessionManager.getPrimaryColor()), Color.parseColor(sessionManager.getSecondaryColor())));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadReceipt(LoanSummaryFragment.detailKey);
            }
        });
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(sessionManager.getPrimaryColor()), Color.parseColor(sessionManager.getSecondaryColor())));


        final TextView report = currentView.findViewById(R.id.report);
        final TextView verified = currentView.findViewById(R.id.verified);
        final TextView viewName = currentView.findViewById(R.id.text_viewName);
        final TextView title = currentView.findViewById(R.id.text_view_title);
        resultCard = currentView.findViewById(R.id.card_viewRating);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        final Bundle args = getArguments();

        if (args != null) {
            // If there are no arguments, loan stays null and the text block in showSummary is not
            // filled.
            loan = (LoanDetails) args.getSerializable(Keys.idKey);

        }


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always a foreground load with the progress dialog, using the static ids current
                // at click time.
                loadSummary(LoanSummaryFragment.loanNumber, LoanSummaryFragment.detailKey, false);
            }
        });
        // Local mode uses the plain service; otherwise requests carry the stored user and
        // password.
        apiService = sessionManager.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, sessionManager.getUser(), sessionManager.getPassword(), activity);

        if (args != null) {

            // Both ids default to "0" when a key is absent; with no arguments at all, the static
            // values from an earlier instance remain.
            LoanSummaryFragment.loanNumber = args.getString(Keys.customerPersonIdKey, "0");
            LoanSummaryFragment.detailKey = args.getString(Keys.creditRequestIdKey, "0");
        }
        tableView = currentView.findViewById(R.id.content_container);
        final TableView tableView_consolidado = currentView.findViewById(R.id.content_container_consolidado);
        tableView.setRowHeaderWidth(0);

        // Shows the cached summary first and refreshes it silently in the background
        if(sessionManager.getString(tag + LoanSummaryFragment.detailKey).isEmpty()){
            // Nothing cached yet, so the user waits on the progress dialog for the first load.
            loadSummary(LoanSummaryFragment.loanNumber, LoanSummaryFragment.detailKey, false);
        }else{

            loadCachedSummary(LoanSummaryFragment.detailKey);
            loadSummary(LoanSummaryFragment.loanNumber, LoanSummaryFragment.detailKey, true);
        }

        return currentView;
    }

    /**
     * With cached true, this is a silent refresh: the dialog is neither shown nor hidden, so it
     * cannot close the one loadCachedSummary manages.
     */
    private void loadSummary(final String key, final String detail, final boolean cached) {
        LoanSummaryFragment.loanNumber = key;
        try {
            if (!cached) {


                SessionManager.showProgress(activity);
            }
            Map<String, String> params = new HashMap<>();

            // URLEncoder.encode throws NullPointerException on a null value; the outer catch then
            // prints the error and hides the dialog for a foreground load.
            params.put(Keys.userUserKey, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));
            params.put(Keys.customerIdKey, URLEncoder.encode(key, "UTF-8"));
            params.put(Keys.creditRequestIdKey, URLEncoder.encode(detail, "UTF-8"));
            String query = QueryBuilder.build(params);

            Call<ResponseBody> call = apiService.resumen_prestamo_2(query, ServiceFactory.buildHeaders(activity));

            // Retrofit on Android delivers these callbacks on the main thread, so the views can be
            // updated directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body can be read only once. It is stored before being shown, so
                            // the cache holds the raw text even if parsing fails; for detail "42"
                            // the key is "LoanSummaryFragment42".
                            String summary = response.body().string();
                            sessionManager.putString(tag + detail, summary);
                            // A non-successful status skips the cache, card and table, and only
                            // the dialog is closed.
                            resultCard.setVisibility(View.VISIBLE);
                            showSummary(summary);
                            setupTable();

                        }
                        if (!cached) {
                            SessionManager.hideProgress();
                        }
                    } catch (Exception e) {

                        if (!cached) {
                            SessionManager.hideProgress();
                        }
                        e.printStackTrace();
                    }

                    if (!cached) {
                        SessionManager.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!cached) {
                        SessionManager.hideProgress();
                    }
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            if (!cached) {
                SessionManager.hideProgress();
            }
        }

    }
    /**
     * Renders the stored response synchronously between showing and hiding the dialog; called only
     * after the stored string was found to be non-empty.
     */
    private void loadCachedSummary(final String key) {
        try {

            SessionManager.showProgress(activity);
            String summary = sessionManager.getString(tag + key);
            resultCard.setVisibility(View.VISIBLE);
            showSummary(summary);
            setupTable();
            SessionManager.hideProgress();


        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }
    /**
     * rows is cleared first, so when the text is not a JSON object the constructor below throws
     * JSONException, rows stays empty, and the later setupTable draws an empty table.
     */
    private void showSummary(String response){
        try {
            rows.clear();


            try {
                // Fails early when the response is not a JSON object
                new JSONObject(response.trim());
                // The same trimmed text is parsed twice: the JSONObject above only validates its
                // shape, and the detail list comes from this parser.
                rows = new ResponseParser(activity, null).parseDetalles(response.trim());

                // Double.valueOf throws NumberFormatException on a non-numeric loan field. This
                // line runs after rows is already set, so in that case the table still fills but
                // the HTML text keeps its old content.
                String responseString = loan.getCurrency() + "<br><b><font color=\"black\">" + activity.getString(R.string.total) + "</font></b>  " + Utilities.formatMoney(Double.valueOf(loan.getRemainingBalance())) + " <br><b><font color=\"black\"> " + activity.getString(R.string.prestamo) + "</font></b>  " + Utilities.formatMoney(Double.valueOf(loan.getPrincipal())) + "  <b><font color=\"black\"> " + activity.getString(R.string.saldo) + "</font></b>  " + Utilities.formatMoney(Double.valueOf(loan.getDiscount())) + "  <br><b><font color=\"black\"> " + activity.getString(R.string.modalidad_pago) + "</font></b> " + loan.getFrequency() + "<b><font color=\"black\"> " + activity.getString(R.string.cuotas) + "</font></b> " + loan.getCycle();
                summaryText.setHtml(responseString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    @Override
    public void onResume() {
        try {
            // An IllegalStateException from the superclass is printed rather than allowed to crash
            // the screen.
            super.onResume();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The receipt is fetched by the given id together with the current static loanNumber, sent as
     * the client id.
     */
    public void downloadReceipt(final String id) {
        try {

            permissionHelper.requestStoragePermissions(1);

            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));
            params.put(Keys.idKey, URLEncoder.encode(id, "UTF-8"));
            params.put(Keys.clientIdKey, URLEncoder.encode(LoanSummaryFragment.loanNumber, "UTF-8"));
            String query = QueryBuilder.build(params);
            Call<ResponseBody> call = apiService.descargar_comprobante_prestamo(query, ServiceFactory.buildHeaders(activity));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        if (response.isSuccessful()) {
                            String json = response.body().string();
                            JSONObject receiptObject = new JSONObject(json);
                            // getString throws JSONException when "comprobante" is missing; the
                            // catch below then hides the dialog and nothing is downloaded.
                            String responseImage = receiptObject.getString("comprobante");

                            // A blank or whitespace-only value skips the download.
                            if (responseImage != null && !responseImage.trim().isEmpty()) {

                                // Both branches only log or query; the download below proceeds
                                // whatever the permission state.
                                if(Build.VERSION.SDK_INT >=30){
                                    if(Environment.isExternalStorageManager()){
                                        Log.i(tag, "Environment true --------->");
                                    }
                                    else
                                    {
                                        Log.i(tag, "Environment false --------->");


                                    }

                                }else {
                                    androidx.core.content.ContextCompat.checkSelfPermission(activity,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    Log.i(tag, "Environment false false --------->");

                                }
                                // A random UUID name means repeated downloads never overwrite an
                                // earlier file.
                                String fname = UUID.randomUUID().toString()+".png";


                                // File creation and the download run off the main thread; the task
                                // receives the receipt value and the file name in that order.
                                new ReceiptDownloadTask().execute(responseImage,fname);

                        }


                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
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
     * Required by Listeners.ProgressListener; does nothing here.
     */
    @Override
    public void onCallAction(final int loading) {

    }



    /**
     * Inner, non-static task, so it can reach the fragment's activity to hand the file over for
     * sharing.
     */
    public class ReceiptDownloadTask extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... objects) {
            try {
                String url = objects[0].toString(); // URL to call
                String filename = objects[1].toString(); //file name
                File outputFile = null;
                File file = null;
                // From Android 11 (API 30) the folder goes under the public Documents directory;
                // on older versions it goes at the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                            "EJEMPLOPAGOS");
                }
                else {
                    String root = Environment.getExternalStorageDirectory().toString();
                    outputFile = new File(root, "EJEMPLOPAGOS");
                }
                // mkdir returns false when the folder already exists, and that result is ignored,
                // so repeated downloads reuse the same folder.
                outputFile.mkdir();
                file = new File(outputFile, filename);
                try {
                    // A failure here is printed and the download still goes ahead with the same
                    // file object.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();

                }
                FileDownloader.downloadAndShareTyped(url, file, activity);
            }catch (Exception ex){
            ex.printStackTrace();
            }
            return null;
        }
    }

}
