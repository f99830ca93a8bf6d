/*
 * Shows a date-range report of cancellations as a four-column table. onCreateView wires both date
 * fields to a date picker and fills in a default range. It then builds the API client from the
 * session and calls fetchCancelaciones at once; the search button repeats that call with the
 * fields' current dates. fetchCancelaciones stores its inputs in static fields that every instance
 * shares and sends an asynchronous request. On a successful response, showCancelaciones refills
 * the shared cancelaciones list and setupTable then rebuilds the table adapter from it.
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
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.IdMontoTexto;
import com.velvavio.movil.table.DailyTableListener;
import com.velvavio.movil.table.ReportTableAdapter2;
import com.velvavio.movil.table.ReportTableData;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity reference is set in onAttach and must be in place before onCreateView, which uses
 * it for the session, the title and the activity-level views.
 */
public class CancelacionesFragment extends Fragment implements Serializable, Listeners.ProgressListener {


    TextView callView;
    SessionManager session;
    RemoteApi api;
    private Activity activity;
    /**
     * Log tag, taken from the runtime class name.
     */
    private String tag = this.getClass().getSimpleName();


    /**
     * Replaced with a new adapter on every setupTable call.
     */
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter dailyTableAdapter;
    private TableView dailyTable;


    private ReportTableData dailyData;
    /**
     * One calendar serves both date fields, so the picker opens on the date last picked in either
     * field, not on the date the tapped field shows.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Static, so the values are shared by all instances and outlive any one fragment;
     * fetchCancelaciones overwrites all four on each call.
     */
    public static String clientId, creditId, fromDate, toDate;
    /**
     * The same list instance is handed to ReportTableData and DailyTableListener, so
     * showCancelaciones clears and refills it in place, and setupTable has to run after that
     * refill.
     */
    private ArrayList<ClientRecord> cancelaciones = new ArrayList<>();


    TextView searchButton;
    CardView ratingCard;
    RecyclerView ratingRecycler;
    EditText fromDateField, toDateField;

    TextView emptyMessage;
    TextView shareButton;


    /**
     * Rebuilds the table data, adapter and listener from the current cancelaciones, then gives
     * each of the four columns a quarter of the screen width. For example, 1080 px gives 270 px
     * per column; with 1081 px, integer division still gives 270 each and 1 px is left over.
     */
    private void setupTable() {


        dailyData = new ReportTableData(activity, cancelaciones);
        dailyTableAdapter = new ReportTableAdapter2(activity, dailyData);

        dailyTable.setHasFixedWidth(false);
        dailyTable.setVerticalScrollBarEnabled(false);
        dailyTable.setAdapter(dailyTableAdapter);
        // A zero row-header width leaves the whole width to the four data columns.
        dailyTable.setRowHeaderWidth(0);
        dailyTable.setTableViewListener(new DailyTableListener(dailyTable, cancelaciones, this));
        dailyTableAdapter.setAllItems(dailyData.getColumnHeaders(), dailyData.getRowHeaders(), dailyData.getCells());

        // The width is measured from the default display, not from the fragment's container.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        dailyTable.setColumnWidth(0, width / 4);
        dailyTable.setColumnWidth(1, width / 4);
        dailyTable.setColumnWidth(2, width / 4);
        dailyTable.setColumnWidth(3, width / 4);
        dailyTable.requestLayout();
    }

    public CancelacionesFragment() {

    }

