/*
 * Fetches the additional charges for a date range from the server, optionally narrowed to one
 * credit and client, and shows them in a detail table with a one-row summary of count and total.
 * The screen can also download a PDF receipt and delete an entry. onCreateView wires the date
 * fields, the buttons and the Retrofit service, then triggers the first loadCobros; its callback
 * feeds fillTable, which turns each Cobro into a ClientRecord row, and then setupTables, which
 * builds both table adapters. creditId, clientId, dateFrom, dateTo and reportId are static, so
 * every instance shares them, and each request method overwrites them before use. Deletion goes
 * through showDeleteDialog, which stores reportId for deleteReport, and a successful delete
 * reloads the list.
 */
package com.velvavio.movil.recaudo;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.pagos.Cobro;
import com.velvavio.movil.table.HeaderAdapter;
import com.velvavio.movil.table.ReportTableAdapter;
import com.velvavio.movil.table.SummaryAdapter;
import com.velvavio.movil.table.SummaryTableAdapter;
import com.velvavio.movil.table.TableListener;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CobrosAdicionalesFragment extends Fragment implements Serializable, Listeners.ProgressListener {
    private TableView mainTable;
    private TableView consolidadoTable;
    /**
     * Rebuilt on every successful load by setupTables; it holds the detail rows built from items.
     */
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    private HeaderAdapter headerAdapter;
    private SummaryAdapter summaryAdapter;
    /**
     * Static, so these values outlive a single fragment instance: if onCreateView gets no
     * arguments bundle, creditId and clientId keep whatever an earlier instance or request left in
     * them.
     */
    public static String creditId, clientId, dateFrom, dateTo, reportId;
    Dialog dialog;
    TextView totalPayments, shareButton, callButton, searchButton;
    TextView emptyMessage;

    EditText Fe_Inicio, Fe_Fin;
    RemoteApi loanApi;

    CardView cardView;
    RecyclerView ratingRecycler;

    /**
     * Simple class name, used as the tag for this fragment's Log.i calls.
     */
    private String logTag = this.getClass().getSimpleName();
    Listeners permissionHelper;
    /**
     * Shared by both date fields, so the picker for either field opens on the last date chosen in
     * any picker, not on that field's own text.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Detail rows for mainTable; fillTable clears and refills this list on every response, and
     * HeaderAdapter and TableListener are handed the same list.
     */
    private ArrayList<ClientRecord> items = new ArrayList<>();
    /**
     * Last parsed server result; setupTables sums it again for the summary row, so it must be
     * assigned by fillTable before setupTables runs.
     */
    private List<Cobro> cobros;
    /**
     * Host activity captured in attachContext; used where a context is needed after the view is
     * built (progress, headers, display metrics, file sharing).
     */
    private Activity actividad;

    SessionManager session;


    /**
     * Downloads the receipt PDF off the main thread; params[0] is the URL and params[1] the target
     * file name, both supplied by downloadReceipt.
     */
    public class PdfSaveTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                String url = params[0].toString();
                String mFileName = params[1].toString();

                File filePath;
                // From Android 11 (API 30) on, the folder goes under the public Documents
                // directory; on older versions it sits at the root of external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    filePath = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOCUMENTS), "LADIARIA");
                } else {
                    String StoragePath = Environment.getExternalStorageDirectory().toString();
                    filePath = new File(StoragePath, "LADIARIA");
                }

                // mkdir creates only the last path segment and returns false if it already exists;
                // the result is ignored, so an existing folder is reused.
                filePath.mkdir();

                // The file is created empty first and then handed, with the URL and the activity,
                // to FileDownloader.downloadAndShare; an IOException while creating it is only
                // logged and the download is still attempted.
                File file = new File(filePath, mFileName);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileDownloader.downloadAndShare(url, file, actividad);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

    }


    @Override
    public void onCallAction(int i) {

    }

    /**
     * Stores the filter values in the static fields and asks the server for the matching charges;
     * the query carries the session user, password and company slug plus the date range and the
     * two ids, each URL-encoded as UTF-8 before QueryBuilder joins them. The progress indicator
     * shown here is hidden in every callback path. Callers pass dates already padded to whole
     * days; an empty string means that date bound was left blank.
     */
    private void loadCobros(String creditIdI, String clientIdI, String dateFromI, String dateToI){
        creditId = creditIdI;
        clientId = clientIdI;
        dateFrom = dateFromI;
        dateTo = dateToI;

        try {
            SessionManager.showProgress(getActivity());
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(dateFrom, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(dateTo, "UTF-8"));
            params.put("slctudCrdtoId", URLEncoder.encode(Utilities.trimToEmpty(creditId), "UTF-8"));
            params.put("clntePrsnaId", URLEncoder.encode(Utilities.trimToEmpty(clientId), "UTF-8"));
            String query = QueryBuilder.build(params);

            // Asynchronous: the method returns at once, and the table refresh happens only in
            // onResponse.
            loanApi.lista_adicionales(query, ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // On a non-2xx status nothing is redrawn: the card and tables keep their
                        // previous content and only the progress indicator is hidden.
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            cardView.setVisibility(View.VISIBLE);
                            // fillTable must run before setupTables, since setupTables reads the
                            // items and cobros that fillTable fills.
                            fillTable(responseString);
                            setupTables();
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
     * Opens a date picker seeded from the shared calendar and, on confirmation, writes the date as
     * yyyy/MM/dd into the given field. This is the same pattern onCreateView uses for the default
     * values, so callers can append a time suffix to either without reformatting.
     */
    private void showDatePicker(final EditText datePickerTextBox) {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the values are set
                // directly with no offset.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if(datePickerTextBox!=null)
                    datePickerTextBox.setText(sdf.format(calendar.getTime()));
            }
        };
        new  DatePickerDialog(getContext(), date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Turns the server response into display rows and the running total. The total label is reset
     * to zero before parsing, so a parse failure leaves it at zero. If the failure happens partway
     * through the loop, the rows added so far stay in items, and the label is not updated because
     * the total is set only after the loop.
     */
    private void fillTable(String response) {
        try {
            items.clear();
            double totalRecaudo = 0;
            totalPayments.setText(Utilities.formatMoney(0.0));
            try {
                ResponseParser parser = new ResponseParser(getContext(), null);
                // Assigns the cobros field used later by setupTables; if this call throws, cobros
                // keeps its previous value.
                cobros = parser.parseAdicionalesSolicitud(response);
                if (!cobros.isEmpty()) {
                    for (Cobro cobro : cobros) {
                        ClientRecord clientRecord = new ClientRecord();
                        clientRecord.setIdentifier(cobro.getId() + "");
                        clientRecord.setDocument(cobro.getDocument());
                        clientRecord.setZone(cobro.getZone());
                        // The quota column gets the formatted amount, while the raw double is
                        // added to the total; for example, amounts 1500 and 2500 give a total of
                        // 4000 passed to formatMoney.
                        clientRecord.setQuota(Utilities.formatMoney(cobro.getAmount()));
                        clientRecord.setName(cobro.getName());
                        clientRecord.setMobile(cobro.getMobile());
                        totalRecaudo = totalRecaudo + cobro.getAmount();
                        items.add(clientRecord);
                    }
                }
                totalPayments.setText(Utilities.formatMoney(totalRecaudo));
            } catch (Exception ex){
                ex.printStackTrace();
            }
            if (items.isEmpty()) {
                emptyMessage.setText(getString(R.string.prestamos));
                emptyMessage.setVisibility(View.GONE);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Requests the receipt PDF for the current date range and saves it through PdfSaveTask. Unlike
     * loadCobros, the query sends only the session credentials and the two dates, not the credit
     * or client id, although those static fields are still overwritten here. The storage
     * permission request uses request code 1 and does not block: the download request is sent
     * right after it.
     */
    private void downloadReceipt(String creditIdI, String clientIdI, String dateFromI, String dateToI){
        creditId = creditIdI;
        clientId = clientIdI;
        dateFrom = dateFromI;
        dateTo = dateToI;
        try {
            permissionHelper.requestStoragePermissions(1);
            SessionManager.showProgress(actividad);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(dateFrom, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(dateTo, "UTF-8"));
            String query = QueryBuilder.build(params);

            loanApi.descargar_adicionales(query, ServiceFactory.buildHeaders(actividad)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseString);
                            // getString throws JSONException when the comprobante key is missing;
                            // the catch below then hides the progress indicator and no file is
                            // saved.
                            String mensaje = jsonObject.getString("comprobante");

                            if (!(mensaje == null || mensaje.trim().isEmpty())) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    Environment.isExternalStorageManager();
                                } else {
                                    ContextCompat.checkSelfPermission(actividad, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                                // A random UUID name keeps repeated downloads from overwriting
                                // earlier PDFs in the same folder.
                                String mFileName = UUID.randomUUID().toString()+".pdf";
                                new PdfSaveTask().execute(mensaje, mFileName);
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
     * Deletes the entry whose id was stored in reportId by showDeleteDialog, so showDeleteDialog
     * must run first. On a successful HTTP response the dialog is dismissed whatever the server's
     * answer; on an HTTP error or a network failure it stays open. Only JSONException and
     * IOException are caught inside onResponse.
     */
    private void deleteReport(){
        try {
            SessionManager.showProgress(getActivity());
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.creditAdditionalIdKey, URLEncoder.encode(reportId, "UTF-8"));
            String query = QueryBuilder.build(params);

            loanApi.eliminar_adicional(query, ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseString);
                            String mensaje;

                            // In this flow a false flag from parseFlagTwo is the success path: the
                            // server's mensaje is shown and the list reloads; a true flag shows
                            // the generic failure string.
                            if (!ResponseParser.parseFlagTwo(responseString)) {
                                mensaje = jsonObject.getString("mensaje");
                                Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();

                                // The list reloads with the current field contents, padded to
                                // cover whole days, and with the creditId and clientId already in
                                // the static fields, so the user sees the same filter after
                                // deleting.
                                String Fe_Inicio_str = (Utilities.isTextViewEmpty(Fe_Inicio))?"":Fe_Inicio.getText().toString()+" 00:00";
                                String Fe_Fin_str = (Utilities.isTextViewEmpty(Fe_Fin))?"":Fe_Fin.getText().toString()+" 23:59";

                                loadCobros(creditId, clientId, Fe_Inicio_str, Fe_Fin_str);
                            } else {
                                mensaje = getString(R.string.proceso_ejecutado_fallido);
                                Toast.makeText(getActivity(), mensaje, Toast.LENGTH_LONG).show();
                            }
                            SessionManager.hideProgress();
                            dialog.dismiss();
                        }
                        SessionManager.hideProgress();
                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    } catch (IOException e) {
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
     * Binds the detail rows to mainTable and builds a one-row summary table sized to the screen.
     * Adapters are recreated on each call, so each reload replaces rather than appends. If cobros
     * is null, the summing loop throws and the catch leaves the summary table as it was; the
     * detail table has been rebound by then.
     */
    private void setupTables() {
        // Create TableView Adapter
        headerAdapter = new HeaderAdapter(getContext(), items);
        tableAdapter = new ReportTableAdapter(getContext(), headerAdapter);
        mainTable.setHasFixedWidth(false);
        mainTable.setVerticalScrollBarEnabled(false);
        mainTable.setAdapter(tableAdapter);
        // TableListener receives the table, the row list and this fragment, so row interactions
        // can call back into this fragment.
        mainTable.setTableViewListener(new TableListener(mainTable, items, this));
        tableAdapter.setAllItems(headerAdapter.getColumnHeaders(), headerAdapter.getRowHeaders(), headerAdapter.getCells());

        // Screen Size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        actividad.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Full display width in pixels, used to size the summary table's row header and its two
        // columns.
        int width = displayMetrics.widthPixels;

        try {
            double totalRecaudo = 0;
            for (Cobro cobro : cobros) {
                totalRecaudo = totalRecaudo + cobro.getAmount();
            }

            ClientRecord consolidadoRecord = new ClientRecord();
            consolidadoRecord.setQuota(Utilities.formatMoney(totalRecaudo));
            // The summary row uses place for the number of charges and quota for their formatted
            // total; two charges of 1500 and 2500 give place "2" and a quota formatted from 4000.
            consolidadoRecord.setPlace(String.valueOf(cobros.size()));
            // A new local list that shadows the items field, so the summary never touches the
            // detail rows.
            ArrayList<ClientRecord> items = new ArrayList<>();
            items.add(consolidadoRecord);

            summaryAdapter = new SummaryAdapter(actividad, items);

            com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> consolidadoAdapter = new SummaryTableAdapter(actividad, summaryAdapter);
            consolidadoAdapter.setRowHeaderWidth(width);
            consolidadoTable.setRowHeaderWidth(0);
            consolidadoTable.setHasFixedWidth(false);
            consolidadoTable.setVerticalScrollBarEnabled(false);
            consolidadoTable.setAdapter(consolidadoAdapter);

            consolidadoAdapter.setAllItems(summaryAdapter.getColumnHeaders(), summaryAdapter.getRowHeaders(), summaryAdapter.getCells());
            Log.i(logTag, "width :" + width);

            // The two summary columns split the width evenly; on a 1080-pixel-wide display each
            // gets 540, and an odd width loses one pixel to integer division.
            consolidadoTable.setColumnWidth(0, (width / 2));
            consolidadoTable.setColumnWidth(1, (width / 2));
            consolidadoTable.requestLayout();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Captures the host only when the context is an Activity; otherwise actividad keeps its
     * previous value, which may be null.
     */
    private void attachContext(Context context) {
        Log.i(logTag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.actividad = (Activity) context;
        }
    }

    /**
     * Both onAttach overloads route through attachContext; reaching it from both just repeats the
     * same assignment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachContext(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    /**
     * Builds the screen, and the order of steps matters: session must exist before any color is
     * parsed from it, loanApi must be assigned before the first loadCobros, and the date fields
     * get today's date so that first load covers the whole current day. Arguments, when present,
     * replace creditId and clientId with the requested ids, defaulting each to an empty string.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recaudo_cobrador, container, false);
        session = new SessionManager(getActivity());
        InstallmentDao myDatabase = new InstallmentDao(getContext());

        getActivity().setTitle(getString(R.string.cobros_adicionales));

        permissionHelper = new Listeners(getActivity(), this);

        Fe_Inicio = view.findViewById(R.id.textFechaDesde);
        Fe_Fin = view.findViewById(R.id.textFechaHasta);

        Fe_Inicio.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN opens the picker, so one touch opens one dialog rather than one
                // per move or up event; returning false lets the EditText still handle the touch.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    showDatePicker(Fe_Inicio);
                }
                return false;
            }
        });
        Fe_Fin.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    showDatePicker(Fe_Fin);
                }
                return false;
            }
        });

        shareButton =  view.findViewById(R.id.btnCompartir);
        shareButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank date fields are sent as empty strings; filled ones become start of day
                // (00:00) and end of day (23:59), so the range includes both chosen days in full.
                String Fe_Inicio_str = (Utilities.isTextViewEmpty(Fe_Inicio))?"":Fe_Inicio.getText().toString()+" 00:00";
                String Fe_Fin_str = (Utilities.isTextViewEmpty(Fe_Fin))?"":Fe_Fin.getText().toString()+" 23:59";

                downloadReceipt(creditId, clientId, Fe_Inicio_str, Fe_Fin_str);
            }
        });

        // Looked up in the activity's layout, not this fragment's view, so it may be absent; hence
        // the null check.
        callButton = getActivity().findViewById(R.id.call);
        if(callButton!=null)
            callButton.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        TextView nombreCliente = view.findViewById(R.id.nombre_cliente);
        TextView capital = view.findViewById(R.id.capital);
        TextView idprestamo = view.findViewById(R.id.idprestamo);
        totalPayments = view.findViewById(R.id.totalAbonos);
        totalPayments.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        TextView fecha = view.findViewById(R.id.fecha);
        TextView prestamo = view.findViewById(R.id.prestamo);
        TextView modificar = view.findViewById(R.id.modificar);
        searchButton = view.findViewById(R.id.btnBuscar);
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));

        TextView report = view.findViewById(R.id.report);
        TextView verified = view.findViewById(R.id.verified);

        TextView textViewName = view.findViewById(R.id.text_viewName);
        HtmlTextView htmlTextView = view.findViewById(R.id.html_text);
        TextView textViewTitle = view.findViewById(R.id.text_view_title);

        cardView = view.findViewById(R.id.card_viewRating);

        ratingRecycler = view.findViewById(R.id.ratingRecylerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        ratingRecycler.setLayoutManager(linearLayoutManager);
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search clears the credit and client filter, so it lists every charge in the
                // date range, even when the fragment was opened for one client.
                creditId = "";
                clientId = "";

                String Fe_Inicio_str = (Utilities.isTextViewEmpty(Fe_Inicio))?"":Fe_Inicio.getText().toString()+" 00:00";
                String Fe_Fin_str = (Utilities.isTextViewEmpty(Fe_Fin))?"":Fe_Fin.getText().toString()+" 23:59";

                loadCobros(creditId, clientId, Fe_Inicio_str, Fe_Fin_str);
            }
        });


        // When the session is local, a plain service is used; otherwise the service is built with
        // the session user and password.
        loanApi = (RemoteApi) ((session.isLocal()) ?
                ServiceFactory.createService(RemoteApi.class) :
                ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(), getActivity()));

        Fe_Fin.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        Fe_Inicio.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));

        Bundle bundle = getArguments();
        if (bundle != null) {
            creditId = bundle.getString(Keys.creditRequestIdKey,"");
            clientId = bundle.getString(Keys.customerPersonIdKey,"");
        }

        mainTable = view.findViewById(R.id.content_container);
        mainTable.setRowHeaderWidth(0);

        consolidadoTable = view.findViewById(R.id.content_container_consolidado);
        consolidadoTable.setRowHeaderWidth(0);

        String Fe_Inicio_str = (Utilities.isTextViewEmpty(Fe_Inicio))?"":Fe_Inicio.getText().toString()+" 00:00";
        String Fe_Fin_str = (Utilities.isTextViewEmpty(Fe_Fin))?"":Fe_Fin.getText().toString()+" 23:59";
        loadCobros(creditId, clientId, Fe_Inicio_str, Fe_Fin_str);

        return view;

    }

    /**
     * Opens a confirmation dialog for deleting one entry and stores its id in the static reportId,
     * which deleteReport reads when the accept button is pressed. The dialog is kept in a field so
     * deleteReport can dismiss it after the server answers; tapping outside or pressing cancel
     * only closes it.
     */
    public void showDeleteDialog(String reportId) {
        this.reportId = reportId;
        dialog = new Dialog(getActivity(), R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button btnEnviar = dialog.findViewById(R.id.send_button);
        btnEnviar.setText(getString(R.string.aceptar));
        Button btnCancelar = dialog.findViewById(R.id.cancel_button);
        btnCancelar.setText(R.string.cancelar);

        btnEnviar.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        btnCancelar.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        TextView editText = dialog.findViewById(R.id.editText3);
        editText.setText(getString(R.string.proceder_eliminar));

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteReport();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * An IllegalStateException from the superclass resume is logged and swallowed, so the fragment
     * keeps running instead of crashing.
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
