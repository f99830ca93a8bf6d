/*
 * Drives a cash report screen: two pairs of date inputs, a bar chart and four tables (cash
 * figures, new and renewed client counts, payment origins, a per-day or per-week summary), plus
 * buttons that lock or unlock users, share a PDF report or open other screens. onCreateView wires
 * the views, builds the Retrofit service, fills default dates, draws empty tables and a zero
 * chart, then requests the cash data and sets up the filter spinner, whose selection loads the
 * summary. Each request sends the session user, password and company slug plus the dates as a
 * query string, shows a progress dialog, and rebuilds tables or the chart from the JSON answer.
 * The responses share cajaList, resumenList, the client counters and the static startDate/endDate.
 * A share request yields a file URL that PdfDownloadTask saves under a REPORTES folder and hands
 * on for sharing.
 */
package com.velvavio.movil.caja;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrencoskun.tableview.TableView;
import com.github.mikephil.charting.charts.BarChart;
import com.velvavio.movil.R;
import com.velvavio.movil.reportes.Resumen;
import com.velvavio.movil.ui.base.RegisterBaseFragment;
import com.velvavio.movil.expense.ExpenseDetailFragment;
import com.velvavio.movil.recaudo.ClienteNuevosFragment;
import com.velvavio.movil.recaudo.RenewedClientsFragment;
import com.velvavio.movil.recaudo.LoanDetailFragment2;
import com.velvavio.movil.recaudo.RecaudoClienteFragment;
import com.velvavio.movil.table.CajaTableAdapter;
import com.velvavio.movil.table.CajaTableModel;
import com.velvavio.movil.table.ClientesNuevosTableAdapter;
import com.velvavio.movil.table.ClientesNuevosTableListener;
import com.velvavio.movil.table.ClientesNuevosTableModel;
import com.velvavio.movil.table.DailyRecordTableAdapter;
import com.velvavio.movil.table.DailyRecordTableData;
import com.velvavio.movil.table.FormaPagoTableAdapter;
import com.velvavio.movil.table.FormaPagoTableListener;
import com.velvavio.movil.table.FormaPagoTableModel;
import com.velvavio.movil.utilidad.FileDownloader;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.utilidad.model.KeyValuePair;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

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

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passed as `this` to Listeners and to the client and payment-origin table listeners; its progress
 * callback is ignored.
 */
public class GraficoFragment extends Fragment implements Serializable, Listeners.ProgressListener {
    /**
     * The cash date range, as yyyy/MM/dd text; read by the search, share and navigation methods,
     * which add times of day before sending.
     */
    EditText fechaDesdeInput;
    EditText fechaHastaInput;
    /**
     * The summary date range; onCreateView sets it to the last 30 days up to today, while the cash
     * range starts as today only.
     */
    EditText fechaDesdeResumenInput;
    EditText fechaHastaResumenInput;
    TextView abonoClientesButton;
    TextView prestamosButton;
    TextView compartirButton;
    private Spinner filterSpinner;
    TextView buscarButton;
    TextView nuevaBaseButton;
    TextView gastoButton;
    /**
     * Counts from the last successful cash response, read as 0 when the JSON field is null or
     * missing; setupClientesTable shows them, so they keep their old values if a later response is
     * not successful.
     */
    int newClients = 0;
    int renewedClients = 0;
    TextView desbloquearButton;
    TextView bloquearButton;
    TextView clientesNuevosButton;
    SessionManager session;
    TextView callView;
    Listeners permissionHelper;
    RemoteApi apiService;
    /**
     * Static, so every instance shares them; loadSummary, loadCajaData and shareReport each
     * overwrite both with the range they were given, and the last call wins.
     */
    public static String startDate;
    public static String endDate;
    /**
     * Key of the selected spinner option, "1" for day or "2" for week; set to "2" in onCreateView
     * before the spinner can fire, because loadSummary encodes it and would throw on null.
     */
    private String filterValue;
    protected BarChart barChart;

    private String tag = getClass().getSimpleName();
    /**
     * One Calendar for all four date pickers, so each dialog opens on the date last picked in any
     * of them.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Host activity stored in onAttach; dialogs, toasts, display metrics and the download task use
     * it.
     */
    private Activity activity;
    /**
     * Rows of the cash table; filled by loadCajaData and cleared at the start of loadCajaData,
     * shareReport and parseClientes.
     */
    private ArrayList<ClientRecord> cajaList = new ArrayList<>();


    private TableView cajaTable;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter cajaAdapter;
    private CajaTableModel cajaModel;

    private DailyRecordTableData resumenModel;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter resumenAdapter;
    private TableView resumenTable;
    /**
     * Replaced as a whole by parseClientes; an empty list on a parse error gives an empty summary
     * table.
     */
    private List<Resumen> resumenList = new ArrayList<>();

    private TableView clientesTable;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter clientesAdapter;
    private ClientesNuevosTableModel clientesModel;

