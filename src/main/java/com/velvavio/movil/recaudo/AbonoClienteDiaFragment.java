/*
 * Loads the payments for a date range from the remote API, shows them in a three-column table, and
 * can fetch a receipt PDF for the same range. onCreateView wires both date fields to one date
 * picker and builds the RemoteApi client. When there are no arguments, or both ids read from them
 * are null or blank, it fills the range with the last thirty days, then calls fetchAbonos at once.
 * A successful fetch goes through populateItems into the shared items list, and setupTable
 * rebuilds the table from that list. The share button goes through downloadComprobante, which gets
 * a receipt URL and hands it to DownloadPdfTask.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.velvavio.movil.R;
import com.velvavio.movil.table.TableAdapter3;
import com.velvavio.movil.table.TableData;
import com.velvavio.movil.utilidad.FileDownloader;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.datos.IdTextoMonto;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AbonoClienteDiaFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    /**
     * These are built again by setupTable after each successful fetch; tableView itself is looked
     * up once in onCreateView.
     */
    private TableData tableData;
    private AbstractTableAdapter tableAdapter;
    private TableView tableView;

    /**
     * Set in onAttach only when the context is an Activity, and used as the context for dialogs,
     * preferences, services and the download; it stays null before attach.
     */
    private Activity activity;
    private String tag = getClass().getSimpleName();

    SessionManager prefs;
    /**
     * One calendar serves both date fields, so the picker opens on the last date picked in either
     * field, not on the field's own text.
     */
    private Calendar calendar = Calendar.getInstance();

    CardView ratingCard;
    RecyclerView ratingRecycler;

    /**
     * Filled by populateItems and read by setupTable; it is cleared before each parse, so a new
     * search replaces the rows instead of adding to them.
     */
    private ArrayList<ClientRecord> items = new ArrayList<>();
    RemoteApi apiService;

    /**
     * Static, so the values are shared by every instance of the fragment; fetchAbonos,
     * downloadComprobante, the button handlers and the argument read all overwrite them.
     */
    public static String clienteId, prestamoId, fechaDesde, fechaHasta;

    EditText fechaDesdeInput,fechaHastaInput;

    TextView callButton;
    TextView  buscarButton, compartirButton, emptyText;
    Listeners permissionHelper;

    /**
     * Opens a dialog at the calendar's current day. On selection it stores the chosen day in the
     * shared calendar and writes it into the given field.
     */
    private void showDatePicker(EditText input){
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // DatePickerDialog reports a zero-based month and Calendar takes the same base, so
                // month index 2 is stored as March and then printed as 03.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // This is the same yyyy/MM/dd shape that onCreateView uses for the default range,
                // so the search handlers can append a time straight after it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if(input!=null)
                    input.setText(sdf.format(calendar.getTime()));
            }

        };

        DatePickerDialog dialog=new DatePickerDialog(activity, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Turns a JSON response into table rows through ResponseParser.parseAbonosDia. Each
     * IdTextoMonto becomes a ClientRecord with the id as place, the formatted amount as quota and
     * the text as document.
     */
    private void populateItems(String json) {
        try {
            items.clear();
            try {
                // The JSONObject is not used afterwards, but building it throws on text that is
                // not a JSON object, and that skips the parser and leaves items empty. A null json
                // throws on trim and ends the same way.
                JSONObject jsonResponse = new JSONObject(json.trim());
                ResponseParser responseParser = new ResponseParser(activity, null);
                List<IdTextoMonto> abonos = responseParser.parseAbonosDia(json.trim());
                if(!abonos.isEmpty() && abonos.size()>0) {

                    for(IdTextoMonto a : abonos){
                        ClientRecord client = new ClientRecord();
                        client.setPlace(String.valueOf(a.getId()));
                        client.setQuota(Utilities.formatMoney(a.getMonto()));
                        client.setDocument(a.getTexto());
                        Double porPagar= a.getMonto();
                        items.add(client);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (items.isEmpty()) {
                emptyText.setText(getString(R.string.prestamos));
                emptyText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the range in the static fields, asks Listeners for storage permission with request
     * code 1, and shows progress. It then sends the same credentials and dates as fetchAbonos to
     * descargar_abono_cliente_dia. creditRequestId is kept only in prestamoId and is not part of
     * the query.
     */
    private void downloadComprobante(String creditRequestId, String fechaInicial, String fechaFinal) {

        prestamoId = creditRequestId;
        fechaDesde = fechaInicial;
        fechaHasta = fechaFinal;
        try {

            permissionHelper.requestStoragePermissions(1);

            SessionManager.showProgress(activity);


            Map<String, String> params = new HashMap<>();
            // Each value is URL-encoded before QueryBuilder joins them. A null value, or the
            // checked encoding exception, lands in the outer catch, which hides the progress.
            params.put(Keys.userUserKey, URLEncoder.encode(prefs.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(prefs.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(prefs.getCompanySlug(), "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(fechaDesde, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(fechaHasta, "UTF-8"));

            String queryKey = QueryBuilder.build(params);
            Map<String, String> versionCode = ServiceFactory.buildHeaders(activity);
            // The headers come from ServiceFactory.buildHeaders, and the single query string is
            // passed as the request argument.
            Call<ResponseBody> call = apiService.descargar_abono_cliente_dia(queryKey, versionCode);
            // enqueue returns at once; Retrofit later calls onResponse or onFailure on Android's
            // main thread, and each path hides the progress.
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
                        if (response.isSuccessful()) {
                            String res = response.body().string();

                            JSONObject jsonResponse = new JSONObject(res);
                            // getString throws JSONException when the key is absent, which ends in
                            // the catch; a blank URL starts no download.
                            String comprobanteUrl=jsonResponse.getString("comprobante");
                            if(comprobanteUrl!=null && !comprobanteUrl.trim().isEmpty()){
                                if(Build.VERSION.SDK_INT>=30){
                                    Environment.isExternalStorageManager();
                                }else{
                                    androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                                }
                                // A random UUID gives each download a new file name, so earlier
                                // receipts in the folder are not replaced.
                                String nombrePdf= UUID.randomUUID().toString()+".pdf";
                                // AsyncTask runs doInBackground on a worker thread, which keeps
                                // the network download and file writes off the main thread.
                                new DownloadPdfTask().execute(comprobanteUrl, nombrePdf);



                            }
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
     * Wraps the current items in a new TableData and TableAdapter3 and hands the headers and cells
     * to the adapter. It must run after populateItems, because it only reads the list.
     */
    private void setupTable() {

        tableData = new TableData(activity, items);
        tableAdapter = new TableAdapter3(activity, tableData);
        tableView.setHasFixedWidth(false);
        tableView.setVerticalScrollBarEnabled(false);
        tableView.setAdapter(tableAdapter);
        // A row header width of zero leaves only the three data columns visible.
        tableView.setRowHeaderWidth(0);
        tableAdapter.setAllItems(tableData.getColumnHeaders(), tableData.getRowHeaders(), tableData.getCellItems());

        // widthPixels comes from the default display. A width of 1080 gives 360 per column, and
        // 1081 also gives 360, because integer division drops the remainder.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        // three columns, each a third of the screen width
        tableView.setColumnWidth(0, screenWidth /3);
        tableView.setColumnWidth(1, screenWidth / 3);
        tableView.setColumnWidth(2, screenWidth / 3);
        tableView.requestLayout();
    }

    /**
     * Both onAttach overloads route here, so the activity is captured whichever one the platform
     * calls; setting it twice stores the same object.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

    /**
     * Required by ProgressListener; nothing here reacts to the state.
     */
    @Override
    public void onCallAction(int currentState) {


    }

    /**
     * Depends on onAttach having set activity, because prefs, the title and permissionHelper all
     * use it. apiService is assigned before the first fetchAbonos call, and tableView is found
     * before that call, so the asynchronous response can build the table.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abono_cliente_dia, container, false);
        prefs = new SessionManager(activity);
        activity.setTitle(getString(R.string.abono_dia));
        permissionHelper = new Listeners(activity, this);


        fechaDesdeInput = view.findViewById(R.id.textFechaDesde);
        fechaHastaInput = view.findViewById(R.id.textFechaHasta);

        fechaDesdeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The picker opens on the press, not on the release. Returning false leaves the
                // event unconsumed, so the EditText still handles the touch itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaDesdeInput);
                }
                return false;
            }


        });

        fechaHastaInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaHastaInput);
                }
                return false;
            }


        });

        // The call button belongs to the activity layout, not to this view, so it can be missing;
        // Color.parseColor throws IllegalArgumentException on a color string it cannot read.
        callButton = activity.findViewById(R.id.call);

        if (callButton != null) {


            callButton.setBackgroundColor(Color.parseColor(prefs.getPrimaryColor()));
        }

        TextView nombre_cliente = view.findViewById(R.id.nombre_cliente);
        TextView capital = view.findViewById(R.id.capital);
        TextView idprestamo = view.findViewById(R.id.idprestamo);
        TextView fecha = view.findViewById(R.id.fecha);
        TextView prestamo = view.findViewById(R.id.prestamo);

        compartirButton = view.findViewById(R.id.btnCompartir);
        compartirButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()), Color.parseColor(prefs.getSecondaryColor())));

        buscarButton = view.findViewById(R.id.btnBuscar);
        buscarButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()), Color.parseColor(prefs.getSecondaryColor())));
        TextView report = view.findViewById(R.id.report);
        TextView verified = view.findViewById(R.id.verified);
        TextView textViewName = view.findViewById(R.id.text_viewName);
        HtmlTextView htmlText = view.findViewById(R.id.html_text);
        TextView textViewTitle = view.findViewById(R.id.text_view_title);

        ratingCard = view.findViewById(R.id.card_viewRating);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(activity);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ratingRecycler = view.findViewById(R.id.ratingRecylerView);
        ratingRecycler.setLayoutManager(horizontalLayoutManager);
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);

        buscarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clienteId="";
                prestamoId="";
                // The times widen the range to whole days: the start date is sent with 00:00 and
                // the end date with 23:59. An empty field sends an empty string.
                String fechaDesdeB=(!Utilities.isTextViewEmpty(fechaDesdeInput)) ? fechaDesdeInput.getText().toString() +" 00:00" : "";
                String fechaHastaB=(!Utilities.isTextViewEmpty(fechaHastaInput)) ?  fechaHastaInput.getText().toString() +" 23:59" : "";
                fetchAbonos(clienteId, prestamoId, fechaDesdeB, fechaHastaB);
            }
        });

        compartirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same date handling as the search button, so the receipt covers the
                // range the table shows.
                clienteId = "";
                prestamoId = "";
                String fechaDesdeB = (!Utilities.isTextViewEmpty(fechaDesdeInput)) ? fechaDesdeInput.getText().toString() + " 00:00" : "";
                String fechaHastaB = (!Utilities.isTextViewEmpty(fechaHastaInput)) ? fechaHastaInput.getText().toString() + " 23:59" : "";
                downloadComprobante("",fechaDesdeB,fechaHastaB);
            }
        });

        // Local mode uses the plain service; otherwise the service is built with the stored base
        // URL and password. The local variable is copied into the field that fetchAbonos and
        // downloadComprobante use.
        RemoteApi apiService = (prefs.isLocal()) ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, prefs.getBaseUrl(), prefs.getPassword(), activity);
        this.apiService = apiService;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to "0". The default range is written only when both values
            // are null or blank; otherwise the date fields keep whatever text the layout gives
            // them.
            clienteId = bundle.getString(Keys.creditRequestIdKey, "0");
            prestamoId = bundle.getString( Keys.customerPersonIdKey, "0");
            if(Utilities.isNullOrBlank(prestamoId) && Utilities.isNullOrBlank(clienteId)) {
                // The default range runs from thirty days before now to now, both in yyyy/MM/dd.
                fechaHastaInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                fechaDesdeInput.setText(Utilities.formatDate(Utilities.addDays(new Date(), -30), "yyyy/MM/dd"));
            }
        } else {
            fechaHastaInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            fechaDesdeInput.setText(Utilities.formatDate(Utilities.addDays(new Date(), -30), "yyyy/MM/dd"));

        }



        tableView = view.findViewById(R.id.content_container);
        tableView.setRowHeaderWidth(0);


        // The first load reads the fields just filled, so with ids passed in and no default range
        // it can send empty dates.
        String fechaDesdeB=(!Utilities.isTextViewEmpty(fechaDesdeInput)) ? fechaDesdeInput.getText().toString() +" 00:00" : "";
        String fechaHastaB=(!Utilities.isTextViewEmpty(fechaHastaInput)) ?  fechaHastaInput.getText().toString() +" 23:59" : "";


        fetchAbonos(clienteId, prestamoId, fechaDesdeB, fechaHastaB);


        try {
            // Hides the host's action bar. A host other than HomeActivity, or a missing bar,
            // throws here and is only printed.
            ActionBar actionBar = ((HomeActivity) requireActivity()).getSupportActionBar();
            actionBar.hide();
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        // An IllegalStateException from the superclass is printed, and the fragment keeps running.
        try {
            super.onResume();
        }catch (IllegalStateException exception){
            exception.printStackTrace();
        }

    }

    /**
     * Records its arguments in the static fields, qualified by the class name because the
     * parameters share their names. The query carries only the session values and the dates, not
     * the ids.
     */
    private void fetchAbonos(String clienteId, String prestamoId, String fechaDesde, String fechaHasta) {
        AbonoClienteDiaFragment.clienteId = clienteId;
        AbonoClienteDiaFragment.prestamoId = prestamoId;
        AbonoClienteDiaFragment.fechaDesde = fechaDesde;
        AbonoClienteDiaFragment.fechaHasta = fechaHasta;
        try {

            SessionManager.showProgress(activity);

            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(prefs.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(prefs.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(prefs.getCompanySlug(), "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(fechaDesde, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(fechaHasta, "UTF-8"));

            String queryKey = QueryBuilder.build(params);
            Map<String, String> versionCode = ServiceFactory.buildHeaders(activity);
            Call<ResponseBody> call = apiService.abono_cliente_dia(queryKey, versionCode);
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
                        if (response.isSuccessful()) {
                            // string() reads the whole body, and the body can be read only once,
                            // so the text is kept in res.
                            String res = response.body().string();



                            // The card becomes visible only on a successful response; a failed
                            // status leaves the previous table and card state unchanged.
                            ratingCard.setVisibility(View.VISIBLE);
                            populateItems(res);
                            setupTable();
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
     * Inner class, so it reaches the fragment's activity. It takes the URL in params[0] and the
     * file name in params[1], creates the file and hands it to FileDownloader.downloadAndShare.
     */
    public class DownloadPdfTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            try {
                String url = params[0].toString();
                String fileName = params[1].toString();
                File folder;
                // From API 30 the folder sits under the public Documents directory; on older
                // versions it sits at the root of external storage. Both use the same subfolder
                // name.
                if( Build.VERSION.SDK_INT >=30) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOCUMENTS), "LADIARIA");
                }else{
                    String externalStorage = Environment.getExternalStorageDirectory().toString();
                    folder = new File(externalStorage, "LADIARIA");
                }

                // mkdir creates only this last level and returns false when the folder already
                // exists; the result is not checked.
                folder.mkdir();
                File pdfFile = new File(folder, fileName);
                try{
                    // A failed create is only printed, and the download is still attempted with
                    // the same File.
                    pdfFile.createNewFile();
                }catch (IOException e){
                    e.printStackTrace();
                }
                FileDownloader.downloadAndShare(url, pdfFile,  activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
