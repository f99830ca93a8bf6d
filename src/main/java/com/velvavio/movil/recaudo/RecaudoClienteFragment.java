/*
 * Shows client payments for a chosen date range and payment method as a detail table, a totals row
 * and a downloadable PDF report. onCreateView wires the date inputs, spinner, buttons and API
 * service, then calls loadRecaudo once; loadRecaudo sends the session credentials, company slug,
 * selected payment id and date bounds, and its callback hands the JSON to loadAbonos and then
 * setupTables. loadAbonos fills abonoList and abonosArray, which setupTables reads, so it must run
 * first. The share button follows the same request pattern through downloadReport, whose reply
 * names a file that PdfDownloadTask saves in the background. The four static argument fields are
 * shared by every instance and overwritten on each request.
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.pagos.FormaPago;
import com.velvavio.movil.pagos.FormaPagoDao;
import com.velvavio.movil.table.AbonoTableAdapter;
import com.velvavio.movil.table.AbonoTableListener;
import com.velvavio.movil.table.ClientTableData;
import com.velvavio.movil.table.ConsolidadoRowAdapter;
import com.velvavio.movil.table.ConsolidadoTableAdapter2;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.utilidad.FileDownloader;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.utilidad.model.KeyValuePair;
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

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecaudoClienteFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    /**
     * Static, so every instance of this fragment reads and writes the same four values; each
     * search or download overwrites them with its latest arguments.
     */
    public static String clientIdArg;
    public static String zoneIdArg;
    public static String dateFromArg;
    public static String dateToArg;
    private String screenTag = getClass().getSimpleName();
    private Activity hostActivity;
    private Spinner paymentSpinner;
    /**
     * Holds the key of the spinner's current choice; "-1" matches the placeholder entry and is
     * sent to the server unchanged when no payment method is picked.
     */
    String selectedPaymentId ="-1";
    TextView searchButton;
    TextView shareButton;
    private TableView detailTable;
    private ClientTableData abonoData;
    private ConsolidadoRowAdapter consolidadoData;
    private TableView consolidadoTable;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter abonoTableAdapter;
    /**
     * Stays null until a reply parses; setupTables reads it again to compute the summary, so it
     * must be assigned before that call.
     */
    private JSONArray abonosArray = null;
    /**
     * The same list object is handed to ClientTableData and AbonoTableListener, so it is cleared
     * and refilled in place rather than replaced.
     */
    private ArrayList<ClientRecord> abonoList = new ArrayList<ClientRecord>();
    /**
     * One calendar serves both date inputs, so each dialog opens on whichever date was last chosen
     * in either field.
     */
    private Calendar calendar = Calendar.getInstance();
    private FormaPagoDao paymentRepository;

    SessionManager sessionManager;

    EditText fechaDesdeInput;
    EditText fechaHastaInput;
    TextView callView;
    TextView totalAbonosView;

    CardView ratingCard;
    RecyclerView ratingList;



    Listeners permissionHelper;
    RemoteApi apiService;


    /**
     * Opens a date dialog seeded from the shared calendar and writes the chosen day back into the
     * given field.
     */
    private void showDatePicker(final EditText editText) {

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // Storing the pick in the calendar makes the next dialog start from it, for
                    // either field.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // Produces year/month/day with slashes, the same pattern used for the default
                    // dates in onCreateView; the search code appends a time to this text.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    if (editText != null)
                        editText.setText(sdf.format(calendar.getTime()));

            }
        };

        new DatePickerDialog(hostActivity, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Fills the payment spinner with a placeholder followed by every stored payment method, in the
     * order selectAll returns them.
     */
    private void setupPaymentSpinner() {

        final List<FormaPago> formas = paymentRepository.selectAll();
        ArrayList<KeyValuePair> records = new ArrayList<KeyValuePair>();

        // The placeholder sits at position 0 with key "-1", which shifts every real method one
        // place down in the spinner.
        KeyValuePair firstKvp = new KeyValuePair();
        firstKvp.setKey("-1");
        firstKvp.setValue("--");
        records.add(firstKvp);
        for (int x = 0; x < formas.size(); x++) {
            KeyValuePair kvp = new KeyValuePair();
            kvp.setKey(String.valueOf(formas.get(x).getPaymentId()));
            kvp.setValue(formas.get(x).getName());
            records.add(kvp);
        }
        OptionSpinnerAdapter spinnerAdapter = new OptionSpinnerAdapter(hostActivity, records, true);
        paymentSpinner.setAdapter(spinnerAdapter);

        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Undoes the placeholder offset: position 2 reads formas.get(1); position 0 resets
                // the choice to "-1". With no stored methods only the placeholder can be picked.
                selectedPaymentId = pos > 0 ? String.valueOf(formas.get(pos - 1).getPaymentId()) : "-1";

            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



    }


    /**
     * Parses a reply into abonoList and the running total label. The reply must be a JSON object
     * whose abonoClientes array holds entries with the client id, name, capital, interest and
     * total fields read below.
     */
    private void loadAbonos(String jsonString){

        try{
            abonoList.clear();
            double totalAbonos=0.0;
            // The label shows zero first, so a reply that fails to parse leaves zero visible
            // instead of the previous total.
            totalAbonosView.setText(Utilities.formatMoney(0.0));

            try{
                // convert String object to JSON Object
                JSONObject jsonObject = new JSONObject(jsonString.trim());
                // Assigned only when this succeeds; on a parse failure abonosArray keeps its
                // earlier value while abonoList stays empty.
                abonosArray = jsonObject.getJSONArray("abonoClientes");

                if (abonosArray.length() > 0){
                    for (int i = 0;i < abonosArray.length(); i++) {
                        JSONObject json = abonosArray.getJSONObject(i);

                        ClientRecord record = new ClientRecord();
                        record.setIdentifier(json.getString("clnteId"));
                        // Capital, interest and total are stored as formatted money text in the
                        // photo, last-name and quota slots of ClientRecord, which the table
                        // adapters read back.
                        record.setPhoto(Utilities.formatMoney(json.getDouble("pgoCtaCptal")));
                        record.setLastName(Utilities.formatMoney(json.getDouble("pgoCtaIntres")));
                        record.setQuota(Utilities.formatMoney(json.getDouble("pgoCtaTtalPgar")));
                        record.setName(json.getString("prsnaNmbre"));
                        // Sums the raw numbers, not the formatted text: totals of 100.0 and 50.5
                        // give 150.5, formatted once at the end.
                        totalAbonos+=json.getDouble("pgoCtaTtalPgar");
                        abonoList.add(record);
                    }
                }
                // Reached only when every entry parsed; if one entry lacks a field, the records
                // before it stay in the list but the label keeps showing zero.
                totalAbonosView.setText(Utilities.formatMoney(totalAbonos));


            }catch(Exception e){
                e.printStackTrace();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }



    /**
     * Asks the server for a report over the same filters as the search and starts a background
     * download of the file it names.
     */
    private void downloadReport(String clientIdKeyValue, String managerPersonIdKeyValue,String fromKeyValue, String toKeyValue)
    {

        clientIdArg=clientIdKeyValue;
        zoneIdArg=managerPersonIdKeyValue;
        dateFromArg = fromKeyValue;
        dateToArg =toKeyValue;

        try {
            // Requests storage permission with code 1 before the file is written; the request
            // itself is not awaited, the network call proceeds immediately.
            permissionHelper.requestStoragePermissions(1);
            SessionManager.showProgress(hostActivity);

            Map<String, String> params = new HashMap<>();
            // The password travels with the other values in the query built from this map; each
            // value is URL-encoded with UTF-8 first.
            params.put(Keys.userUserKey, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));
            params.put(Keys.transactionOriginKey, URLEncoder.encode(selectedPaymentId, "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(dateFromArg, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(dateToArg, "UTF-8"));

            String query = QueryBuilder.build(params);

            Call<ResponseBody> call = apiService.descargar_abono_clientes(query, ServiceFactory.buildHeaders(hostActivity));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Log error here since request failed
                    SessionManager.hideProgress();
                    // Failures are only logged and the spinner hidden; nothing is shown to the
                    // user.
                    Log.d("info AdDetails error",String.valueOf(t));
                    Log.d("info AdDetails error",String.valueOf(t.getMessage()+t.getCause()+t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try{
                        if (response.isSuccessful()) {

                            String responseString =response.body().string();
                            JSONObject jsonObject = new JSONObject(responseString);
                            // The reply must carry a comprobante field; getString throws if it is
                            // absent, which lands in the catch and hides progress without
                            // downloading.
                            String archivoUrl=jsonObject.getString("comprobante");
                            if (archivoUrl != null && !archivoUrl.trim().isEmpty())
                            {

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                                    Environment.isExternalStorageManager();
                                } else {
                                    androidx.core.content.ContextCompat.checkSelfPermission(hostActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
                                }


                                // A random UUID name keeps repeated downloads from overwriting
                                // each other, e.g. two shares of the same range produce two
                                // separate PDF files.
                                String newFileName = UUID.randomUUID().toString()+".pdf";

                                // The download runs off the main thread via AsyncTask; this
                                // callback returns right away and hides the progress indicator
                                // before the file is saved.
                                new PdfDownloadTask().execute(archivoUrl,newFileName);


                            }
                        }
                        SessionManager.hideProgress();
                    }catch (Exception ex){
                        SessionManager.hideProgress();
                        ex.printStackTrace();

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
     * Downloads one file in the background; execute expects the URL first and the target file name
     * second.
     */
    public class PdfDownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            try {
                String url = strings[0];
                String fileName = strings[1];

                File folder ;
                String extStorageDirectory;

                // From API 30 (R) the folder is created under the public Documents directory;
                // older versions place it at the root of external storage.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        folder = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOCUMENTS ), "LADIARIA");
                }else {
                    extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                    folder = new File(extStorageDirectory, "LADIARIA");

                }
                // mkdir creates only the last folder level and returns false when it already
                // exists; the result is not checked.
                folder.mkdir();
                File file = new File(folder, fileName);
                try {
                    // A failed create is logged and the download is still attempted against the
                    // same File.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Receives the target file and the host activity; all writing and sharing happen
                // inside FileDownloader.
                FileDownloader.downloadAndShare(url, file,hostActivity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Binds abonoList to the detail table and builds a one-row summary from abonosArray, or an
     * empty summary when that array has no entries.
     */
    private void setupTables() {


        abonoData =new ClientTableData(hostActivity,abonoList);
        abonoTableAdapter = new AbonoTableAdapter(hostActivity,abonoData);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels drives every column width below.
        int width = displayMetrics.widthPixels;//We will use the table width later
        detailTable.setHasFixedWidth(false);
        detailTable.setVerticalScrollBarEnabled(false);
        detailTable.setAdapter(abonoTableAdapter);
        detailTable.setTableViewListener(new AbonoTableListener(detailTable, abonoList));
        //set data for table headers and cells
        abonoTableAdapter.setAllItems(abonoData.getColumnHeaders(),abonoData.getRowHeaders(),abonoData.getCellRows());

        // Four equal columns across the screen: on a 1080-pixel display each is 270 pixels.
        detailTable.setColumnWidth(0,width/4);
        detailTable.setColumnWidth(1,width/4);
        detailTable.setColumnWidth(2,width/4);
        detailTable.setColumnWidth(3,width/4);

        detailTable.requestLayout();

        try{
            // summary row with the totals of all payments
            if (abonosArray.length() > 0){

                // Totals are recomputed from the raw JSON rather than from abonoList, whose values
                // are already formatted text.
                double capitalTotal=0;
                double totalPagar=0;
                double interesTotal=0;
                for (int i = 0;i < abonosArray.length(); i++) {
                    JSONObject json = abonosArray.getJSONObject(i);
                    totalPagar+=json.getDouble("pgoCtaTtalPgar");
                    capitalTotal+=json.getDouble("pgoCtaCptal");
                    interesTotal+=json.getDouble("pgoCtaIntres");
                }
                ClientRecord record =new ClientRecord();
                record.setPhoto(Utilities.formatMoney(capitalTotal));
                record.setLastName(Utilities.formatMoney(interesTotal));
                record.setQuota(Utilities.formatMoney(totalPagar));
                // The place slot carries the entry count, e.g. "3" for three payments.
                record.setPlace(String.valueOf(abonosArray.length()));
                ArrayList<ClientRecord> summaryList= new ArrayList<ClientRecord>();
                summaryList.add(record);

                consolidadoData = new ConsolidadoRowAdapter(hostActivity,summaryList);
                com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> consolidadoTableAdapter = new ConsolidadoTableAdapter2(hostActivity,consolidadoData);
                // The summary's row header adapter gets the full width while the table view's row
                // header is set to zero.
                consolidadoTableAdapter.setRowHeaderWidth(width);

                consolidadoTable.setRowHeaderWidth(0);
                consolidadoTable.setHasFixedWidth(false);
                consolidadoTable.setVerticalScrollBarEnabled(false);
                consolidadoTable.setAdapter(consolidadoTableAdapter);
                //set data for table headers and cells
                consolidadoTableAdapter.setAllItems(consolidadoData.getColumnHeaders(),consolidadoData.getRowHeaders(),consolidadoData.getCellRows());
                Log.i(screenTag, "width :" + width);
                // Two equal columns: 540 pixels each on a 1080-pixel display.
                consolidadoTable.setColumnWidth(0,width / 2);
                consolidadoTable.setColumnWidth(1,width / 2);
                consolidadoTable.requestLayout();


            }else{

                // With no entries the summary adapter gets an empty list, so only its headers can
                // appear.
                ArrayList<ClientRecord> summaryList= new ArrayList<ClientRecord>();
                consolidadoData = new ConsolidadoRowAdapter(hostActivity,summaryList);
                com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> consolidadoTableAdapter = new ConsolidadoTableAdapter2(hostActivity,consolidadoData);
                consolidadoTable.setAdapter(consolidadoTableAdapter);
                //set data for table headers and cells
                consolidadoTableAdapter.setAllItems(consolidadoData.getColumnHeaders(),consolidadoData.getRowHeaders(),consolidadoData.getCellRows());
            }

        }catch(Exception e){
            e.printStackTrace();
        }





    }

    /**
     * Both attach overloads route to attachActivity; androidx calls the Activity form from the
     * Context form, so the same activity may be stored twice with no further effect.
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
     * Passes the host to HomeActivity after every resume; any exception there is logged and
     * swallowed.
     */
    private void notifyHomeActivity() {
        try {
            if (hostActivity instanceof HomeActivity) {
                ((HomeActivity) hostActivity).attachActivity(hostActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the context only when it is an Activity; other contexts leave hostActivity unchanged.
     */
    private void attachActivity(Context context) {
        Log.i(screenTag, "-onAttach------------> ");
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    /**
     * Relies on onAttach having set hostActivity, since almost every step below passes it along.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_recaudo_cliente, container, false);

        // Created first because the colour and credential reads below depend on it.
        sessionManager = new SessionManager(hostActivity);
        // created for its side effects only; the instance is not kept
        new InstallmentDao(hostActivity);

        hostActivity.setTitle(getString(R.string.recaudo_cliente));
        permissionHelper = new Listeners(hostActivity,this);
        paymentRepository = new FormaPagoDao(hostActivity);
        fechaDesdeInput = root.findViewById(R.id.textFechaDesde);
        fechaHastaInput = root.findViewById(R.id.textFechaHasta);

        try {

            // Hiding the action bar applies only when the host is HomeActivity; any other host
            // makes the cast throw, which is caught and logged.
            HomeActivity homeActivity = (HomeActivity) requireActivity();
            homeActivity.getSupportActionBar().hide();

        }catch (Exception ex){
            ex.printStackTrace();
        }
        fechaDesdeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Reacting only to ACTION_DOWN opens one dialog per tap instead of one per touch
                // event.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaDesdeInput);
                }
                // Returning false leaves the touch unconsumed, so the field still receives it
                // normally.
                return false;
            }

        });
        fechaHastaInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaHastaInput);
                }
                return false;
            }

        });

        // Searched in the activity's view hierarchy, not this layout, hence the null check.
        callView = hostActivity.findViewById(R.id.call);
        if (callView!= null)
            callView.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));


        TextView clientNombre = root.findViewById(R.id.nombre_cliente);
        paymentSpinner = root.findViewById(R.id.spinnerFormapago);
        totalAbonosView = root.findViewById(R.id.totalAbonos);
        // Color.parseColor throws on text it cannot read, so the session colours must be valid
        // colour strings or this view fails to build.
        totalAbonosView.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));

        shareButton = root.findViewById(R.id.btnCompartir);
        shareButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(sessionManager.getButtonColor()),Color.parseColor(sessionManager.getButtonColor())));
        searchButton = root.findViewById(R.id.btnBuscar);
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(sessionManager.getButtonColor()),Color.parseColor(sessionManager.getButtonColor())));

        TextView report = root.findViewById(R.id.report);
        ratingCard = root.findViewById(R.id.card_viewRating);
        ratingList = root.findViewById(R.id.ratingRecylerView);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        ratingList.setLayoutManager(layoutManager);
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(ratingList, false);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client and zone values are cleared and stored in the static fields, but the
                // request map does not include them.
                clientIdArg="";
                zoneIdArg="";
                // Adds start-of-day and end-of-day times to the field text, so choosing the same
                // day in both fields covers that whole day; an empty field sends an empty bound.
                downloadReport(clientIdArg,zoneIdArg,(!Utilities.isTextViewEmpty(fechaDesdeInput) ? fechaDesdeInput.getText().toString() + " 00:00": ""),(!Utilities.isTextViewEmpty(fechaHastaInput) ? fechaHastaInput.getText().toString() + " 23:59": ""));
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientIdArg="";
                zoneIdArg="";
                loadRecaudo(clientIdArg,zoneIdArg,(!Utilities.isTextViewEmpty(fechaDesdeInput) ? fechaDesdeInput.getText().toString() + " 00:00": ""),(!Utilities.isTextViewEmpty(fechaHastaInput) ? fechaHastaInput.getText().toString() + " 23:59": ""));
            }
        });

        // Local sessions get a plain service; otherwise the session user and password are given to
        // the factory to build an authenticated one. It must exist before the loadRecaudo call at
        // the end.
        apiService = sessionManager.isLocal()
                ? ServiceFactory.createService(RemoteApi.class)
                : ServiceFactory.createAuthenticatedService(
                RemoteApi.class,
                sessionManager.getUser(),
                sessionManager.getPassword(),
                hostActivity);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Pick data from calling activity and display accordingly
            clientIdArg = arguments.getString(Keys.creditRequestIdKey, "0");
            zoneIdArg = arguments.getString(Keys.customerPersonIdKey, "0");
            selectedPaymentId=arguments.getString(Keys.transactionOriginKey, "-1");
            dateFromArg=arguments.getString(Keys.dateFromKey, Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            dateToArg=arguments.getString(Keys.dateToKey, Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            fechaHastaInput.setText(dateToArg);
            fechaDesdeInput.setText(dateFromArg);


        }else{
            // Without arguments both fields start at today, so the first load covers the current
            // day.
            fechaHastaInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            fechaDesdeInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        }
        consolidadoTable = root.findViewById(R.id.content_container_consolidado);
        // Both tables are found before any request is sent, because setupTables uses them from the
        // response callback.
        consolidadoTable.setRowHeaderWidth(0);

        detailTable = root.findViewById(R.id.content_container);
        detailTable.setRowHeaderWidth(0);

        // Runs before the first load so the spinner and its listener exist when results arrive.
        setupPaymentSpinner();

        // Initial load using whatever the date fields now hold, with the same time suffixes as the
        // search button.
        loadRecaudo(clientIdArg,zoneIdArg,(!Utilities.isTextViewEmpty(fechaDesdeInput) ? fechaDesdeInput.getText().toString() + " 00:00" : ""),(!Utilities.isTextViewEmpty(fechaHastaInput) ? fechaHastaInput.getText().toString() + " 23:59" : ""));



        return root;
    }

    /**
     * Required by Listeners.ProgressListener; this screen takes no action on it.
     */
    @Override
    public void onCallAction(final int totalUnreadNotifications) {

    }

    /**
     * Fetches payments for the current filters and, on a successful reply, rebuilds both tables.
     * The client and zone arguments only update the static fields.
     */
    private void loadRecaudo(String clientIdKeyValue, String managerPersonIdKeyValue,String fromKeyValue, String toKeyValue)
    {

        clientIdArg=clientIdKeyValue;
        zoneIdArg=managerPersonIdKeyValue;
        dateFromArg = fromKeyValue;
        dateToArg =toKeyValue;

        try {
            // Shown before the request; every exit path, including an encoding error before the
            // call, hides it again.
            SessionManager.showProgress(hostActivity);


            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));
            params.put(Keys.transactionOriginKey, URLEncoder.encode(selectedPaymentId, "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(dateFromArg, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(dateToArg, "UTF-8"));

            String query = QueryBuilder.build(params);

            Call<ResponseBody> call = apiService.abono_clientes_2(query, ServiceFactory.buildHeaders(hostActivity));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Log error here since request failed
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error",String.valueOf(t));
                    Log.d("info AdDetails error",String.valueOf(t.getMessage()+t.getCause()+t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try{
                        if (response.isSuccessful()) {

                            String responseString =response.body().string();

                            // The card becomes visible on any successful status, even when the
                            // body later fails to parse.
                            ratingCard.setVisibility(View.VISIBLE);

                            // Order matters: loadAbonos fills the list and array that setupTables
                            // reads.
                            loadAbonos(responseString);
                            setupTables();
                        }
                        SessionManager.hideProgress();
                    }catch (Exception ex){
                        SessionManager.hideProgress();
                        ex.printStackTrace();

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
     * Rebuilds the session manager on each resume so later requests and colours read current
     * session values.
     */
    @Override
    public void onResume() {

        try {
            Log.i(screenTag, "RESUME " + screenTag);

            sessionManager= new SessionManager(hostActivity);

            notifyHomeActivity();
            // Called after the fragment's own work; an IllegalStateException from any step in this
            // block is caught and logged.
            super.onResume();
        }catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }
}