    private TableView formaPagoTable;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter formaPagoAdapter;
    private FormaPagoTableModel formaPagoModel;

    protected Typeface typeface;


    /**
     * Opens a date dialog set to the shared calendar's date and writes the chosen day into the
     * given field as yyyy/MM/dd, zero-padded.
     */
    private void showDatePicker(final EditText s) {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Writing the pick into the shared calendar makes it the start date of the next
                // dialog; DatePicker gives a zero-based month, which Calendar.MONTH also expects.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                if (s != null) {
                    s.setText(sdf.format(calendar.getTime()));
                }
            }
        };

        // The listener only writes text; no request runs until the user taps search or changes the
        // spinner.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, date,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Asks the server to lock ("true") or unlock ("false") users; the buttons pass those two
     * literal strings. The progress dialog is shown first and hidden on each path: success, parse
     * error, network failure or an encoding error before the call.
     */
    private void sendBlockRequest(String lock) {
        try {
            Map<String, String> params;
            // Shown before the parameters are built so a null session value, which makes
            // URLEncoder throw, reaches the outer catch that hides the dialog again.
            SessionManager.showProgress(getActivity());
            params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put("bloquear", URLEncoder.encode(lock, "UTF-8"));

            String query = QueryBuilder.build(params);
            Call<ResponseBody> call = apiService.bloquear_usuarios(query, ServiceFactory.buildHeaders(getActivity()));
            call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                      Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {
                                    String jsonResponse = response.body()
                                            .string();
                                    // Parsing first makes a non-JSON body jump to the catch before
                                    // the flag is checked.
                                    JSONObject jsonObject = new JSONObject(
                                            jsonResponse);
                                    Log.i(tag, jsonResponse);

                                    // The success toast appears only when parseFlagTwo returns
                                    // false; a non-2xx status or a true flag shows nothing.
                                    if (!ResponseParser.parseFlagTwo(jsonResponse)) {
                                        Toast toast = Toast.makeText(activity, getString(R.string.proceso_ejecutado_extisamente), Toast.LENGTH_LONG);
                                        toast.show();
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
                        public void onFailure(Call<ResponseBody> call,
                                      Throwable t) {
                            // Network errors are only logged; the user sees the dialog close with
                            // no message.
                            SessionManager.hideProgress();
                            Log.d("info AdDetails error",
                                    String.valueOf(t));
                            Log.d("info AdDetails error",
                                    String.valueOf(t.getMessage()
                                            + t.getCause()
                                            + t.fillInStackTrace()));
                        }

                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Loads the summary for a range: stores the range in the statics, sends it with the day/week
     * filter to caja_x_dia, then rebuilds the summary table from the parsed answer. An empty
     * string is sent for a blank input.
     */
    private void loadSummary(String dateFrom, String dateTo) {
        startDate = dateFrom;
        endDate = dateTo;
        try {
            SessionManager.showProgress(activity);
            Map<String, String> params;
            params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));

            params.put(Keys.filterTypeKey, URLEncoder.encode(filterValue, "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(startDate, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(endDate, "UTF-8"));

            String query = QueryBuilder.build(params);
            Call<ResponseBody> call = apiService.caja_x_dia(query, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                      Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {
                                    String jsonResponse = response.body().string();
                                    // Must run before setupResumenTable, which builds its model
                                    // from the resumenList that parseClientes replaces.
                                    parseClientes(jsonResponse);

                                    setupResumenTable();

                                }
                                SessionManager.hideProgress();
                            } catch (Exception e) {
                                SessionManager.hideProgress();
                                e.printStackTrace();
                            }
                            SessionManager.hideProgress();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call,
                                      Throwable t) {
                            SessionManager.hideProgress();
                            Log.d("info AdDetails error",
                                    String.valueOf(t));
                            Log.d("info AdDetails error",
                                    String.valueOf(t.getMessage()
                                            + t.getCause()
                                            + t.fillInStackTrace()));
                        }

                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Fills the spinner with two options, key "1" (day) and key "2" (week), and reloads the
     * summary each time one is selected.
     */
    private void setupFilterSpinner() {
        ArrayList<KeyValuePair> options = new ArrayList<>();
        KeyValuePair pairDay = new KeyValuePair();
        pairDay.setKey("1");
        pairDay.setValue(getString(R.string.dia));
        options.add(pairDay);

        KeyValuePair pairWeek = new KeyValuePair();
        pairWeek.setKey("2");
        pairWeek.setValue(getString(R.string.semana));
        options.add(pairWeek);

        OptionSpinnerAdapter optionSpinnerAdapter = new OptionSpinnerAdapter(activity, options, true);
        filterSpinner.setAdapter(optionSpinnerAdapter);
        filterSpinner
                .setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // The position indexes the same options list given to the adapter, so
                        // position 1 gives key "2".
                        filterValue = String.valueOf(options.get(position).getKey());

                        // Adding " 00:00" and " 23:59" makes the range span whole days, e.g.
                        // yyyy/MM/dd 00:00 to yyyy/MM/dd 23:59; a blank field sends "" instead.
                        loadSummary(
                                !(Utilities.isTextViewEmpty(fechaDesdeResumenInput)) ? fechaDesdeResumenInput.getText().toString() + " 00:00" : "", !(Utilities.isTextViewEmpty(fechaHastaResumenInput)) ? fechaHastaResumenInput.getText().toString() + " 23:59" : "");

                    }

                    public void onNothingSelected(
                            android.widget.AdapterView<?> parent) {

                    }
                });
        // onCreateView makes no direct loadSummary call; the first summary load comes from the
        // listener firing for this selection of the week option once the spinner is laid out.
        filterSpinner.setSelection(1);
    }

    /**
     * Turns a summary response into resumenList through ResponseParser.parseSumas; any exception,
     * including a body that is not a JSON object, leaves an empty list rather than the previous
     * rows. It also clears cajaList.
     */
    private void parseClientes(String response) {
        try {
            cajaList.clear();
            try {
                String aux = response.trim();
                JSONObject Jobject = new JSONObject(aux);
                resumenList = new ResponseParser(activity, null).parseSumas(response.trim());
            } catch (Exception ex) {
                resumenList = new ArrayList<>();
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the cash figures for a range from the utilidad endpoint. The counts go to newClients
     * and renewedClients, each element of the "utlidad" array becomes a row of money strings in
     * cajaList, the first element feeds the chart, and the same body feeds the payment-origin
     * table. The cash and client tables are rebuilt last.
     */
    private void loadCajaData(String dateFrom, String dateTo) {
        startDate = dateFrom;
        endDate = dateTo;
        // Cleared before the request, so a response with an error status rebuilds the cash table
        // with no rows.
        cajaList.clear();
        try {
            SessionManager.showProgress(activity);
            Map<String, String> params;
            params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));

            params.put(Keys.dateFromKey, URLEncoder.encode(startDate, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(endDate, "UTF-8"));

            String query = QueryBuilder.build(params);
            Call<ResponseBody> call = apiService.utilidad(query, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                      Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {
                                    String jsonResponse = response.body().string();
                                    JSONObject jsonObject = new JSONObject(jsonResponse);
                                    newClients = jsonObject.isNull("clientesNuevos") ? 0 : jsonObject.getInt("clientesNuevos");
                                    renewedClients = jsonObject.isNull("clientesRenovados") ? 0 : jsonObject.getInt("clientesRenovados");
                                    // getJSONArray throws if the key is absent, which jumps to the
                                    // catch and skips every table rebuild below.
                                    JSONArray jsonArray = jsonObject.getJSONArray("utlidad");
                                    ClientRecord clientNameObject;
                                    if (jsonArray.length() > 0) {

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jObject = jsonArray.getJSONObject(i);
                                            clientNameObject = new ClientRecord();
                                            // ClientRecord fields hold the six amounts:
                                            // origin=recaudo, photo=capital, lastName=interes,
                                            // notes=gastado, deviceId=caja, endDate=base; this is
                                            // the mapping CajaTableModel receives.
                                            clientNameObject.setOrigin(Utilities.formatMoney(jObject.getDouble("recaudo")));
                                            clientNameObject.setPhoto(Utilities.formatMoney(jObject.getDouble("capital")));
                                            clientNameObject.setLastName(Utilities.formatMoney(jObject.getDouble("interes")));
                                            clientNameObject.setNotes(Utilities.formatMoney(jObject.getDouble("gastado")));
                                            clientNameObject.setDeviceId(Utilities.formatMoney(jObject.getDouble("caja")));
                                            clientNameObject.setEndDate(Utilities.formatMoney(jObject.getDouble("base")));
                                            cajaList.add(clientNameObject);
                                        }
                                    }

                                    // Only the first element drives the chart, and the casts cut
                                    // off decimals, e.g. 1234.9 becomes 1234.
                                    if (jsonArray.length() > 0) {
                                        Log.i(tag, "INGRESA A CONFIGURAR GRAFICA");
                                        int gastado = (int) jsonArray.getJSONObject(0).getDouble("gastado");
                                        int capital = (int) jsonArray.getJSONObject(0).getDouble("capital");
                                        int recaudo = (int) jsonArray.getJSONObject(0).getDouble("recaudo");
                                        int interes = (int) jsonArray.getJSONObject(0).getDouble("interes");
                                        int base = (int) jsonArray.getJSONObject(0).getDouble("base");
                                        double caja = jsonArray.getJSONObject(0).getDouble("caja");
                                        setChartData(gastado, capital, recaudo, interes, base);
                                    }
                                    // Reparses the same body for the "origenTransaccionPago"
                                    // array; its own catch keeps a failure there from stopping the
                                    // steps below.
                                    setupFormaPagoTable(jsonResponse);
                                }

                                // These steps run whether or not the status was successful, so the
                                // tables always reflect the current cajaList and counters; only an
                                // exception or a network failure skips them.
                                hideKeyboard();
                                SessionManager.hideProgress();
                                setupCajaTable();
                                setupClientesTable();


                            } catch (Exception e) {
                                SessionManager.hideProgress();
                                e.printStackTrace();
                            }
                            SessionManager.hideProgress();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call,
                                      Throwable t) {
                            SessionManager.hideProgress();
                            Log.d("info AdDetails error",
                                    String.valueOf(t));
                            Log.d("info AdDetails error",
                                    String.valueOf(t.getMessage()
                                            + t.getCause()
                                            + t.fillInStackTrace()));
                        }

                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }
    // api get pdf

    private void shareReport(String dateFrom, String dateTo) {
        // Asks for storage permission at once, then requests the report for the range from
        // descargar_caja. A non-blank "comprobante" value is treated as a file URL and downloaded
        // by PdfDownloadTask under a random name. The dates are stored in the statics as in the
        // other loaders.
        permissionHelper.requestStoragePermissions(1);
        startDate = dateFrom;
        endDate = dateTo;
        cajaList.clear();
        try {
            SessionManager.showProgress(activity);
            Map<String, String> params;
            params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));

            params.put(Keys.dateFromKey, URLEncoder.encode(startDate, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(endDate, "UTF-8"));

            String query = QueryBuilder.build(params);
            Call<ResponseBody> call = apiService.descargar_caja(query, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                      Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {
                                    String jsonResponse = response.body().string();
                                    JSONObject jsonObject = new JSONObject(jsonResponse);
                                    // getString throws when the key is missing, so the catch hides
                                    // the dialog and nothing is downloaded.
                                    String archivo = jsonObject.getString("comprobante");
                                    if (archivo != null && !archivo.trim().isEmpty()) {
                                        boolean granted = true;
                                        // On Android 11 and later the flag keeps its initial true;
                                        // on earlier versions it is the runtime result for
                                        // WRITE_EXTERNAL_STORAGE.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            Environment.isExternalStorageManager();
                                        } else {
                                            granted = androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
                                        }
                                        if (granted) {
                                            // A random UUID name means each share writes a new
                                            // file instead of reusing an earlier one.
                                            String fileName = UUID.randomUUID().toString() + ".pdf";
                                            new PdfDownloadTask().execute(archivo, fileName);
                                        } else {
                                            // Only asks again; nothing here retries the download,
                                            // so the user must tap share once more after granting.
                                            permissionHelper.requestStoragePermissions(1);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                SessionManager.hideProgress();
                                e.printStackTrace();
                            }
                            // Hidden as soon as the task is started; the download itself runs
                            // afterwards with no dialog.
                            SessionManager.hideProgress();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call,
                                      Throwable t) {
                            SessionManager.hideProgress();
                            Log.d("info AdDetails error",
                                    String.valueOf(t));
                            Log.d("info AdDetails error",
                                    String.valueOf(t.getMessage()
                                            + t.getCause()
                                            + t.fillInStackTrace()));
                        }

                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    // end api get pdf

    private void setupChart(View view) {
        // The light face, assigned second, is the one the axes, legend-free values and bar labels
        // use.
        typeface = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        typeface = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Light.ttf");
        barChart = view.findViewById(R.id.chartQuorum);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.getDescription().setEnabled(false);
        // Value labels are drawn while the visible entry count stays under this limit; with five
        // bars they are always shown.
        barChart.setMaxVisibleValueCount(200);

        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);

        LabelFormatter customFormatter = new LabelFormatter(barChart);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 gives at most one label per whole x value, matching the bars placed
        // at x = 0 to 4.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(customFormatter);

        ValueDecimalFormatter valuesFormatter = new ValueDecimalFormatter();


        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Both axes start at zero so the bar heights compare from a common base.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(typeface);
        rightAxis.setLabelCount(8, false);

        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        // Legend drawn below the chart, left-aligned, with square markers.
        Legend lx = barChart.getLegend();
        lx.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        lx.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        lx.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lx.setDrawInside(false);
        lx.setForm(Legend.LegendForm.SQUARE);
        lx.setFormSize(9f);
        lx.setTextSize(11f);
        lx.setXEntrySpace(4f);

    }

    /**
     * Rebuilds the cash table from cajaList with a new model and adapter on every call; the zero
     * row-header width comes from onCreateView and is not reset here.
     */
    private void setupCajaTable() {

        cajaModel = new CajaTableModel(activity, cajaList);

        // Create TableView Adapter
        cajaAdapter = new CajaTableAdapter(activity, cajaModel);
        cajaTable.setHasFixedWidth(false);
        cajaTable.setVerticalScrollBarEnabled(false);
        cajaTable.setAdapter(cajaAdapter);

        cajaAdapter.setAllItems(cajaModel.getColumnHeaders(), cajaModel.getRowHeaders(), cajaModel.getCells());

    }

    /**
     * Builds a two-row table of labelled counts from newClients and renewedClients; the listener
     * gets the same list and this fragment so a row tap can reach back into it. Called with zeros
     * in onCreateView and again after each cash response.
     */
    private void setupClientesTable() {
        ArrayList<ClientRecord> mList = new ArrayList<>();
        ClientRecord clientsRecord = new ClientRecord();
        clientsRecord.setName(activity.getString(R.string.clientes_nuevos));
        clientsRecord.setPlace(String.valueOf(newClients));
        mList.add(clientsRecord);

        clientsRecord = new ClientRecord();
        clientsRecord.setName(activity.getString(R.string.clientes_renovados));
        clientsRecord.setPlace(String.valueOf(renewedClients));
        mList.add(clientsRecord);

        clientesModel = new ClientesNuevosTableModel(activity, mList);

        // Create TableView Adapter
        clientesAdapter = new ClientesNuevosTableAdapter(activity, clientesModel);
        clientesTable.setHasFixedWidth(false);
        clientesTable.setVerticalScrollBarEnabled(false);
        clientesTable.setAdapter(clientesAdapter);
        clientesTable.setRowHeaderWidth(0);
        clientesTable.setTableViewListener(new ClientesNuevosTableListener(clientesTable, mList, this));
        clientesAdapter.setAllItems(clientesModel.getColumnHeaders(), clientesModel.getRowHeaders(), clientesModel.getCells());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // Three equal columns, e.g. a 1080 px wide screen gives 360 px each.
        clientesTable.setColumnWidth(0, screenWidth / 3);
        clientesTable.setColumnWidth(1, screenWidth / 3);
        clientesTable.setColumnWidth(2, screenWidth / 3);

        clientesTable.requestLayout();
    }


    /**
     * Builds the payment-origin table from the "origenTransaccionPago" array, one row per element
     * with id, name, formatted total and two style strings. onCreateView calls it with "", which
     * throws in the JSONObject constructor and is caught, so this table has no adapter until the
     * first cash response.
     */
    private void setupFormaPagoTable(String jsonResponse) {
        try {
            JSONObject Jobject = new JSONObject(jsonResponse);
            ArrayList<ClientRecord> mList = new ArrayList<>();
            JSONArray formapago = Jobject.getJSONArray("origenTransaccionPago");
            ClientRecord clientsRecord;
            Log.i(tag, "formapago.length():  " + formapago.length());
            if (formapago.length() > 0) {
                for (int i = 0; i < formapago.length(); i++) {
                    JSONObject jObject = formapago.getJSONObject(i);
                    clientsRecord = new ClientRecord();
                    // Any element missing one of these keys aborts the whole build through the
                    // catch, leaving the previous table in place.
                    clientsRecord.setIdentifier(String.valueOf(jObject.getInt("orgenTrnsccionId")));
                    clientsRecord.setName(jObject.getString("orgenTrnsccionNmbre"));
                    clientsRecord.setOrigin(Utilities.formatMoney(jObject.getDouble("pgoCtaTtalPgar")));
                    clientsRecord.setWebsite(jObject.getString("orgenTrnsccionCss"));
                    clientsRecord.setXpos(jObject.getString("orgenTrnsccionCssLtras"));
                    mList.add(clientsRecord);
                    Log.i(tag, clientsRecord.getName() + " " + clientsRecord.getOrigin());
                }
            }


            formaPagoModel = new FormaPagoTableModel(activity, mList);

            // Create TableView Adapter
            formaPagoAdapter = new FormaPagoTableAdapter(activity, formaPagoModel);
            formaPagoTable.setHasFixedWidth(false);
            formaPagoTable.setVerticalScrollBarEnabled(false);
            formaPagoTable.setAdapter(formaPagoAdapter);
            formaPagoTable.setRowHeaderWidth(0);

            formaPagoTable.setTableViewListener(new FormaPagoTableListener(formaPagoTable, mList, this));

            formaPagoAdapter.setAllItems(formaPagoModel.getColumnHeaders(), formaPagoModel.getRowHeaders(), formaPagoModel.getCells());

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;

            formaPagoTable.setColumnWidth(0, screenWidth / 3);
            formaPagoTable.setColumnWidth(1, screenWidth / 3);
            formaPagoTable.setColumnWidth(2, screenWidth / 3);


            formaPagoTable.requestLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Rebuilds the summary table from resumenList; its widths sum to 1/4 + 4 × 1/5 of the screen,
     * e.g. 270 + 4 × 216 = 1134 px on a 1080 px screen, 54 px wider than the display.
     */
    private void setupResumenTable() {
        resumenModel = new DailyRecordTableData(activity, resumenList);

        // Create TableView Adapter
        resumenAdapter = new DailyRecordTableAdapter(activity, resumenModel);
        resumenTable.setHasFixedWidth(false);
        resumenTable.setVerticalScrollBarEnabled(false);
        resumenTable.setAdapter(resumenAdapter);
        resumenTable.setRowHeaderWidth(0);
        resumenAdapter.setAllItems(resumenModel.getColumnHeaders(), resumenModel.getRowHeaders(), resumenModel.getCells());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        resumenTable.setColumnWidth(0, screenWidth / 4);
        resumenTable.setColumnWidth(1, screenWidth / 5);
        resumenTable.setColumnWidth(2, screenWidth / 5);
        resumenTable.setColumnWidth(3, screenWidth / 5);
        resumenTable.setColumnWidth(4, screenWidth / 5);

        resumenTable.requestLayout();
    }

    /**
     * Puts five bars in fixed order at x 0 to 4: expenses, base, capital, interest, payments. Each
     * double goes through its String form to a float, e.g. 1500 → "1500.0" → 1500f. onCreateView
     * calls it with zeros so the chart has data before the first response; barChart must already
     * be set by setupChart.
     */
    private void setChartData(double gastado, double capital, double recaudo, double interes, double base) {

        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(0, Float.parseFloat(String.valueOf(gastado)), "GASTOS"));
        entries.add(new BarEntry(1, Float.parseFloat(String.valueOf(base)), "BASE"));
        entries.add(new BarEntry(2, Float.parseFloat(String.valueOf(capital)), "CAPITAL"));
        entries.add(new BarEntry(3, Float.parseFloat(String.valueOf(interes)), "ADICIONALES"));
        entries.add(new BarEntry(4, Float.parseFloat(String.valueOf(recaudo)), "PAGOS"));


        BarDataSet barDataSet = new BarDataSet(entries, "TOTAL");
        // Colours are taken from the template in bar order, repeating when bars outnumber them.
        barDataSet.setColors(ColorTemplate.MATERIAL_COLORS);
        ArrayList dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(typeface);
        // Each bar takes 0.9 of its x unit, leaving a 0.1 gap between neighbours.
        data.setBarWidth(0.9f);
        barChart.setData(data);
        // Forces a redraw with the new data set.
        barChart.invalidate();


    }

    /**
     * Progress notices from Listeners have no effect on this screen.
     */
    @Override
    public void onCallAction(int isLoading) {
    }

    /**
     * Keeps the context only when it is an Activity; any other context leaves the field as it was.
     */
    private void captureActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Both overloads go through captureActivity; in AndroidX, onAttach(Context) also calls this
     * older overload, so the same activity may be stored twice.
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
     * Does nothing when no view has focus; otherwise closes the soft keyboard for the focused
     * view's window.
     */
    public void hideKeyboard() {
        if (activity.getCurrentFocus() != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The order here matters: the session is needed for colours and flags, filterValue and
     * apiService must exist before loadCajaData and the spinner start requests, and each table
     * view and the chart must be found before they are first filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grafico, container,
                false);
        session = new SessionManager(activity);
        activity.setTitle(getString(R.string.caja));
        permissionHelper = new Listeners(activity, GraficoFragment.this);

        fechaDesdeInput = view.findViewById(R.id.textFechaDesde);
        fechaHastaInput = view.findViewById(R.id.textFechaHasta);

        // Only ACTION_DOWN opens the dialog so one touch gives one dialog; returning false lets
        // the EditText still handle the event.
        fechaDesdeInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaDesdeInput);
                }
                return false;
            }
        });


        fechaHastaInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaHastaInput);
                }
                return false;
            }
        });

        fechaDesdeResumenInput = view.findViewById(R.id.textFechaDesdeResumen);
        fechaHastaResumenInput = view.findViewById(R.id.textFechaHastaResumen);

        fechaDesdeResumenInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaDesdeResumenInput);
                }
                return false;
            }
        });


        fechaHastaResumenInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaHastaResumenInput);
                }
                return false;
            }
        });


        filterSpinner = view.findViewById(R.id.spinnerFiltro);

        // Looked up in the activity, not the fragment layout, so it may be null and is checked
        // before use.
        callView = activity.findViewById(R.id.call);
        filterValue = "2";


        if (callView != null) {
            // Color.parseColor throws IllegalArgumentException for a malformed stored colour,
            // which is not caught here and stops view creation.
            callView.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        }

        TextView nombreCliente = view.findViewById(R.id.nombre_cliente);


        bloquearButton = view.findViewById(R.id.btnBloquear);
        bloquearButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(session.getAccentColor()),
                Color.parseColor(session.getSecondaryColor())));


        desbloquearButton = view.findViewById(R.id.btnDesbloquear);
        desbloquearButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(session.getAccentColor()),
                Color.parseColor(session.getSecondaryColor())));
        desbloquearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBlockRequest("false");
            }
        });
        // The same session flag controls the lock, unlock, share and new-base buttons;
        // Boolean.parseBoolean is true only for "true" in any case, so null or any other value
        // hides them.
        desbloquearButton.setVisibility((Boolean.parseBoolean(session.getString("PERMITIR_ELIMINAR_SOLICITUDES")) ? View.VISIBLE : View.GONE));
        bloquearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBlockRequest("true");
            }
        });
        bloquearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBlockRequest("true");
            }
        });
        bloquearButton.setVisibility((Boolean.parseBoolean(session.getString("PERMITIR_ELIMINAR_SOLICITUDES")) ? View.VISIBLE : View.GONE));


        clientesNuevosButton = view.findViewById(R.id.btnClientesNuevos);
        // The two colours are given in the opposite order from the lock buttons.
        clientesNuevosButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(session.getSecondaryColor()),
                Color.parseColor(session.getAccentColor())));

        compartirButton = view.findViewById(R.id.btnCompartir);
        compartirButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(session.getSecondaryColor()),
                Color.parseColor(session.getAccentColor())));
        compartirButton.setVisibility((Boolean.parseBoolean(session.getString("PERMITIR_ELIMINAR_SOLICITUDES")) ? View.VISIBLE : View.GONE));

        gastoButton = view.findViewById(R.id.btnGasto);
        gastoButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(session.getSecondaryColor()),
                Color.parseColor(session.getAccentColor())));

        nuevaBaseButton = view.findViewById(R.id.btnNuevaBase);
        nuevaBaseButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(session.getSecondaryColor()),
                Color.parseColor(session.getAccentColor())));
        nuevaBaseButton.setVisibility((Boolean.parseBoolean(session.getString("PERMITIR_ELIMINAR_SOLICITUDES")) ? View.VISIBLE : View.GONE));


        abonoClientesButton = view.findViewById(R.id.btnAbonoClientes);
        abonoClientesButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(session.getSecondaryColor()),
                Color.parseColor(session.getAccentColor())));

        prestamosButton = view.findViewById(R.id.btnPrestamos);
        prestamosButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(session.getSecondaryColor()),
                Color.parseColor(session.getAccentColor())));

        buscarButton = view.findViewById(R.id.btnBuscar);
        buscarButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(session.getSecondaryColor()),
                Color.parseColor(session.getAccentColor())));

        clientesNuevosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClientesNuevos();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Search starts two separate requests, each with its own progress dialog; loadSummary is
        // called second, so the statics end up holding the summary range.
        buscarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCajaData(
                        !(Utilities.isTextViewEmpty(fechaDesdeInput)) ? fechaDesdeInput.getText().toString() + " 00:00" : "", !(Utilities.isTextViewEmpty(fechaHastaInput)) ? fechaHastaInput.getText().toString() + " 23:59" : "");

                loadSummary(
                        !(Utilities.isTextViewEmpty(fechaDesdeResumenInput)) ? fechaDesdeResumenInput.getText().toString() + " 00:00" : "", !(Utilities.isTextViewEmpty(fechaHastaResumenInput)) ? fechaHastaResumenInput.getText().toString() + " 23:59" : "");


            }
        });

        compartirButton = view.findViewById(R.id.btnCompartir);
        compartirButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The report uses the cash date range, with the same whole-day time suffixes as
                // the search.
                shareReport(
                        !(Utilities.isTextViewEmpty(fechaDesdeInput)) ? fechaDesdeInput.getText().toString() + " 00:00" : "", !(Utilities.isTextViewEmpty(fechaHastaInput)) ? fechaHastaInput.getText().toString() + " 23:59" : "");

            }
        });

        nuevaBaseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each navigation button replaces this screen through replaceFragment under its
                // own back-stack tag.
                Fragment fragment = new RegisterBaseFragment();
                replaceFragment(fragment, "FragmentRegistroBase");

            }
        });

        gastoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ExpenseDetailFragment();
                replaceFragment(fragment, "FragmentGastoDetalle");
            }
        });


        prestamosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new LoanDetailFragment2();
                final Bundle bundle = new Bundle();
                // Empty ids are passed, so the loan screen opens with no request or customer
                // preset.
                bundle.putString(Keys.creditRequestIdKey, "");
                bundle.putString(Keys.customerPersonIdKey, "");
                fragment.setArguments(bundle);
                replaceFragment(fragment, "FragmentPrestamosDetalle");
            }
        });

        abonoClientesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new RecaudoClienteFragment();
                replaceFragment(fragment, "FragmentRecaudoCliente");
            }
        });
        // A local session uses the plain service; otherwise the service is built with the user's
        // credentials. Must precede the loads below, which use apiService.
        apiService = session.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(),
                session.getPassword(), activity);

        // Cash range defaults to today only; the summary range runs from 30 days back to today.
        fechaHastaInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        fechaDesdeInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        fechaHastaResumenInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        fechaDesdeResumenInput.setText(Utilities.formatDate(Utilities.addDays(new Date(), -30), "yyyy/MM/dd"));

        cajaTable = view.findViewById(R.id.content_container);
        // Set once here; setupCajaTable reuses this view without resetting it.
        cajaTable.setRowHeaderWidth(0);


        clientesTable = view.findViewById(R.id.tableClientesNuevos);
        setupClientesTable();

        formaPagoTable = view.findViewById(R.id.tableFormaPago);
        // The empty string makes this call fail inside its own catch, as described at the method.
        setupFormaPagoTable("");


        // Must be found before setupFilterSpinner, whose first selection leads to
        // setupResumenTable.
        resumenTable = view.findViewById(R.id.content_container_resumen);


        // setupChart assigns barChart, which setChartData needs.
        setupChart(view);
        setChartData(0, 0, 0, 0, 0);

        // The first cash load uses the default range just written into the inputs.
        loadCajaData(!(Utilities.isTextViewEmpty(fechaDesdeInput)) ? fechaDesdeInput.getText().toString() + " 00:00" : "", !(Utilities.isTextViewEmpty(fechaHastaInput)) ? fechaHastaInput.getText().toString() + " 23:59" : "");
        setupFilterSpinner();

        hideKeyboard();

        return view;
    }

    /**
     * Opens the client collections screen for one payment origin, passing the raw cash dates
     * without time suffixes plus the origin id.
     */
    public void openRecaudoCliente(String id) {
        try {
            Fragment fragment = new RecaudoClienteFragment();
            final Bundle bundle = new Bundle();
            bundle.putString(Keys.dateFromKey, fechaDesdeInput.getText().toString());
            bundle.putString(Keys.dateToKey, fechaHastaInput.getText().toString());
            bundle.putString(Keys.transactionOriginKey, id);
            fragment.setArguments(bundle);
            replaceFragment(fragment, "FragmentRecaudoCliente");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the new-clients list for the cash date range, passed as plain yyyy/MM/dd text.
     */
    public void openClientesNuevos() {
        try {
            Fragment fragment = new ClienteNuevosFragment();
            final Bundle bundle = new Bundle();
            bundle.putString(Keys.dateFromKey, fechaDesdeInput.getText().toString());
            bundle.putString(Keys.dateToKey, fechaHastaInput.getText().toString());
            fragment.setArguments(bundle);
            replaceFragment(fragment, "FragmentClientesNuevos");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the renewed-clients list for the cash date range, in the same form as the new-clients
     * list.
     */
    public void openClientesRenovados() {
        try {
            Fragment fragment = new RenewedClientsFragment();
            final Bundle bundle = new Bundle();
            bundle.putString(Keys.dateFromKey, fechaDesdeInput.getText().toString());
            bundle.putString(Keys.dateToKey, fechaHastaInput.getText().toString());
            fragment.setArguments(bundle);
            replaceFragment(fragment, "FragmentClientesRenovados");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the content of frameContainer for the given fragment with slide animations and adds it
     * to the back stack under the tag, so Back returns to this screen; exceptions such as
     * committing after state is saved are only logged.
     */
    public void replaceFragment(Fragment fragment, String TAG) {
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
            transaction.replace(R.id.frameContainer, fragment, TAG);
            transaction.addToBackStack(TAG);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // An IllegalStateException from the base onResume is logged instead of ending the
        // lifecycle call.
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes two strings, the file URL and the file name, creates the file under a REPORTES folder
     * (in Documents on Android 11 and later, the storage root before), then downloads and shares
     * it on the background thread. Any failure sets a flag that onPostExecute turns into a toast.
     */
    public class PdfDownloadTask extends AsyncTask<String, Void, Void> {

        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes the write
         * visible to the main thread.
         */
        private boolean failed = false;

        @Override
        protected Void doInBackground(String... params) {
            try {
                //  Get the file download URL and fileName
                String fileUrl = params[0].toString();
                String fileName = params[1].toString();
                File rootDir;

                //  Create the download directory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "REPORTES");
                } else {
                    String rootPath = Environment.getExternalStorageDirectory().toString();
                    rootDir = new File(rootPath, "REPORTES");
                }

                // Creates only the last folder level; an existing folder is left as it is.
                rootDir.mkdir();

                //  Download the PDF file
                File pdfFile = new File(rootDir, fileName);
                try {
                    // An IOException here ends the task early with the failure flag set; an
                    // existing file with the same name is reused.
                    pdfFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                    return null;
                }
                // Runs on the worker thread, so any UI work it needs must go through the activity
                // passed in.
                FileDownloader.downloadAndShare(fileUrl, pdfFile, activity);

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only a failure gives feedback here; on success the user sees whatever
            // downloadAndShare shows.
            if (failed && activity != null) {
                Toast.makeText(activity, "No fue posible descargar el reporte", Toast.LENGTH_LONG).show();
            }
        }
    }

}
