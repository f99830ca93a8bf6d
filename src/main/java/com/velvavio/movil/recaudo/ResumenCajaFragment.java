/*
 * Shows a cash summary for a chosen date range as two tables: detail rows fetched from the remote
 * service and a single totals row computed on the device. The user picks dates with date-picker
 * dialogs and a period type (day or week) with a spinner. Any spinner selection or a press of the
 * search button calls cargarResumen, whose async callback turns the JSON into items through
 * parsearResumen and then rebuilds both tables in llenarTablas. The share button asks the service
 * for a receipt link and hands it to DescargarPdfTask, which prepares a file under a COMPROBANTES
 * folder and passes it to FileDownloader. The Activity captured when the fragment attaches is used
 * as the context everywhere, so attachment must come before onCreateView.
 */
package com.velvavio.movil.recaudo;

import android.Manifest;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.velvavio.movil.R;
import com.velvavio.movil.reportes.Resumen;
import com.velvavio.movil.table.DailyRecordTableAdapter;
import com.velvavio.movil.table.DailyRecordTableData;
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

import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Listeners.ProgressListener only so it can be handed to the Listeners permission
 * helper; progress callbacks are ignored in onCallAction.
 */
public class ResumenCajaFragment extends Fragment implements Serializable, Listeners.ProgressListener {


    Listeners permissionHelper;
    SessionManager appUtils;
    TextView btnBuscar;
    TextView btnCompartir;
    EditText txtFechaDesde;
    EditText txtFechaHasta;
    RemoteApi apiService;
    private AbstractTableAdapter tableAdapter;
    CardView cardRating;
    private TableView tableDetalle, tableConsolidado;
    private DailyRecordTableData resumenModel;
    private DailyRecordTableData consolidadoModel;
    /**
     * Filter type sent with each summary request; it holds the key of the selected spinner option,
     * "1" for day or "2" for week.
     */
    private String periodo;
    /**
     * Simple class name, used as the log tag.
     */
    private String tag = getClass().getSimpleName();
    private Activity activity;
    private Spinner spinnerFiltro;
    /**
     * Shared by both date pickers, so a dialog opens on the last date picked in either field
     * rather than on today.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Rows from the last parsed response; parsearResumen replaces it and llenarTablas reads it.
     */
    private List<Resumen> items = new ArrayList<>();
    /**
     * Static, so these values are shared by every instance of this fragment and outlive it; they
     * hold the last filters and range sent to the service.
     */
    public static String filtroPrimario, filtroSecundario, fechaDesde, fechaHasta;

