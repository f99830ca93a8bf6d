/*
 * Shows a profit report for a date range. On creation it fills both date fields with today unless
 * arguments carry ids, then requests the report; the search button repeats the request with the
 * fields' current dates. loadReport URL-encodes the session credentials, company, route and range
 * into a query and sends it asynchronously, then passes a successful JSON body to loadItems.
 * loadItems turns each parsed installment into a ClientRecord row and sums interest into the total
 * label. setupItemTable fills the two-column item table and derives the one-row totals list that
 * setupTotalTable renders. The progress indicator is shown before the request and hidden on every
 * response and failure path.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.pago.Cuota;
import com.velvavio.movil.table.IconProvider2;
import com.velvavio.movil.table.TableAdapter5;
import com.velvavio.movil.table.TableListener3;
import com.velvavio.movil.table.TotalTableAdapter;
import com.velvavio.movil.table.TotalTableModel;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GananciaFragment extends Fragment implements Serializable, Listeners.ProgressListener{

    TextView callLabel,clientesLabel ;TextView buscarButton;
    TextView totalAbonos;
    private Activity activity;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter itemAdapter;
    private TableView itemTable;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter totalAdapter;
    private TableView totalTable;
    @Nullable
    private IconProvider2 itemData;
    private TotalTableModel totalData;
    /**
     * Used as the log tag and passed to the network check in loadReport.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Shared by both date pickers, so each picker opens at the most recent date picked in either
     * field, not at that field's own value.
     */
    private Calendar calendar = Calendar.getInstance();
    EditText fechaDesde,fechaHasta;
    /**
     * Report rows; loadItems clears and refills this on every report, and the table listener
     * receives the same list.
     */
    private ArrayList<ClientRecord> items = new ArrayList<ClientRecord>();
    /**
     * Replaced by a fresh one-row summary list each time setupItemTable runs.
     */
    private ArrayList<ClientRecord> totals = new ArrayList<ClientRecord>();
    SessionManager session;

    /**
     * Static, so the value is shared by every instance of this fragment. Arguments set both ids on
     * creation, and the search button blanks them before each search.
     */
    static public String clienteId;
    static public String prestamoId;

    /**
     * Read from the session in onCreateView and sent as the "rtaId" query parameter.
     */
    String rutaId;
    RemoteApi apiService;
    CardView ratingCard;

    @Override
    public void onCallAction(int clientId) {
    }

    /**
     * Both attach overloads delegate to setActivity, so the activity is captured whichever one the
     * framework calls.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        setActivity(activity);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setActivity(context);
    }

    /**
     * Set activity
     * @param activity
     */
    private void setActivity(@NonNull Context activity){
        Log.i(this.tag, "-onAttach------------> ");
        // Only an Activity context is kept; otherwise the field keeps its earlier value.
        // onCreateView needs this field to be non-null.
        if (activity instanceof Activity){
            this.activity=(Activity) activity;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_ganancia, container, false);
        session=new SessionManager(this.activity);

        new InstallmentDao(getContext());

        activity.setTitle(getString(R.string.mis_ganancias));
        fechaDesde = layout.findViewById(R.id.textFechaDesde);
        fechaHasta = layout.findViewById(R.id.textFechaHasta);

        fechaDesde.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Opens the picker on press only. Returning false leaves the event to the field's
                // own handling.
                if ( event.getAction() == MotionEvent.ACTION_DOWN ){
                    showDatePicker(fechaDesde);
                }
                return false;
            }
        });

        fechaHasta.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ( event.getAction() == MotionEvent.ACTION_DOWN ){
                    showDatePicker(fechaHasta);
                }
                return false;
            }
        });

        // Looked up in the host activity's view tree rather than this layout, and it may be absent
        // there, hence the null check.
        callLabel = activity.findViewById(R.id.call);
        if (callLabel != null) {
            // Color.parseColor throws on a string it cannot parse, so the session must hold a
            // valid colour string.
            int cloCallBackground = Color.parseColor(session.getPrimaryColor());
            callLabel.setBackgroundColor(cloCallBackground);
        }

        TextView objetoCliente = layout.findViewById(R.id.nombre_cliente);
        TextView objetoValor = layout.findViewById(R.id.capital);
        TextView objetoReferencia = layout.findViewById(R.id.idprestamo);

        totalAbonos = layout.findViewById(R.id.totalAbonos);
        TextView valor = layout.findViewById(R.id.fecha);
        TextView objetoAbono = layout.findViewById(R.id.prestamo);

        TextView objetoAplicado = layout.findViewById(R.id.modificar);

        clientesLabel = layout.findViewById(R.id.lblClientes);
        clientesLabel.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        buscarButton = layout.findViewById(R.id.btnBuscar);

        int cloPrimary = Color.parseColor(session.getPrimaryColor());
        int cloSecondary = Color.parseColor(session.getSecondaryColor());

        buscarButton.setBackground(Utilities.createButtonDrawable(cloPrimary, cloSecondary));

        TextView objetoDesembolso = layout.findViewById(R.id.report);
        TextView objetoAprobado = layout.findViewById(R.id.verified);

        TextView objetoReferenciaCliente = layout.findViewById(R.id.text_viewName);
        HtmlTextView objetoHtml = layout.findViewById(R.id.html_text);
        TextView objetoTitulo = layout.findViewById(R.id.text_view_title);

        ratingCard = layout.findViewById(R.id.card_viewRating);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.activity);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        buscarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clienteId = "";
                prestamoId = "";

                // The suffixes make the range span whole days, from " 00:00" on the first day to "
                // 23:59" on the last. An empty field sends an empty string with no suffix.
                String dateFrom = Utilities.isTextViewEmpty(fechaDesde) ? "" : fechaDesde.getText().toString() + " 00:00";
                String dateTo = Utilities.isTextViewEmpty(fechaHasta) ? "" :fechaHasta.getText().toString() + " 23:59";

                loadReport(dateFrom,dateTo);
            }
        });

        this.rutaId = session.getString(Keys.routeIdKey);

        // Local sessions get a plain service. Other sessions get a service authenticated with the
        // stored user and password.
        this.apiService = session.isLocal() ?
                ServiceFactory.createService(RemoteApi.class)
                : ServiceFactory.createAuthenticatedService(
                RemoteApi.class,
                session.getUser(),
                session.getPassword(), activity
        );

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys default to "0". When isEmptyOrZero holds for both ids, the range
            // defaults to today. Otherwise the fields stay empty and the first request carries
            // empty dates.
            this.clienteId = args.getString(Keys.creditRequestIdKey, "0");
            this.prestamoId = args.getString(Keys.customerPersonIdKey, "0");
            if ( Utilities.isEmptyOrZero(this.prestamoId)  && Utilities.isEmptyOrZero(this.clienteId)){
                this.fechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                this.fechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            }
        }else {
            // Without arguments both fields are prefilled with today in yyyy/MM/dd form, so the
            // first report covers today only.
            this.fechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            this.fechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        }

        this.itemTable = layout.findViewById(R.id.content_container);
        this.totalTable = layout.findViewById(R.id.content_container_total);

        // The initial load builds the same whole-day range as the search button.
        String dateFrom = Utilities.isTextViewEmpty(fechaDesde) ? "" : fechaDesde.getText().toString() + " 00:00";
        String dateTo = Utilities.isTextViewEmpty(fechaHasta) ? "" :fechaHasta.getText().toString() + " 23:59";
        loadReport(dateFrom, dateTo);

        return layout;
    }

    @Override
    public void onResume() {
        // An IllegalStateException from the superclass is printed instead of propagated.
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a date picker and writes the selected date into the given field
     */
    private void showDatePicker(final EditText fecha) {
        // Stores the pick in the shared calendar, then writes it formatted into the field that
        // opened the picker.
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker param1DatePicker, int param1Int1, int param1Int2, int param1Int3) {
                // The field numbers are Calendar.YEAR, MONTH and DAY_OF_MONTH. The picker's month
                // is zero-based like Calendar's, so it is stored without adjustment.
                calendar.set(1, param1Int1);
                calendar.set(2, param1Int2);
                calendar.set(5, param1Int3);
                // Uses the same yyyy/MM/dd pattern as the prefilled dates, so the time suffixes
                // appended before loadReport fit both.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if (fecha != null)
                    fecha.setText(simpleDateFormat.format(calendar.getTime()));
            }
        };

        (new DatePickerDialog(
                getContext(),
                mDateSetListener,
                calendar.get(1),
                calendar.get(2),
                calendar.get(5)
        )).show();
    }

    /**
     * Loads the profit report for the given date range
     */
    private void loadReport(String dateFrom,String dateTo) {
            try {

            // Without a network the method hides any progress indicator, shows a toast and returns
            // before building the request.
            if (!SessionManager.isNetworkAvailable(this.activity, tag)) {
                SessionManager.hideProgress();
                Toast.makeText(this.activity, getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
                return;
            }

            Map<String, String> params = new HashMap<>();
                // Each value is URL-encoded as UTF-8 before QueryBuilder joins them. An exception
                // here, for example a null session value, lands in the outer catch and no request
                // is sent.
                params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
                params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
                params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
                params.put(Keys.dateFromKey, URLEncoder.encode(dateFrom, "UTF-8"));
                params.put(Keys.dateToKey, URLEncoder.encode(dateTo, "UTF-8"));

                params.put("rtaId", URLEncoder.encode(rutaId, "UTF-8"));

            String fetchUrl = QueryBuilder.build(params);
            // Shown just before the asynchronous call; each callback path below hides it again.
            SessionManager.showProgress(this.activity);
            apiService.ganancia(
                    fetchUrl,
                    ServiceFactory.buildHeaders(this.activity)
            ).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Timeouts show the session's "internetMessage" text. A SocketTimeoutException
                    // or NullPointerException also shows it in the next check.
                    if (t instanceof TimeoutException){
                        Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                        SessionManager.hideProgress();

                    }

                    if (t instanceof SocketTimeoutException || t instanceof NullPointerException ){
                        Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                        SessionManager.hideProgress();
                    }

                    // This branch and its else only log. Both hide the progress indicator, so it
                    // is cleared whatever the error type.
                    if (t instanceof NullPointerException || t instanceof UnknownError || t instanceof NumberFormatException) {
                        Log.d("info MenuSearch ", "NullPointert Exception" + t.getLocalizedMessage());
                        SessionManager.hideProgress();
                    }else {
                        SessionManager.hideProgress();
                        Log.d("info MenuSearch err", String.valueOf(t));
                        Log.d("info MenuSearch err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body is read once as a string. Parsing it as a JSONObject
                            // rejects non-JSON before loadItems: a JSONException skips loading and
                            // shows the error toast.
                            String messageDebug = response.body().string();
                            new JSONObject(messageDebug);
                            loadItems(messageDebug);
                        }
                        // A non-successful status skips loading without any message, but still
                        // hides the progress indicator.
                        SessionManager.hideProgress();
                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                        Toast.makeText(
                                activity,
                                getString(R.string.error_procesando_registro) + " +570000000000 ",
                                Toast.LENGTH_LONG
                        ).show();
                    } catch (IOException e) {
                        Toast.makeText(
                                activity,
                                getString(R.string.error_procesando_registro) + " +570000000000 ",
                                Toast.LENGTH_LONG
                        ).show();
                        SessionManager.hideProgress();
                        e.printStackTrace();

                    }
                    // Runs after either catch as well, so hiding is reached on every response
                    // path.
                    SessionManager.hideProgress();
                }
            });

        } catch (Exception ex) {
            // Any exception while building the request is printed only: no request is sent and no
            // toast appears.
            ex.printStackTrace();
        }
    }

    /**
     * Loads the report items from the response
     * @param jSONObj
     */
    void loadItems(String jSONObj){
        // Clearing first keeps rows from an earlier report out of the new one.
        this.items.clear();
        // Sums each installment's interest. For example, interests 10.5 and 4.5 give 15.0, which
        // is formatted into the total label.
        Double totalValue = 0.00;

        // The label is reset to zero first, so a parse failure leaves zero shown rather than the
        // previous total.
        this.totalAbonos.setText(Utilities.formatMoney(Double.valueOf(0.0)));
        try {
            ResponseParser parser = new ResponseParser(this.activity,null);
            List<Cuota> list = parser.parseGanancias(jSONObj);
            // Tests the raw input string; parsing has already run above, so an exception there
            // skips this block entirely.
            if (!jSONObj.isEmpty() ){
                for ( Cuota abono : list){
                    ClientRecord clientRecord = new ClientRecord();
                    totalValue = totalValue + abono.getInteres();

                    // Fields carry report columns: identifier gets the installment number, name
                    // the state, quota the interest and photo the balance. setupItemTable parses
                    // quota and photo back as doubles.
                    clientRecord.setIdentifier(String.valueOf(abono.getNumero()));
                    clientRecord.setName(abono.getEstado());
                    clientRecord.setQuota(String.valueOf(abono.getInteres()));
                    clientRecord.setPhoto(String.valueOf(abono.getSaldo()));

                    this.items.add(clientRecord);
                }
                this.totalAbonos.setText(Utilities.formatMoney(totalValue));
                // The rating card becomes visible only once rows have been loaded.
                this.ratingCard.setVisibility(View.VISIBLE);

                // setupTotalTable first renders whatever totals list is current. setupItemTable
                // then rebuilds totals from these rows and renders the totals table again, so the
                // final totals match the new items.
                setupTotalTable();
                setupItemTable();
            }

        }catch (Exception en){
            en.printStackTrace();
        }


    }

    /**
     * Setup Item Table
     */
    private void setupItemTable() {
        // Model and adapter are rebuilt from the current items on every call. TableListener3
        // receives the same list and this fragment.
        itemData = new IconProvider2(getContext(), items);
        itemAdapter = new TableAdapter5(getContext(), itemData);
        itemTable.setVerticalScrollBarEnabled(false);
        itemTable.setAdapter(itemAdapter);

        itemTable.setTableViewListener(new TableListener3(itemTable, items, this));
        itemTable.setRowHeaderWidth(0);
        itemAdapter.setAllItems(itemData.getColumnHeaders(), itemData.getRowHeaders(), itemData.getCells());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Splits the screen width between the two columns; for example, 1080 pixels gives 540
        // each.
        int width = displayMetrics.widthPixels;
        itemTable.setColumnWidth(0, width / 2);
        itemTable.setColumnWidth(1, width / 2);

        itemTable.requestLayout();

        // Builds one summary row: quota sums interest, photo sums balance and name holds the row
        // count. For example, three rows with interests 10, 5, 5 and balances 100, 50, 50 give
        // quota "20.0", photo "200.0" and name "3". parseDouble accepts these values because
        // loadItems wrote them with String.valueOf of doubles.
        this.totals = new ArrayList<ClientRecord>();
        Double abono=0.00;
        Double monto=0.00;
        for (int i=0; i < this.items.size(); i++){

            abono +=  Double.parseDouble(this.items.get(i).getPhoto()) ;
            monto +=  Double.parseDouble(this.items.get(i).getQuota());
        }

        ClientRecord clientRecordTot = new ClientRecord();
        clientRecordTot.setQuota(monto.toString());
        clientRecordTot.setPhoto(abono.toString());
        clientRecordTot.setIdentifier("1");
        clientRecordTot.setName("" + this.items.size());

        this.totals.add(clientRecordTot);

        setupTotalTable();
    }

    /**
     * Setup totals table
     */
    private void setupTotalTable() {
        // Model and adapter are rebuilt from the current totals list on each call.
        totalData = new TotalTableModel(getContext(), totals);
        totalAdapter = new TotalTableAdapter(getContext(), totalData);
        totalTable.setHasFixedWidth(false);
        totalTable.setVerticalScrollBarEnabled(false);
        totalTable.setAdapter(totalAdapter);

        // Disable default row header
        totalTable.setRowHeaderWidth(0);

        totalAdapter.setAllItems(totalData.getColumnHeaders(), totalData.getRowHeaders(), totalData.getCells());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The single totals column takes the full screen width.
        totalTable.setColumnWidth(0, width);

        totalTable.requestLayout();

    }
}
