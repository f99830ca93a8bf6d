/*
 * Shows a collection report for a date range, with one detail row per collected loan and a one-row
 * summary beneath it. onCreateView wires the date fields and the search button, styles views from
 * session colours, creates the API service and fires the first request. loadRecaudo sends the
 * request asynchronously, and on success the callback runs loadPrestamos, then tableTitle, then
 * tableTitleConsolidado. That order matters: loadPrestamos refills the shared rows list and
 * prestamos field that the two table builders read. apiService and both TableViews must exist
 * before loadRecaudo is first called, which is why onCreateView assigns them before its closing
 * request.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.ruta.Recaudo;
import com.velvavio.movil.table.ConsolidadoTableAdapter;
import com.velvavio.movil.table.ConsolidadoTableData;
import com.velvavio.movil.table.RecaudoTableAdapter;
import com.velvavio.movil.table.CollectorTableData;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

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

import org.sufficientlysecure.htmltextview.HtmlTextView;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecaudoCobradorFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Stays null until the first parse succeeds; a failed parse keeps whatever list the previous
     * request left here.
     */
    private List<Recaudo> prestamos = null;
    private TableView tableRecaudo;
    private TableView tableConsolidado;
    private Activity activity;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter recaudoTableAdapter;

    SessionManager sesion;
    TextView callButton;
    /**
     * One Calendar serves both date pickers, so either picker opens on the last date chosen in
     * either field.
     */
    private Calendar calendar = Calendar.getInstance();
    EditText fechaDesdeInput;
    EditText fechaHastaInput;
    TextView btnCompartir;
    TextView btnBuscar;
    TextView totalAbonosText;
    RecyclerView ratingRecycler;
    CardView cardRating;
    TextView emptyMessage;
    private CollectorTableData tableDataRecaudo;
    private ConsolidadoTableData tableDataConsolidado;
    RemoteApi apiService;
    /**
     * These four are static, so every instance of this fragment shares them; loadRecaudo
     * overwrites them on each request.
     */
    public static String idCobrador;
    public static String idRecaudo;
    public static String fechaDesde;
    public static String fechaHasta;

    /**
     * Detail rows for the upper table, cleared and refilled by loadPrestamos and read by
     * tableTitle.
     */
    private ArrayList<ClientRecord> rows = new ArrayList<>();

    @Override
    public void onCallAction(int index) {

    }

    /**
     * Builds the detail table from rows, which loadPrestamos must have filled first. Setting the
     * row header width to 0 hides row headers. Each of the two columns gets half the screen width,
     * e.g. 1080 px wide gives 540 px per column. It reads window metrics through activity, so it
     * needs attachActivity to have stored a host Activity.
     */
    private void tableTitle() {

        tableDataRecaudo = new CollectorTableData(getContext(), rows);
        recaudoTableAdapter = new RecaudoTableAdapter(getContext(), tableDataRecaudo);

        this.tableRecaudo.setHasFixedWidth(false);
        this.tableRecaudo.setVerticalScrollBarEnabled(false);
        this.tableRecaudo.setAdapter(recaudoTableAdapter);
        this.tableRecaudo.setRowHeaderWidth(0);
        // Items are pushed only after setAdapter, so the table renders through the adapter just
        // attached.
        recaudoTableAdapter.setAllItems(tableDataRecaudo.getColumnHeaders(), tableDataRecaudo.getRowHeaders(), tableDataRecaudo.getCellRows());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // cada columna ocupa la mitad del ancho de pantalla
        int mitad = width/2;
        this.tableRecaudo.setColumnWidth(0, mitad);
        this.tableRecaudo.setColumnWidth(1, mitad);
        this.tableRecaudo.requestLayout();
    }

    /**
     * Builds the one-row summary table from prestamos rather than from rows. Every failure is
     * printed and swallowed, including a null prestamos, and the previous summary is then left on
     * screen.
     */
    private void tableTitleConsolidado(){
        try {

            if(!prestamos.isEmpty()) {

                // Sums each loan's total; e.g. totals 10000 and 2500 give 12500, shown as the
                // quota with place "2", the loan count.
                double total=0;
                for (int i = 0; i < prestamos.size(); i++) {
                    total = total + prestamos.get(i).getTotal();
                }
                ClientRecord consolidado = new ClientRecord();
                // Name and origin are always shown as formatted zero in the summary row.
                consolidado.setName(Utilities.formatMoney(0.0));
                consolidado.setOrigin(Utilities.formatMoney(0.0));
                consolidado.setQuota(Utilities.formatMoney(total));
                consolidado.setPlace(String.valueOf(prestamos.size()));

                ArrayList<ClientRecord> resumenConsolidado = new ArrayList<>();
                resumenConsolidado.add(consolidado);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;

                // The summary data and adapter are rebuilt on every call rather than updated in
                // place.
                tableDataConsolidado = new ConsolidadoTableData(activity, resumenConsolidado);
                com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> consolidadoTableAdapter =
                        new ConsolidadoTableAdapter(activity, tableDataConsolidado);
                consolidadoTableAdapter.setRowHeaderWidth(width);

                this.tableConsolidado.setRowHeaderWidth(0);
                this.tableConsolidado.setHasFixedWidth(false);
                this.tableConsolidado.setVerticalScrollBarEnabled(false);
                this.tableConsolidado.setAdapter(consolidadoTableAdapter);
                consolidadoTableAdapter.setAllItems(tableDataConsolidado.getColumnHeaders(), tableDataConsolidado.getRowHeaders(), tableDataConsolidado.getCells());

                Log.i(logTag,"width :"+width);
                int mitad = width/2;
                // Same half-width split as the detail table, so the columns of both tables line
                // up.
                this.tableConsolidado.setColumnWidth(0, mitad);
                this.tableConsolidado.setColumnWidth(1, mitad);
                this.tableConsolidado.requestLayout();

            }else{
                // With no loans an adapter over an empty list still replaces the old one, so stale
                // summary figures disappear; no widths are set in this branch.
                ArrayList<ClientRecord> resumenConsolidado = new ArrayList<>();
                tableDataConsolidado = new ConsolidadoTableData(activity, resumenConsolidado);
                com.evrencoskun.tableview.adapter.AbstractTableAdapter<SimpleCellModel, ContentCellModel, CellModel> consolidadoTableAdapter =
                        new ConsolidadoTableAdapter(activity, tableDataConsolidado);

                this.tableConsolidado.setAdapter(consolidadoTableAdapter);
                consolidadoTableAdapter.setAllItems(tableDataConsolidado.getColumnHeaders(), tableDataConsolidado.getRowHeaders(), tableDataConsolidado.getCells());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both attach callbacks delegate to attachActivity; if both fire, the second call only stores
     * the same reference again.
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
     * Only an Activity context is kept; any other context leaves activity unchanged.
     */
    private void attachActivity(Context context) {
        Log.i(logTag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Stores the arguments in the shared static fields, then sends the session user, password,
     * company slug and the two date bounds as a URL-encoded query. The two ids are stored but are
     * not part of the query. A progress dialog is shown here and hidden on every exit path below.
     */
    private void loadRecaudo(String idCobrador, String idRecaudo, String fechaDesde, String fechaHasta) {

        this.idCobrador = idCobrador;
        this.idRecaudo = idRecaudo;
        this.fechaDesde = fechaDesde;
        this.fechaHasta = fechaHasta;

        try {
            SessionManager.showProgress(getActivity());


            Map<String, String> params = new HashMap<>();
            // URLEncoder throws on a null value, which the outer catch handles by printing it and
            // hiding the progress dialog without sending anything.
            params.put(Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));

            // A bound such as "yyyy/MM/dd 00:00" is encoded with each slash as %2F and the space
            // as +.
            params.put(Keys.dateFromKey, URLEncoder.encode(fechaDesde, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(fechaHasta, "UTF-8"));


            String query_str = QueryBuilder.build(params);
            Map<String, String> headers = ServiceFactory.buildHeaders(getActivity());

            // enqueue returns at once; Retrofit on Android runs these callbacks on the main
            // thread, so they may touch views directly.
            apiService.recaudo_cobrador(query_str, headers).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A non-2xx response only dismisses the dialog and leaves the tables as
                        // they were.
                        if (response.isSuccessful()) {
                            String responseServidor = response.body().string();

                            // The card is made visible before parsing, so it shows even if parsing
                            // then yields no rows.
                            cardRating.setVisibility(View.VISIBLE);

                            // Must run before the two table builders, because they read the rows
                            // and prestamos it sets.
                            loadPrestamos(responseServidor);
                            tableTitle();
                            tableTitleConsolidado();
                        }
                        SessionManager.hideProgress();
                    } catch (final Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();

                    }
                    SessionManager.hideProgress();

                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // On a network failure the dialog is hidden and the throwable is logged; the
                    // screen keeps its previous data.
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View fragmentoPrincipal = inflater.inflate(R.layout.fragment_recaudo_cobrador, container, false);

        sesion = new SessionManager(getActivity());
        InstallmentDao cuotaDao = new InstallmentDao(getContext());
        getActivity().setTitle(getString(R.string.recaudo_cobradores)); // set toolbar title

        getActivity();

        fechaDesdeInput = fragmentoPrincipal.findViewById(R.id.textFechaDesde);
        fechaHastaInput = fragmentoPrincipal.findViewById(R.id.textFechaHasta);
        // Opens the picker on finger-down; returning false lets the EditText keep its normal touch
        // handling.
        fechaDesdeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaDesdeInput);
                }

                return false;
            }
        });

        fechaHastaInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaHastaInput);
                }

                return false;
            }
        });

        // aplica colores
        callButton = getActivity().findViewById(R.id.call);
        // The call button belongs to the host activity's layout and may be absent, hence the null
        // check; parseColor throws if the stored colour string is malformed.
        if (callButton != null) {
            callButton.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        }

        TextView nombreClienteText = fragmentoPrincipal.findViewById(R.id.nombre_cliente);
        TextView capitalText = fragmentoPrincipal.findViewById(R.id.capital);
        TextView idprestamoText = fragmentoPrincipal.findViewById(R.id.idprestamo);
        totalAbonosText = fragmentoPrincipal.findViewById(R.id.totalAbonos);
        totalAbonosText.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));

        TextView fechaText = fragmentoPrincipal.findViewById(R.id.fecha);
        TextView prestamoText = fragmentoPrincipal.findViewById(R.id.prestamo);
        btnCompartir = fragmentoPrincipal.findViewById(R.id.btnCompartir);
        btnCompartir.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getButtonColor()), Color.parseColor(sesion.getButtonColor())));

        btnBuscar = fragmentoPrincipal.findViewById(R.id.btnBuscar);
        btnBuscar.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getButtonColor()), Color.parseColor(sesion.getButtonColor())));

        TextView pagoText = fragmentoPrincipal.findViewById(R.id.report);
        TextView diasText = fragmentoPrincipal.findViewById(R.id.verified);

        TextView nombreClienteHelper = fragmentoPrincipal.findViewById(R.id.text_viewName);
        HtmlTextView coment = fragmentoPrincipal.findViewById(R.id.html_text);
        TextView titleHeader = fragmentoPrincipal.findViewById(R.id.text_view_title);

        cardRating = fragmentoPrincipal.findViewById(R.id.card_viewRating);

        ratingRecycler = fragmentoPrincipal.findViewById(R.id.ratingRecylerView);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ratingRecycler.setLayoutManager(mLayoutManager);
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(ratingRecycler, false);

        // A search clears both ids and widens each non-empty date to a full day, "… 00:00" for the
        // start and "… 23:59" for the end. An empty field is sent as an empty string.
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idCobrador= "";
                idRecaudo = "";

                String fechaDesde="";
                String fechaHasta="";

                if(!Utilities.isTextViewEmpty(fechaDesdeInput)){
                    fechaDesde = fechaDesdeInput.getText().toString()+" 00:00";
                }
                if(!Utilities.isTextViewEmpty(fechaHastaInput)){
                    fechaHasta = fechaHastaInput.getText().toString() +" 23:59";
                }
                loadRecaudo(idCobrador, idRecaudo, fechaDesde,fechaHasta);
            }
        });

        // Arguments are read only after the service is created below, but both steps come before
        // the first request at the end of this method.
        Bundle datosAObtener = getArguments();

        // get api service object to make network requests
        if (sesion.isLocal()) {
            // without basic auth
            apiService = ServiceFactory.createService(RemoteApi.class);
        } else {
            // with basic auth
            apiService = ServiceFactory.createAuthenticatedService(RemoteApi.class,
                    sesion.getUser(),
                    sesion.getPassword(),
                    getActivity());
        }

        // Missing ids default to "0". The dates are prefilled with today only when both ids are
        // blank, or when no arguments were passed at all. When arguments carry non-blank ids the
        // fields stay empty, so the first request sends empty date bounds.
        if (datosAObtener != null) {
            // Recibe datos por medio de los argumentos
            idCobrador = datosAObtener.getString(Keys.creditRequestIdKey, "0");
            idRecaudo = datosAObtener.getString(Keys.customerPersonIdKey, "0");
            if(Utilities.isNullOrBlank(idRecaudo) && Utilities.isNullOrBlank(idCobrador)) {
                fechaHastaInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                fechaDesdeInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            }
        }else{
            fechaHastaInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            fechaDesdeInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        }

        // The tables are looked up before the request below, because the response callback writes
        // into them.
        tableRecaudo = fragmentoPrincipal.findViewById(R.id.content_container);
        tableConsolidado = fragmentoPrincipal.findViewById(R.id.content_container_consolidado);

        tableConsolidado.setRowHeaderWidth(0);

        String fechaDesde="";
        String fechaHasta="";

        if(!Utilities.isTextViewEmpty(fechaDesdeInput)){
            fechaDesde = fechaDesdeInput.getText().toString()+" 00:00";
        }
        if(!Utilities.isTextViewEmpty(fechaHastaInput)){
            fechaHasta = fechaHastaInput.getText().toString() +" 23:59";
        }
        // Initial load, built with the same day-widening rule as the search button.
        loadRecaudo(idCobrador, idRecaudo, fechaDesde,fechaHasta);
        return fragmentoPrincipal;
    }



    /**
     * The picker opens on the shared calendar's current value and writes the chosen day back as
     * yyyy/MM/dd. This matches the format used when onCreateView prefills today, so the search
     * code can append the time part in the same way.
     */
    private void showDatePicker(final EditText editText) {

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if(editText != null) {
                    editText.setText(sdf.format(calendar.getTime()));
                }
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Resets the total label to zero and clears rows before parsing, so a failed parse never
     * leaves rows from the previous request. It then adds one row per loan, holding its name and
     * formatted total, and sums those totals into the label. For example, loans of 3000 and 4500
     * give two rows and a label of 7500.
     */
    private void loadPrestamos(String requestResult){
        try {

            rows.clear();
            double total;
            total = 0;
            totalAbonosText.setText(Utilities.formatMoney(Double.valueOf(0.0)));
            try {
                ResponseParser responseParser = new ResponseParser(getContext(), null);
                prestamos = responseParser.parseRecaudosCobrador(requestResult);

                // An empty list means the range has no loans, and the label keeps the zero set
                // above.
                if(!prestamos.isEmpty()) { // si la lista esta vacia no hay prestamos

                    for (int i = 0; i < prestamos.size(); i++) {
                        total = total + prestamos.get(i).getTotal();
                        ClientRecord recaudo = new ClientRecord();
                        recaudo.setName(prestamos.get(i).getNombre());
                        recaudo.setOrigin(Utilities.formatMoney(prestamos.get(i).getTotal()));
                        rows.add(recaudo);
                    }
                    totalAbonosText.setText(Utilities.formatMoney(Double.valueOf(total)));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if(rows.isEmpty()) {
                emptyMessage.setText(getString(R.string.prestamos));
                emptyMessage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any IllegalStateException from the superclass resume is printed and suppressed instead of
     * being rethrown.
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