    /**
     * Both onAttach overloads route to asignarActividad, so activity is set whichever one the
     * platform calls.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        asignarActividad(activity);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        asignarActividad(context);
    }

    @Override
    public void onCallAction(int progress) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_resumen_caja, container, false);

        // Session source for credentials, company slug, theme colors and the local flag used
        // below.
        appUtils = new SessionManager(activity);

        activity.setTitle(getString(R.string.resumen));
        permissionHelper = new Listeners(activity, this);

        txtFechaDesde = view.findViewById(R.id.textFechaDesde);
        txtFechaHasta = view.findViewById(R.id.textFechaHasta);
        txtFechaDesde.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The picker opens only on ACTION_DOWN, so one touch gesture opens a single
                // dialog; returning false leaves the event to the EditText's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mostrarDatePicker(txtFechaDesde);
                }
                return false;
            }
        });

        // The cast fails when the host is not HomeActivity, and getSupportActionBar may return
        // null; either exception is only logged, so the view still builds.
        try {
            ((HomeActivity) requireActivity()).getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtFechaHasta.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mostrarDatePicker(txtFechaHasta);
                }
                return false;
            }
        });
        spinnerFiltro = view.findViewById(R.id.spinnerFiltro);

        TextView sendCode = view.findViewById(R.id.prestamo);

        btnCompartir = view.findViewById(R.id.btnCompartir);
        // The background is built from the session's primary and secondary colors;
        // Color.parseColor throws IllegalArgumentException if a stored string is not a color.
        btnCompartir.setBackground(Utilities.createButtonDrawable(Color.parseColor(appUtils.getPrimaryColor()), Color.parseColor(appUtils.getSecondaryColor())));
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                // Dates are widened to whole days: a from field of yyyy/MM/dd is sent as
                // "yyyy/MM/dd 00:00" and a to field as "yyyy/MM/dd 23:59"; an empty field is sent
                // as an empty string.
                descargarComprobante(
                        Utilities.isTextViewEmpty(txtFechaDesde) ? "" : txtFechaDesde.getText().toString() + " 00:00",
                        Utilities.isTextViewEmpty(txtFechaHasta) ? "" : txtFechaHasta.getText().toString() + " 23:59");
            }
        });

        btnBuscar = view.findViewById(R.id.btnBuscar);
        btnBuscar.setBackground(Utilities.createButtonDrawable(Color.parseColor(appUtils.getPrimaryColor()), Color.parseColor(appUtils.getSecondaryColor())));

        TextView joinQueue = view.findViewById(R.id.report);
        TextView callIn = view.findViewById(R.id.verified);
        TextView txtViewName = view.findViewById(R.id.text_viewName);

        TextView txtViewTitle = view.findViewById(R.id.text_view_title);

        cardRating = view.findViewById(R.id.card_viewRating);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Matches the first spinner option, so the first request is by day.
        periodo = "1";

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                // A manual search clears both filters, so the query is driven only by the dates
                // and periodo.
                filtroPrimario = "";
                filtroSecundario = "";

                cargarResumen(filtroPrimario, filtroSecundario,
                        Utilities.isTextViewEmpty(txtFechaDesde) ? "" : txtFechaDesde.getText().toString() + " 00:00",
                        Utilities.isTextViewEmpty(txtFechaHasta) ? "" : txtFechaHasta.getText().toString() + " 23:59");
            }
        });

        // A local session gets the plain service; otherwise the service is built with the stored
        // user and password.
        apiService = (RemoteApi) (appUtils.isLocal() == true ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, appUtils.getUser(), appUtils.getPassword(), activity));

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The arguments may carry two filter ids, each defaulting to "0" when its key is
            // absent.
            filtroPrimario = bundle.getString(Keys.creditRequestIdKey, "0");
            filtroSecundario = bundle.getString(Keys.customerPersonIdKey, "0");

            // The date fields are prefilled only when both filters count as null or blank for
            // Utilities.isNullOrBlank; otherwise they keep what the layout gives them.
            if (Utilities.isNullOrBlank(filtroSecundario) && (Utilities.isNullOrBlank(filtroPrimario))) {
                txtFechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                txtFechaDesde.setText(Utilities.formatDate(Utilities.addDays(new Date(), -30), "yyyy/MM/dd"));
            }
        } else {
            // Without arguments the range is the last 30 days ending today, in the same yyyy/MM/dd
            // format the picker writes.
            txtFechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            txtFechaDesde.setText(Utilities.formatDate(Utilities.addDays(new Date(), -30), "yyyy/MM/dd"));
        }

        tableDetalle = view.findViewById(R.id.content_container);
        tableConsolidado = view.findViewById(R.id.content_container_consolidado);

        // A row header width of 0 hides the row header column in both tables.
        tableDetalle.setRowHeaderWidth(0);
        tableConsolidado.setRowHeaderWidth(0);

        // Runs last because the spinner's selection callback reads the date fields and
        // tableConsolidado, which must already be bound.
        configurarFiltro();

        return view;
    }

    /**
     * The session is rebuilt on every resume so values changed elsewhere are picked up, and the
     * activity is re-attached to HomeActivity.
     */
    @Override
    public void onResume() {
        try {
            Log.i(tag, "RESUME " + tag);
            appUtils = new SessionManager(activity);

            actualizarHome();

            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the filters and range in the static fields, then sends user, password, company slug,
     * periodo and both dates, each URL-encoded as UTF-8, in one query string to caja_x_dia. The
     * progress indicator shown here is hidden on every outcome: success, error status, parsing
     * exception, network failure or an exception while building the request.
     */
    private void cargarResumen(String filtroPrimario, String filtroSecundario, String fechaDesde, String fechaHasta) {

        this.filtroPrimario = filtroPrimario;
        this.filtroSecundario = filtroSecundario;
        this.fechaDesde = fechaDesde;
        this.fechaHasta = fechaHasta;

        try {
            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(appUtils.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(appUtils.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(appUtils.getCompanySlug(), "UTF-8"));
            params.put(Keys.filterTypeKey, URLEncoder.encode(periodo, "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(fechaDesde, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(fechaHasta, "UTF-8"));

            String encodedRequest = QueryBuilder.build(params);
            Call<ResponseBody> call = apiService.caja_x_dia(encodedRequest, ServiceFactory.buildHeaders(activity));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A non-successful status leaves the tables as they were and only hides
                        // the progress indicator.
                        if (response.isSuccessful()) {
                            String result = response.body().string();

                            // The card is shown before parsing, so it becomes visible even when
                            // the response yields no rows.
                            cardRating.setVisibility(View.VISIBLE);
                            parsearResumen(result);
                            llenarTablas();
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
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * The dialog starts from the shared calendar, and the picked date is written into the given
     * field as yyyy/MM/dd. The month is zero-based in both the callback and Calendar, so it passes
     * through unchanged: picking the 5th of March gives month 2 and text ending in /03/05.
     */
    private void mostrarDatePicker(EditText editText) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

                if (editText != null) editText.setText(sdf.format(calendar.getTime()));
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                activity,
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.show();
    }

    /**
     * Fills the spinner with two options, key "1" labelled day and key "2" labelled week; the
     * selection listener keeps periodo and the consolidated table's visibility in step with the
     * choice.
     */
    private void configurarFiltro() {
        List<KeyValuePair> options = new ArrayList<>();
        KeyValuePair option = new KeyValuePair();

        option.setKey("1");
        option.setValue(getString(R.string.dia));
        options.add(option);

        option = new KeyValuePair();
        option.setKey("2");
        option.setValue(getString(R.string.semana));
        options.add(option);

        OptionSpinnerAdapter optionSpinnerAdapter = new OptionSpinnerAdapter(activity, options, true);
        spinnerFiltro.setAdapter(optionSpinnerAdapter);
        spinnerFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // periodo takes the key of the picked option, e.g. position 1 gives "2".
                periodo = String.valueOf(options.get(position).getKey());

                // el consolidado solo se muestra para el periodo diario
                if (periodo != null && !periodo.isEmpty() && Integer.parseInt(periodo) > 1) {
                    tableConsolidado.setVisibility(View.GONE);
                }
                else
                    tableConsolidado.setVisibility(View.VISIBLE);

                // Each selection reloads with the current static filters and date fields, so
                // changing the period refreshes the tables without pressing search.
                cargarResumen(filtroPrimario, filtroSecundario,
                        Utilities.isTextViewEmpty(txtFechaDesde) ? "" : txtFechaDesde.getText().toString() + " 00:00",
                        Utilities.isTextViewEmpty(txtFechaHasta) ? "" : txtFechaHasta.getText().toString() + " 23:59");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Selects the day option so the spinner agrees with periodo's initial "1".
        spinnerFiltro.setSelection(0);

    }

    private void parsearResumen(String data) {
        try {
            // Cleared first, so a response that cannot be parsed leaves an empty list instead of
            // the previous rows.
            items.clear();

            try {
                // valida que la respuesta sea JSON antes de parsearla
                JSONObject jsonObject = new JSONObject(data.trim());
                ResponseParser parser = new ResponseParser(activity, null);

                // The list returned by parseSumas replaces items; the parser gets a null second
                // argument.
                items = parser.parseSumas(data.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the range in the static fields, asks for storage permission, then sends user,
     * password, company slug and both dates (but not periodo) to descargar_resumen_operacion. A
     * successful response must be a JSON object with a "comprobante" field; if the field is
     * missing, getString throws and the catch only hides progress.
     */
    private void descargarComprobante(String desde, String hasta) {

        fechaDesde = desde;
        fechaHasta = hasta;

        try {
            // The permission request is made without waiting for its result; the request continues
            // at once.
            permissionHelper.requestStoragePermissions(1);
            SessionManager.showProgress(activity);
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(appUtils.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(appUtils.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(appUtils.getCompanySlug(), "UTF-8"));
            params.put(Keys.dateFromKey, URLEncoder.encode(fechaDesde, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(fechaHasta, "UTF-8"));

            String encodedRequest = QueryBuilder.build(params);
            Call<ResponseBody> call = apiService.descargar_resumen_operacion(encodedRequest, ServiceFactory.buildHeaders(activity));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String result = response.body().string();

                            cardRating.setVisibility(View.VISIBLE);
                            JSONObject jsonObject = new JSONObject(result);
                            String linkPdf = jsonObject.getString("comprobante");

                            // A null or blank link skips the download, and the progress indicator
                            // is still hidden.
                            if (linkPdf != null && !linkPdf.trim().isEmpty()) {
                                // solo se consulta el permiso; el resultado no se usa
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    Environment.isExternalStorageManager();
                                } else {
                                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }

                                // A random UUID name gives each download a new file, so earlier
                                // receipts are never overwritten.
                                String pdf = UUID.randomUUID().toString() + ".pdf";
                                // The argument order, link then file name, must match how
                                // doInBackground reads params[0] and params[1].
                                new DescargarPdfTask().execute(linkPdf, pdf);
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
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Builds new adapters for both tables on every call, so each load replaces the whole table
     * content rather than updating it.
     */
    private void llenarTablas() {

        resumenModel =
                new DailyRecordTableData(activity, items);
        tableAdapter = new DailyRecordTableAdapter(activity, resumenModel);
        tableDetalle.setHasFixedWidth(false);
        tableDetalle.setVerticalScrollBarEnabled(false);
        tableDetalle.setAdapter(tableAdapter);
        tableDetalle.setRowHeaderWidth(0);
        tableAdapter.setAllItems(resumenModel.getColumnHeaders(), resumenModel.getRowHeaders(), resumenModel.getCells());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Column 0 gets a quarter of the screen width and columns 1 to 4 a fifth each: on a
        // 1080-pixel display that is 270 and 216 pixels, 1134 in total.
        int columnWidthDivisor = 4;
        int subset = width / columnWidthDivisor;

        tableDetalle.setColumnWidth(0, subset);
        subset = width / 5;

        tableDetalle.setColumnWidth(1, subset);
        tableDetalle.setColumnWidth(2, subset);
        tableDetalle.setColumnWidth(3, subset);
        tableDetalle.setColumnWidth(4, subset);

        tableDetalle.requestLayout();

        List<Resumen> consolidadoLista = new ArrayList<>();

        // Sums sales, discount, balance and commission over all items; with no items the totals
        // row holds zeros.
        double contado = 0, descuentos = 0, balance = 0, comision = 0;

        for(Resumen item : items) {
            contado = contado + item.getTotalSales();
            descuentos = descuentos + item.getTotalDiscount();
            balance = balance + item.getBalance();
            comision = comision + item.getCommission();
        }

        Resumen consolidado = new Resumen();
        consolidado.setCommission(comision);
        consolidado.setBalance(balance);
        // The currency field carries the TOTAL label, and card and cash are set to 0 rather than
        // summed.
        consolidado.setCurrency("TOTAL");
        consolidado.setTotalDiscount(descuentos);
        consolidado.setTotalCard(0);
        consolidado.setTotalCash(0);
        consolidado.setTotalSales(contado);

        consolidadoLista.add(consolidado);

        consolidadoModel =
                new DailyRecordTableData(activity, consolidadoLista);
        AbstractTableAdapter tableAdapterConsolidado = new DailyRecordTableAdapter(activity, consolidadoModel);
        tableConsolidado.setHasFixedWidth(false);
        tableConsolidado.setVerticalScrollBarEnabled(false);
        tableConsolidado.setAdapter(tableAdapterConsolidado);
        tableConsolidado.setRowHeaderWidth(0);
        tableAdapterConsolidado.setAllItems(consolidadoModel.getColumnHeaders(), consolidadoModel.getRowHeaders(), consolidadoModel.getCells());

        // Every consolidated column uses the one-fifth width, 216 pixels in the 1080-pixel
        // example, so column 0 here is narrower than in the detail table.
        tableConsolidado.setColumnWidth(0, subset);
        tableConsolidado.setColumnWidth(1, subset);
        tableConsolidado.setColumnWidth(2, subset);
        tableConsolidado.setColumnWidth(3, subset);
        tableConsolidado.setColumnWidth(4, subset);
    }

    private void actualizarHome() {
        try {
            // Only a HomeActivity host is re-attached; any exception from attachActivity is logged
            // and ignored.
            if (activity instanceof HomeActivity)
                ((HomeActivity) activity).attachActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void asignarActividad(Context context) {
        Log.i(tag, "-onAttach------------> ");

        // A context that is not an Activity leaves activity unchanged.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Inner class, so it reads the fragment's activity field; it prepares the target file and
     * passes it with the link to FileDownloader.
     */
    public class DescargarPdfTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                String url = params[0].toString();
                String fileName = params[1].toString();
                File googleTextToSpeechcaheFile;

                // From API level 30 the folder is COMPROBANTES under the public Documents
                // directory; on older levels it sits at the root of external storage.
                if (Build.VERSION.SDK_INT >= 30) {
                    googleTextToSpeechcaheFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "COMPROBANTES");
                } else {
                    String path = Environment.getExternalStorageDirectory().toString();
                    googleTextToSpeechcaheFile = new File(path, "COMPROBANTES");
                }

                // mkdir creates only the last path level, so the parent directory must already
                // exist.
                googleTextToSpeechcaheFile.mkdir();

                File file = new File(googleTextToSpeechcaheFile, "" + fileName + "");

                try {
                    // createNewFile returns false without error when the file already exists; an
                    // IOException is logged and the download is still attempted.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Runs on the background thread; the link, the prepared file and the activity are
                // passed on for download and sharing.
                FileDownloader.downloadAndShare(url, file, activity);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
