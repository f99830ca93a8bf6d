/*
 * Shows money totals for a chosen date range as a table, fetched from a remote service.
 * onCreateView links the two date fields to a shared date picker and builds the API service, plain
 * in local mode and authenticated otherwise. It then fills the range with the last 365 days up to
 * today and loads at once; the search button reloads using whatever the fields hold. loadReport
 * sends the session credentials, company slug and range as an encoded query, turns the returned
 * JSON array into ClientRecord rows of formatted money, and refreshTable rebuilds the table from
 * them. The activity saved in onAttach is used throughout, so attachment must come before view
 * creation, which the fragment lifecycle ensures.
 */
package com.velvavio.movil.caja;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.table.CajaTableAdapter;
import com.velvavio.movil.table.CajaTableModel;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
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
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment showing the cash report for a date range.
 */
public class CajaFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    /**
     * Log tag, taken from the runtime class name.
     */
    private String tag = this.getClass().getSimpleName();

    /**
     * Last requested range, with the time suffix included (for example "yyyy/MM/dd 00:00"). These
     * are static, so every instance shares them, and each loadReport call overwrites them.
     */
    public static String startDate;
    public static String endDate;

    SessionManager preferences;
    RemoteApi apiService;

    TextView callBanner;

    EditText startDateField;
    EditText endDateField;

    private Activity activity;

    private Calendar calendar = Calendar.getInstance();

    /**
     * Cleared at the start of each load and filled by the response callback; refreshTable hands
     * this same list to a new CajaTableModel.
     */
    private ArrayList<ClientRecord> reportRows = new ArrayList<ClientRecord>();

    private TableView tableView;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    private CajaTableModel tableModel;

    /**
     * The search button.
     */
    TextView searchButton;

    /**
     * ProgressListener callback; this screen takes no action on it.
     */
    @Override
    public void onCallAction(int position) {
    }

    /**
     * Both onAttach overloads lead into attachActivity, so the activity field is set whichever one
     * the framework calls.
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

    // This method is called when the fragment is attached to an activity. It passes activity context.
    private void attachActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");

        // Only an Activity context is stored; any other context leaves the field unchanged.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_caja, container, false);

        // Built from the activity captured in onAttach, so that field must already be set here.
        preferences = new SessionManager(activity);
        startDateField = rootView.findViewById(R.id.textFechaDesde);
        endDateField = rootView.findViewById(R.id.textFechaHasta);

        // Opens the picker on ACTION_DOWN and returns false, so the event still reaches the
        // EditText's own touch handling.
        startDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(startDateField);
                }
                return false;
            }
        });
        endDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(endDateField);
                }
                return false;
            }
        });

        // Looked up in the host activity's layout, not in this fragment's view; it is tinted only
        // when present. Color.parseColor throws IllegalArgumentException if the stored color
        // string can't be parsed.
        callBanner = getActivity().findViewById(R.id.call);

        if (callBanner != null) {
            callBanner.setBackgroundColor(Color.parseColor(preferences.getPrimaryColor()));
        }

        TextView nombreCliente = rootView.findViewById(R.id.nombre_cliente);
        TextView capital = rootView.findViewById(R.id.capital);
        TextView idPrestamo = rootView.findViewById(R.id.idprestamo);
        TextView totalAbonos = rootView.findViewById(R.id.totalAbonos);
        TextView fecha = rootView.findViewById(R.id.fecha);
        TextView prestamo = rootView.findViewById(R.id.prestamo);
        TextView modificar = rootView.findViewById(R.id.modificar);
        searchButton = rootView.findViewById(R.id.btnBuscar);
        TextView report = rootView.findViewById(R.id.report);
        TextView verified = rootView.findViewById(R.id.verified);
        TextView textViewName = rootView.findViewById(R.id.text_viewName);
        HtmlTextView htmlText = rootView.findViewById(R.id.html_text);
        TextView textViewTitle = rootView.findViewById(R.id.text_view_title);

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity());
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.VERTICAL);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String paramStartDate;
                String paramEndDate;

                // The suffixes widen the range to whole days: the start becomes "yyyy/MM/dd 00:00"
                // and the end "yyyy/MM/dd 23:59". An empty field is sent as an empty string.
                paramStartDate = (!Utilities.isTextViewEmpty(startDateField)) ? startDateField.getText().toString() + " 00:00" : "";
                paramEndDate = (!Utilities.isTextViewEmpty(endDateField)) ? endDateField.getText().toString() + " 23:59" : "";

                loadReport(paramStartDate, paramEndDate);
            }
        });

        // init the API service
        if (preferences.isLocal()) {
            apiService = ServiceFactory.createService(RemoteApi.class);
        } else {
            apiService = ServiceFactory.createAuthenticatedService(RemoteApi.class, preferences.getUser(), preferences.getPassword(), getActivity());
        }

        // Default range runs from 365 days ago to today, in the same yyyy/MM/dd format the picker
        // writes, so the suffix logic applies unchanged.
        endDateField.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        startDateField.setText(Utilities.formatDate(Utilities.addDays(new Date(), -365), "yyyy/MM/dd"));

        // Assigned before the first load so that refreshTable has a table to fill when the
        // response arrives.
        tableView = rootView.findViewById(R.id.content_container);

        String paramStartDate;
        String paramEndDate;

        // Same range construction as the search button, applied to the default dates.
        paramStartDate = (!Utilities.isTextViewEmpty(startDateField)) ? startDateField.getText().toString() + " 00:00" : "";
        paramEndDate = (!Utilities.isTextViewEmpty(endDateField)) ? endDateField.getText().toString() + " 23:59" : "";

        loadReport(paramStartDate, paramEndDate);

        return rootView;
    }

    @Override
    public void onResume() {
        // An IllegalStateException from the superclass is printed and swallowed, so resuming
        // carries on.
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every picker writes into the one calendar field, so a new dialog opens on the last date
     * picked in either field, not on the date shown in the field being edited.
     */
    private void showDatePicker(final EditText dateField) {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date parts are changed; the calendar's time of day stays as it was.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // This matches the format used for the defaults, so the " 00:00" and " 23:59"
                // suffixes yield consistent strings.
                String myFormat = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

                if (dateField != null) {
                    dateField.setText(sdf.format(calendar.getTime()));
                }
            }
        };

        // The dialog starts on the shared calendar's current date and needs the attached activity
        // as its context.
        new DatePickerDialog(activity, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    /**
     * Runs asynchronously. It returns right after queuing the request, and the rows appear later
     * through refreshTable in the callback.
     */
    private void loadReport(final String startDate, final String endDate) {
        // Only the static fields are updated before the request is sent; the request itself reads
        // its dates from the parameters.
        CajaFragment.startDate = startDate;
        CajaFragment.endDate = endDate;

        // Download the latest velvavio records:

        // Clear all existing records
        reportRows.clear();

        try {
            // Shown here. The failure, success, error and setup-error paths each call
            // hideProgress.
            SessionManager.showProgress(activity);

            Map<String, String> params = new HashMap<>();
            // Each value is URL-encoded as UTF-8 before QueryBuilder joins the map. The checked
            // UnsupportedEncodingException falls through to the outer catch.
            params.put(Keys.userUserKey, URLEncoder.encode(preferences.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(preferences.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(preferences.getCompanySlug(), "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(CajaFragment.startDate, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(endDate, "UTF-8"));

            String queryString = QueryBuilder.build(params);

            // Fetch velvavio records
            Call<ResponseBody> req = apiService.utilidad(queryString, ServiceFactory.buildHeaders(activity));
            // Retrofit runs the call in the background and delivers onFailure or onResponse later.
            req.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // log error to the console
                    SessionManager.hideProgress();
                    // On a transport failure the table is not refreshed, so whatever it last
                    // showed stays on screen.
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A non-2xx status skips parsing but still reaches refreshTable, which
                        // then draws the list already cleared at the start.
                        if (response.isSuccessful()) {

                            JSONObject jsonRESULTS = null;
                            JSONArray jsonMAIN = null;

                            // A missing "utlidad" key or malformed JSON throws here, which sends
                            // control to the catch below.
                            String httpResponse = response.body().string();
                            jsonRESULTS = new JSONObject(httpResponse);
                            jsonMAIN = jsonRESULTS.getJSONArray("utlidad");

                            if (jsonMAIN.length() > 0) {

                                for (int i = 0; i < jsonMAIN.length(); i++) {
                                    JSONObject jsonObjectAd = jsonMAIN.getJSONObject(i);
                                    ClientRecord reportRow = new ClientRecord();

                                    // Five numeric fields are formatted as money strings and
                                    // stored through ClientRecord setters. getDouble throws on a
                                    // missing or non-numeric value; the catch then clears every
                                    // row, so one bad entry empties the whole table.
                                    reportRow.setOrigin(Utilities.formatMoney(jsonObjectAd.getDouble("recaudo")));
                                    reportRow.setPhoto(Utilities.formatMoney(jsonObjectAd.getDouble("capital")));
                                    reportRow.setLastName(Utilities.formatMoney(jsonObjectAd.getDouble("interes")));
                                    reportRow.setNotes(Utilities.formatMoney(jsonObjectAd.getDouble("gastado")));
                                    reportRow.setEndDate(Utilities.formatMoney(jsonObjectAd.getDouble("base")));

                                    CajaFragment.this.reportRows.add(reportRow);
                                }
                            }
                        }

                        // Refresh the table
                        refreshTable();
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        // On any parse error the list is emptied, an empty table is drawn and a
                        // short error toast is shown.
                        SessionManager.hideProgress();
                        e.printStackTrace();
                        CajaFragment.this.reportRows.clear();
                        refreshTable();
                        Toast.makeText(activity, "Error al cargar los datos", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both the try and catch paths, so hideProgress is always reached
                    // once a response arrives.
                    SessionManager.hideProgress();
                }
            });


        } catch (Exception express) {
            // Catches failures before the call is queued, such as encoding errors; no callback
            // runs in that case.
            express.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    private void refreshTable() {
        // A new model and adapter are built on every refresh, not updated in place, and both take
        // the current reportRows list.
        this.tableModel = new CajaTableModel(activity, this.reportRows);
        this.tableAdapter = new CajaTableAdapter(activity, this.tableModel);

        this.tableView.setHasFixedWidth(false);
        this.tableView.setVerticalScrollBarEnabled(false);
        this.tableView.setAdapter(this.tableAdapter);
        // Column headers, row headers and cells all come from the same model, so their sizes stay
        // consistent.
        this.tableAdapter.setAllItems(tableModel.getColumnHeaders(), tableModel.getRowHeaders(), tableModel.getCells());
    }
}