    /**
     * Stores the context only when it is an Activity; otherwise activity keeps its previous value.
     */
    private void attachActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Takes the credit, the client and the two bounds, where each bound is either "yyyy/MM/dd
     * HH:mm" or an empty string. Every query value is URL-encoded as UTF-8 before QueryBuilder
     * joins them. Only the user, password, company slug and the two dates go into the query; the
     * credit and client are kept only in the static fields.
     */
    private void fetchCancelaciones(String prestamo, String cliente, String desde, String hasta) {
        creditId = prestamo;
        clientId = cliente;
        fromDate = desde;
        toDate = hasta;

        try {
            // The progress indicator is shown before the request is built, so the outer catch can
            // hide it if encoding or building throws.
            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();

            params.put(Keys.userUserKey, java.net.URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, java.net.URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, java.net.URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.dateFromKey, java.net.URLEncoder.encode(fromDate, "UTF-8"));
            params.put(Keys.dateToKey, java.net.URLEncoder.encode(toDate, "UTF-8"));
            String query = QueryBuilder.build(params);
            Call<ResponseBody> call = api.cancelacion_dia(query, ServiceFactory.buildHeaders(activity));

            // enqueue returns at once; on Android, Retrofit delivers the callbacks on the main
            // thread, so the view updates inside onResponse are allowed there.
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
                        // A non-2xx response leaves the card and the previous table as they were
                        // and only hides the progress.
                        if (response.isSuccessful()) {
                            // string() reads and closes the body, so it can be read only once.
                            final String respuesta = response.body().string();
                            ratingCard.setVisibility(View.VISIBLE);
                            showCancelaciones(respuesta);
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
     * Opens on the shared calendar's date. On selection it writes the chosen day into that
     * calendar and puts it into the field as "yyyy/MM/dd". monthOfYear is zero-based, so index 2
     * is written as month 03.
     */
    private void showDatePicker(final EditText date_time_in) {
        DatePickerDialog datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // This matches the pattern used for the default range, so the search always
                // appends its times to the same date shape.
                SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if (date_time_in != null) {

                    date_time_in.setText(s.format(calendar.getTime()));
                }


            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    /**
     * Clears the list first, so a body that fails to parse leaves the table empty rather than
     * showing the old rows. Each parsed IdMontoTexto becomes a ClientRecord: the id as place, the
     * formatted amount as quota and the text as document. A parse exception is caught here, and
     * any rows added before it stay in the list.
     */
    private void showCancelaciones(String data) {
        try {
            cancelaciones.clear();

            try {
                JSONObject jo = new JSONObject(data.trim());

                List<IdMontoTexto> records = new ResponseParser(activity, null).parseCancelacionesDia(data.trim());
                if (!records.isEmpty()) {

                    if (records.size() > 0) {

                        for (IdMontoTexto row : records) {


                            ClientRecord cr = new ClientRecord();

                            cr.setPlace(String.valueOf(row.getId()));
                            // The amount is stored already formatted as money text, so the table
                            // never sees the raw number.
                            cr.setQuota(Utilities.formatMoney(row.getMonto()));
                            cr.setDocument(row.getTexto());
                            row.getMonto();
                            cancelaciones.add(cr);

                        }

                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cancelaciones.isEmpty()) {
                emptyMessage.setText(getString(R.string.prestamos));
                emptyMessage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCallAction(int position) {

    }

    /**
     * Both attach overloads call attachActivity; when the Context overload's super forwards to
     * this one, the same activity is simply assigned twice.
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


    /**
     * Swaps the given fragment into frameContainer with slide animations and pushes it onto the
     * back stack under the tag, so Back returns here. If commit throws, for example after the
     * state has been saved, the exception is printed and no swap happens.
     */
    public void replaceFragment(Fragment fragment, String tag) {

        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // In order: enter, exit, pop-enter and pop-exit animations.
            transaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
            transaction.replace(R.id.frameContainer, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the session comes first because the colours and the API client read it;
     * api and dailyTable are assigned before the first fetch, since the response callback uses
     * both.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_abono_cliente_dia, container, false);
        session = new SessionManager(activity);

        activity.setTitle(getString(R.string.cancelaciones_dia));
        fromDateField = inflatedView.findViewById(R.id.textFechaDesde);
        toDateField = inflatedView.findViewById(R.id.textFechaHasta);

        // Returning false lets the EditText keep handling the touch; the picker opens only on
        // ACTION_DOWN, so once per press.
        fromDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fromDateField);

                }
                return false;
            }
        });
        toDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(toDateField);

                }
                return false;
            }
        });


        // The call view belongs to the activity layout, not this fragment's, and may be absent,
        // hence the null check.
        callView = activity.findViewById(R.id.call);
        if (callView != null)
            callView.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        TextView nombre = inflatedView.findViewById(R.id.nombre_cliente);
        TextView capital = inflatedView.findViewById(R.id.capital);
        TextView identificacion = inflatedView.findViewById(R.id.idprestamo);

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


        // Clears the static IDs and turns the fields into a whole-day range: field text D is sent
        // as "D 00:00" and "D 23:59". An empty field is sent as an empty string instead of a time
        // on its own.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientId = "";
                creditId = "";
                fetchCancelaciones(creditId, clientId, !Utilities.isTextViewEmpty(fromDateField) ? fromDateField.getText().toString() + " 00:00" : "", !Utilities.isTextViewEmpty(toDateField) ? toDateField.getText().toString() + " 23:59" : "");
            }


        });

        // Only resets the static IDs.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientId = "";
                creditId = "";
            }
        });

        // A local session uses the plain service; otherwise the client is authenticated against
        // the session's base URL with its password.
        api = session.isLocal() ? ServiceFactory.createService(RemoteApi.class) :
                ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getBaseUrl(), session.getPassword(), activity);

        Bundle args = this.getArguments();


        // default range: the last 30 days
        if (args == null) {
            toDateField.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            fromDateField.setText(Utilities.formatDate(Utilities.addDays(new Date(), -30), "yyyy/MM/dd"));
        } else {
            // A missing key yields "0", which is not blank, so the default range is filled in only
            // when there are no arguments or both IDs are stored blank; otherwise the fields keep
            // whatever the layout gives them.
            creditId = args.getString(Keys.creditRequestIdKey, "0");
            clientId = args.getString(Keys.customerPersonIdKey, "0");
            if (Utilities.isNullOrBlank(clientId) && Utilities.isNullOrBlank(creditId)) {
                toDateField.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                fromDateField.setText(Utilities.formatDate(Utilities.addDays(new Date(), -30), "yyyy/MM/dd"));
            }
        }

        TableView tableView = inflatedView.findViewById(R.id.content_container);
        tableView.setRowHeaderWidth(0);
        dailyTable = tableView;

        // The first load runs immediately with whatever dates the fields hold at this point.
        fetchCancelaciones(creditId, clientId, !Utilities.isTextViewEmpty(fromDateField) ? fromDateField.getText().toString() + " 00:00" : "", !Utilities.isTextViewEmpty(toDateField) ? toDateField.getText().toString() + " 23:59" : "");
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
