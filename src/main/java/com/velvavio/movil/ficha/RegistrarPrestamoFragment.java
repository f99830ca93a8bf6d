/*
 * Builds a loan-request form that loads its choices from local data providers, lets the user pick
 * dates, and posts the form to a remote service. Simulating sends the form with "guardar" set to
 * "N". The installment schedule in the reply fills a five-column table, the installment count and
 * the total to pay. Once a simulation returns a non-empty schedule, the send button appears;
 * sending with "S" saves the request, clears the amounts and opens the client's detail activity.
 * Spinner listeners write the selected ids into fields, and validation and the request builder
 * read them from there. Fragment arguments can preselect a client and valuator, or carry renewal
 * data that prefills the fields and runs a simulation.
 */
package com.velvavio.movil.ficha;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrencoskun.tableview.TableView;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.ClienteRepository;
import com.velvavio.movil.datos.ClienteSpinnerAdapter;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.paymentmode.PaymentMode;
import com.velvavio.movil.paymentmode.PaymentModeDao;
import com.velvavio.movil.loan.LoanDetails;
import com.velvavio.movil.creditrequesttype.CreditRequestType;
import com.velvavio.movil.creditrequesttype.CreditRequestTypeAdapter;
import com.velvavio.movil.creditrequesttype.CreditRequestTypeCache;
import com.velvavio.movil.user.UserDao;
import com.velvavio.movil.valuator.Valuator;
import com.velvavio.movil.valuator.ValuatorDao;
import com.velvavio.movil.table.CashTableAdapter;
import com.velvavio.movil.table.CuotasAdapter;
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
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment holding the loan form; as a ProgressListener, its onCallAction callback opens the image
 * options list.
 */
public class RegistrarPrestamoFragment extends Fragment implements Listeners.ProgressListener {

    /**
     * Upper-cased simple class name, used as the tag for every Log.i call here.
     */
    private String logTag = this.getClass().getSimpleName().toUpperCase();
    /**
     * Set in attachContext when the attached context is an Activity; every dialog, adapter,
     * provider and intent here uses it as its Context.
     */
    private Activity activity;
    /**
     * Recreated in setupCuotasTable on each schedule display, wrapping a new CuotasAdapter.
     */
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableDataAdapter;
    private TableView cuotasTable;
    SessionManager sesion;
    CardView cuotasCard;
    TextView diasAdicionalText;
    TextView cuotasTitleText;
    TextView totalAbonosText;
    TextView simularButton;
    TextView enviarButton;
    TextView primeraCuotaText;
    TextView interesText;
    TextView valorSolicitudText;
    TextView plazoText;
    TextView numeroCuotasText;
    TextView valorAdicionalText;
    EditText fechaSolicitudText;
    EditText fechaPrimeraCuotaText;
    Spinner valorizadorSpinner;
    /**
     * Valuator id sent in the request; it comes from the "vlrzdorId" argument, the first valuator
     * when blank, or the spinner selection.
     */
    String valorizadorId;
    Spinner clienteSpinner;
    /**
     * Client id sent in the request and passed as the "adId" extra after saving; it comes from the
     * arguments, the first client's getDayCount when blank, or the spinner selection.
     */
    String clienteId;
    Spinner modalidadSpinner;
    AutoCompleteTextView tipoSolicitudInput;
    /**
     * Payment-mode id; loadModalidades only fills a null value, so a renewal can set it first and
     * have it preselected.
     */
    String modalidadId;
    RecyclerView cuotasRecycler;
    /**
     * Set only when a suggestion is clicked in tipoSolicitudInput.
     */
    String tipoSolicitudId;
    /**
     * Set only for renewals; otherwise it stays null and is still put in the request map under
     * "id_solicitud_anterior".
     */
    String solicitudAnteriorId;
    /**
     * Day count of the selected payment mode; pickFechaSolicitud adds it to the request date to
     * get the picker's starting day. It stays 0 until loadModalidades runs.
     */
    int frecuenciaDias = 0;
    ValuatorDao valorizadorProvider;
    /**
     * Holds a PaymentModeDao; loadModalidades reads payment modes from it.
     */
    PaymentModeDao clienteProvider;
    /**
     * Holds a ClienteRepository; loadClientes reads the client list from it.
     */
    ClienteRepository modalidadProvider;
    CreditRequestTypeCache tipoSolicitudProvider;
    /**
     * Replaced by a new Dialog on each showMessageDialog call; the button handlers dismiss
     * whichever dialog is current.
     */
    Dialog dialogo;
    private CuotasAdapter cuotasAdapter;
    /**
     * Shared across pickFechaSolicitud calls, so the time of day from creation is kept and only
     * year, month and day are overwritten.
     */
    private Calendar fechaSolicitudCalendar = Calendar.getInstance();
    /**
     * Keeps the last picked value between calls, so the next picker opens on it; until the first
     * pick it holds the creation time.
     */
    private Calendar fechaPrimeraCuotaCalendar = Calendar.getInstance();
    /**
     * Schedule rows shared by showCuotas, CuotasAdapter and the send-button visibility checks; an
     * empty list keeps the send button hidden.
     */
    private ArrayList<ClientRecord> cuotas = new ArrayList<>();
    /**
     * Read from the "finalizar" argument; when true, a successful save finishes the host activity.
     */
    private boolean finalizar = false;
    /**
     * Renewal data read from the arguments; a non-null getClientId switches the form into renewal
     * mode in onCreateView.
     */
    private LoanDetails renovacion;


    /**
     * Opens a date picker whose starting day is the request date plus frecuenciaDias, and writes
     * the chosen day into the given field. For example, with a 7-day payment mode the picker opens
     * a week after the date shown in fechaSolicitudText.
     */
    private void pickFechaSolicitud(final EditText editText) {

        // The parse pattern must match the "yyyy/MM/dd" pattern used when the field is written,
        // here and in onCreateView.
        Date fechaBase = Utilities.addDays(Utilities.parseDate(fechaSolicitudText.getText().toString(),
                "yyyy/MM/dd"), frecuenciaDias);
        fechaSolicitudCalendar.setTime(fechaBase);
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // without adjustment.
                fechaSolicitudCalendar.set(Calendar.YEAR, year);
                fechaSolicitudCalendar.set(Calendar.MONTH, monthOfYear);
                fechaSolicitudCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                // The calendar is updated even when no field is given; only the text update is
                // skipped.
                if (editText != null) {
                    editText.setText(sdf.format(fechaSolicitudCalendar.getTime()));
                }


            }

        };

        // The dialog opens on the day just computed in fechaSolicitudCalendar.
        new DatePickerDialog(this.activity, dateSetListener, fechaSolicitudCalendar
                .get(Calendar.YEAR), fechaSolicitudCalendar.get(Calendar.MONTH),
                fechaSolicitudCalendar.get(Calendar.DAY_OF_MONTH))
                .show();
        return;
    }

    /**
     * Opens a date picker starting on fechaPrimeraCuotaCalendar's current day, with no day offset,
     * and writes the picked day into the given field in "yyyy/MM/dd" form.
     */
    private void pickFechaPrimeraCuota(final EditText editText) {

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                fechaPrimeraCuotaCalendar.set(Calendar.YEAR, year);
                fechaPrimeraCuotaCalendar.set(Calendar.MONTH, monthOfYear);
                fechaPrimeraCuotaCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                if (editText != null) {
                    editText.setText(sdf.format(fechaPrimeraCuotaCalendar.getTime()));
                }

            }

        };

        new DatePickerDialog(this.activity, dateSetListener, fechaPrimeraCuotaCalendar
                .get(Calendar.YEAR), fechaPrimeraCuotaCalendar.get(Calendar.MONTH),
                fechaPrimeraCuotaCalendar.get(Calendar.DAY_OF_MONTH))
                .show();

    }

    /**
     * Fills the client spinner from modalidadProvider, defaults clienteId to the first client when
     * no id is set, then selects the client whose getDayCount matches clienteId. Any exception is
     * only printed, which can leave the spinner without an adapter.
     */
    private void loadClientes() {
        try {
            final List<CreditRecord> clientes = this.modalidadProvider.listarClientes();
            // The default applies only when the list has entries and no client id arrived through
            // the arguments.
            if (!(clientes.isEmpty()) && Utilities.isNullOrBlank(this.clienteId)) {
                this.clienteId = String.valueOf(clientes.get(0).getDayCount());
            }

            ClienteSpinnerAdapter adapter = new ClienteSpinnerAdapter(this.activity, clientes, 1);
            this.clienteSpinner.setAdapter(adapter);
            // Spinners also report programmatic selections, so the setSelection call below passes
            // back through this listener and rewrites clienteId with the matched item.
            this.clienteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CreditRecord objeto = (CreditRecord) parent.getAdapter().getItem(position);
                    clienteId = String.valueOf(objeto.getDayCount());
                    hideKeyboard();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            //busca
            if (!Utilities.isNullOrBlank(this.clienteId)) {
                // The loop does not stop at a match, so with duplicate ids the last match ends up
                // selected.
                for (int i = 0; i < clientes.size(); i++) {
                    if (String.valueOf(clientes.get(i).getDayCount()).equals(String.valueOf(this.clienteId))) {
                        this.clienteSpinner.setSelection(i, true);
                        Log.i(this.logTag, "SELECCIONA ===>" + clientes.get(i).getDayCount() + " busca:" + this.clienteId);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the payment-mode spinner from clienteProvider. The first mode's id and day count
     * become the default only while modalidadId is null, so an empty string set elsewhere is kept.
     * Exceptions are printed and leave the spinner as it was.
     */
    private void loadModalidades() {
        try {

            final List<PaymentMode> modalidades = this.clienteProvider.findAll();
            // The options mirror modalidades in the same order, with the id as key and the name as
            // value.
            ArrayList<KeyValuePair> opciones = new ArrayList<KeyValuePair>();

            for (int i = 0; i < modalidades.size(); i++) {
                if (i == 0 && null == this.modalidadId) {
                    this.modalidadId = String.valueOf(modalidades.get(i).getId());
                    this.frecuenciaDias = modalidades.get(i).getDays();
                }

                KeyValuePair opcion = new KeyValuePair();
                opcion.setKey(String.valueOf(modalidades.get(i).getId()));
                opcion.setValue(modalidades.get(i).getName());
                opciones.add(opcion);
            }

            OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this.activity, opciones, true);
            this.modalidadSpinner.setAdapter(adapter);
            this.modalidadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Indexes modalidades directly by spinner position, so it relies on the
                    // adapter showing the options in list order; frecuenciaDias follows the
                    // selection.
                    modalidadId = String.valueOf(modalidades.get(position).getId());
                    frecuenciaDias = modalidades.get(position).getDays();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            //busca
            if (!Utilities.isNullOrBlank(this.modalidadId)) {
                for (int i = 0; i < modalidades.size(); i++) {
                    if (String.valueOf(modalidades.get(i).getId()).equals(this.modalidadId)) {
                        this.modalidadSpinner.setSelection(i, true);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds request-type suggestions to the autocomplete field; there is no try/catch, so a
     * provider exception propagates out of onCreateView.
     */
    private void loadTiposSolicitud() {
        final List<CreditRequestType> tipos = this.tipoSolicitudProvider.getAllCreditRequestTypes();
        CreditRequestTypeAdapter adapter = new CreditRequestTypeAdapter(this.activity, tipos, 1);
        this.tipoSolicitudInput.setAdapter(adapter);

        this.tipoSolicitudInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the adapter's item at the clicked position, so the filtered position maps
                // to the right type; the field text becomes the type name, which is the value sent
                // as Keys.typeKey.
                CreditRequestType objeto = (CreditRequestType) parent.getAdapter().getItem(position);
                tipoSolicitudInput.setText(objeto.getName());
                tipoSolicitudId = String.valueOf(objeto.getRequestTypeId());
                hideKeyboard();
            }
        });
    }

    /**
     * Fills the valuator spinner from valorizadorProvider and defaults valorizadorId to the first
     * valuator when it is null or blank. With an empty list no adapter is installed and the id may
     * stay blank, which validarFormulario then reports.
     */
    private void loadValorizadores() {

        try {

            final List<Valuator> valorizadores = this.valorizadorProvider.listValuators();
            ArrayList<KeyValuePair> opciones = new ArrayList<KeyValuePair>();

            for (int i = 0; i < valorizadores.size(); i++) {
                if (i == 0) {
                    if (this.valorizadorId == null || this.valorizadorId.trim().equals("")) {
                        this.valorizadorId = String.valueOf(valorizadores.get(i).getValuatorId());
                    }
                }

                KeyValuePair opcion = new KeyValuePair();
                opcion.setKey(String.valueOf(valorizadores.get(i).getValuatorId()));
                opcion.setValue(valorizadores.get(i).getValuatorName());
                opciones.add(opcion);
            }

            if (valorizadores.size() > 0) {
                OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this.activity, opciones, true);
                this.valorizadorSpinner.setAdapter(adapter);
                this.valorizadorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Like the payment-mode listener, this maps the spinner position straight
                        // onto the valorizadores list.
                        valorizadorId = String.valueOf(valorizadores.get(position).getValuatorId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Matches on the option keys, which hold the valuator ids as strings.
                if (!Utilities.isNullOrBlank(this.valorizadorId)) {
                    for (int i = 0; i < opciones.size(); i++) {
                        if (opciones.get(i).getKey().equals(this.valorizadorId)) {
                            this.valorizadorSpinner.setSelection(i);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the schedule from a response string. The code reads the object
     * "jxSolicitudCreditoVista", takes its "cuotas" array, maps each entry into a ClientRecord
     * used as a table row, and sums "ctaTtalPgar" into the total. For example, two entries of
     * 100.5 each give a count of 2 and a total of formatMoney(201.0).
     */
    private void showCuotas(String obj) {
        try {
            this.cuotas.clear();
            double pTotalAbonos = 0;

            try {
                JSONObject jObject = new JSONObject(obj.trim());
                JSONObject jo = jObject.getJSONObject("jxSolicitudCreditoVista");
                // This local array shadows the cuotas field; the this.cuotas references are the
                // row list.
                JSONArray cuotas = jo.getJSONArray("cuotas");

                // The count is written even when it is zero.
                this.numeroCuotasText.setText(String.valueOf(cuotas.length()));

                if (cuotas.length() > 0) {
                    for (int i = 0; i < cuotas.length(); i++) {
                        JSONObject cuota = cuotas.getJSONObject(i);
                        ClientRecord objeto = new ClientRecord();
                        // Row fields: photo is the capital, document the date, firstName the total
                        // to pay, lastName the current interest, and middleName is left empty. A
                        // malformed number throws NumberFormatException, which skips the inner
                        // JSON catch and is printed by the outer catch; rows added before the
                        // failure stay in the list.
                        objeto.setPhoto(Utilities.formatMoney(Double.parseDouble(cuota.getString("ctaCptal"))));
                        objeto.setDocument(cuota.getString(Keys.dateKey));
                        objeto.setFirstName(Utilities.formatMoney(Double.parseDouble(cuota.getString("ctaTtalPgar"))));
                        objeto.setLastName(Utilities.formatMoney(Double.parseDouble(cuota.getString("ctaIntresCrrnte"))));
                        objeto.setMiddleName("");
                        pTotalAbonos += cuota.getDouble("ctaTtalPgar");
                        this.cuotas.add(objeto);
                    }

                    // The table is shown and rebuilt only when at least one installment arrived.
                    this.cuotasTable.setVisibility(View.VISIBLE);
                    setupCuotasTable();
                    this.totalAbonosText.setText(Utilities.formatMoney(pTotalAbonos));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no rows, the section title is reset to its default text and hidden.
            if (this.cuotas.isEmpty()) {
                this.cuotasTitleText.setText(getString(R.string.cuotas));
                this.cuotasTitleText.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a fresh CuotasAdapter and table adapter over the shared row list, loads headers and
     * cells, and sets each of the five columns to a fifth of the screen width. For example, 1080
     * px gives 216 px per column; integer division drops any remainder.
     */
    private void setupCuotasTable() {

        this.cuotasAdapter = new CuotasAdapter(this.activity, this.cuotas);

        this.tableDataAdapter = new CashTableAdapter(this.activity, this.cuotasAdapter);
        this.cuotasTable.setAdapter(this.tableDataAdapter);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        this.tableDataAdapter.setAllItems(this.cuotasAdapter.getColumnHeaders(), this.cuotasAdapter.getRowHeaders(), this.cuotasAdapter.getCells());
        // Setup the column's width
        this.cuotasTable.setColumnWidth(0, (width / 5));
        this.cuotasTable.setColumnWidth(1, (width / 5));
        this.cuotasTable.setColumnWidth(2, (width / 5));
        this.cuotasTable.setColumnWidth(3, (width / 5));
        this.cuotasTable.setColumnWidth(4, (width / 5));

    }

    /**
     * Posts the form; guardar is "N" to simulate and "S" to save. Each form value is URL-encoded
     * into a map, which QueryBuilder turns into the body, and RemoteApi sends it asynchronously
     * with session-built headers. The progress indicator shown here is hidden in the callback's
     * branches and catch blocks.
     */
    private void enviarSolicitud(final String guardar) {

        try {

            SessionManager.showProgress(this.activity);
            Map<String, String> options = new HashMap<>();
            // URLEncoder.encode throws on null, so both callers run validarFormulario first so
            // that the ids below are not blank.
            options.put(Keys.userUserKey, URLEncoder.encode(this.sesion.getUser(), "UTF-8"));
            options.put(Keys.userPasswordKey, URLEncoder.encode(this.sesion.getPassword(), "UTF-8"));
            options.put(Keys.companySlugKey, URLEncoder.encode(this.sesion.getCompanySlug(), "UTF-8"));
            // The request date is sent with " 00:00" appended; the first-installment date gets the
            // same suffix, or is empty when its field is empty.
            options.put(Keys.dateKey, URLEncoder.encode(fechaSolicitudText.getText().toString() + " 00:00", "UTF-8"));
            options.put(Keys.firstInstallmentDateKey, URLEncoder.encode(!Utilities.isTextViewEmpty(fechaPrimeraCuotaText) ? fechaPrimeraCuotaText.getText().toString() + " 00:00" : "", "UTF-8"));
            options.put(Keys.creditRequestValueKey, URLEncoder.encode(valorSolicitudText.getText().toString(), "UTF-8"));
            options.put(Keys.creditRequestInterestValueKey, URLEncoder.encode(interesText.getText().toString(), "UTF-8"));
            options.put(Keys.creditRequestTermKey, URLEncoder.encode(plazoText.getText().toString(), "UTF-8"));
            options.put(Keys.creditRequestCustomerPersonIdKey, URLEncoder.encode(this.clienteId, "UTF-8"));
            // The selected payment-mode id.
            options.put(Keys.creditRequestPaymentModalityIdKey, URLEncoder.encode(this.modalidadId, "UTF-8"));
            options.put(Keys.valuatorCompanyValuatorIdKey, URLEncoder.encode(this.valorizadorId, "UTF-8"));
            options.put("slctud_crdto_valor_dia_snstro", URLEncoder.encode(Utilities.getTextOrEmpty(this.valorAdicionalText), "UTF-8"));
            options.put("slctud_crdto_dias_snstro", URLEncoder.encode(Utilities.getTextOrEmpty(this.diasAdicionalText), "UTF-8"));
            options.put(Keys.typeKey, URLEncoder.encode(this.tipoSolicitudInput.getText().toString(), "UTF-8"));
            options.put("otros", URLEncoder.encode("0", "UTF-8"));
            // These two values go in unencoded; the previous-request id is null unless the form is
            // a renewal.
            options.put("guardar", guardar);
            options.put("id_solicitud_anterior", this.solicitudAnteriorId);
            // The schedule card is shown before the response arrives.
            this.cuotasCard.setVisibility(View.VISIBLE);

            String body = QueryBuilder.build(options);
            RemoteApi api = ServiceFactory.createService(RemoteApi.class);
            Call<ResponseBody> call = api.registrar_solicitud_credito(body, ServiceFactory.buildHeaders(RegistrarPrestamoFragment.this.activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            // The body can be read only once, so the string is kept and reused for
                            // both JSON parsing and ResponseParser.
                            String result = response.body().string();
                            JSONObject jObject = new JSONObject(result);
                            // The rows are cleared before parsing so that a reply without a
                            // schedule leaves the list empty.
                            RegistrarPrestamoFragment.this.cuotas.clear();
                            // When ResponseParser.parseFlagTwo returns true, no schedule is shown
                            // and a failure toast appears instead.
                            if (!ResponseParser.parseFlagTwo(result)) {
                                showCuotas(result);
                                // Save path: toast the server's "mensaje", or a default text when
                                // it is null, then clear the amount fields.
                                if (guardar.equals("S")) {
                                    SessionManager.hideProgress();
                                    Toast toast = Toast.makeText(
                                            RegistrarPrestamoFragment.this.activity,
                                            jObject.isNull("mensaje")
                                                    ? RegistrarPrestamoFragment.this.activity.getString(R.string.proceso_ejecutado_extisamente)
                                                    : jObject.getString("mensaje"),
                                            Toast.LENGTH_LONG);
                                    toast.show();

                                    RegistrarPrestamoFragment.this.valorSolicitudText.setText("");
                                    RegistrarPrestamoFragment.this.interesText.setText("");
                                    RegistrarPrestamoFragment.this.plazoText.setText("");
                                    // finish() does not stop the code below, so the detail
                                    // activity still starts even when the host activity is
                                    // finishing.
                                    if (RegistrarPrestamoFragment.this.finalizar) {
                                        RegistrarPrestamoFragment.this.activity.finish();
                                    }

                                    // Opens the client's detail screen and clears the session
                                    // entry keyed by "FragmentClienteDetalle" plus the client id.
                                    Intent intent = new Intent(RegistrarPrestamoFragment.this.activity, Ad_detail_activity.class);
                                    intent.putExtra("adId", RegistrarPrestamoFragment.this.clienteId);
                                    RegistrarPrestamoFragment.this.activity.startActivity(intent);
                                    RegistrarPrestamoFragment.this.sesion.putString("FragmentClienteDetalle" + RegistrarPrestamoFragment.this.clienteId, "");
                                    Keys.initialized = true;

                                } else {
                                    // Simulation path: the send button appears only when the reply
                                    // produced rows, and the server message is shown only when it
                                    // is present.
                                    if (!cuotas.isEmpty()) {
                                        enviarButton.setVisibility(View.VISIBLE);
                                    }
                                    SessionManager.hideProgress();

                                    if (!jObject.isNull("mensaje")) {
                                        Toast toast = Toast.makeText(
                                                RegistrarPrestamoFragment.this.activity,
                                                jObject.getString("mensaje"),
                                                Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            } else {
                                Toast toast = Toast.makeText(
                                        RegistrarPrestamoFragment.this.activity,
                                        RegistrarPrestamoFragment.this.activity.getString(R.string.proceso_ejecutado_fallido),
                                        Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            SessionManager.hideProgress();
                        }
                        // Runs after either branch of the flag check, so the failure-toast branch
                        // also hides progress here.
                        SessionManager.hideProgress();

                    } catch (org.json.JSONException e) {

                        SessionManager.hideProgress();
                        e.printStackTrace();

                    } catch (java.io.IOException e) {

                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info LoginPost error", String.valueOf(t));
                    Log.d("info LoginPost error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Shows a titled list of three string-resource options; AlertDialog item lists close
     * themselves when an item is tapped.
     */
    private void showImageOptionsDialog() {
        final CharSequence[] items = {getString(R.string.cliente_capturar_imagen), getString(R.string.cliente_seleccionar_imagen), getString(R.string.cancelar)};
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.cliente));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item != 0 && item != 1 && item == 3) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Validates, then queues a simulation. Because the call is asynchronous, the emptiness check
     * below reads rows left by an earlier response, not by this one.
     */
    private void simular() {
        if (validarFormulario()) {
            this.enviarSolicitud("N");
            if (!cuotas.isEmpty()) {
                this.enviarButton.setVisibility(View.VISIBLE);
                this.enviarButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Checks interest, amount and term fields, then the payment-mode, valuator and client ids,
     * then the request date, in that order. The first failure marks the field with "!" where there
     * is one, shows a "required" message made of two string resources, and returns false.
     */
    private boolean validarFormulario() {
        if (Utilities.isTextViewEmpty(interesText)) {
            interesText.setError("!");
            showMessageDialog(getString(R.string.campo_requerido) + getString(R.string.valorizador_interes));
            return false;
        } else if (Utilities.isTextViewEmpty(valorSolicitudText)) {
            valorSolicitudText.setError("!");
            showMessageDialog(getString(R.string.campo_requerido) + getString(R.string.valorizador_valor_solicitud));
            return false;
        } else if (Utilities.isTextViewEmpty(plazoText)) {
            plazoText.setError("!");
            showMessageDialog(getString(R.string.campo_requerido) + getString(R.string.plazo));
            return false;
        } else {
            if (Utilities.isNullOrBlank(this.modalidadId)) {
                showMessageDialog(getString(R.string.campo_requerido) + getString(R.string.modalidad_pago));
                return false;
            }

            if (Utilities.isNullOrBlank(this.valorizadorId)) {
                showMessageDialog(getString(R.string.campo_requerido) + getString(R.string.valorizador));
                return false;
            }

            if (Utilities.isNullOrBlank(this.clienteId)) {
                showMessageDialog(getString(R.string.campo_requerido) + getString(R.string.registre_cliente));
                return false;
            }

            if (Utilities.isNullOrBlank(this.fechaSolicitudText.getText().toString())) {
                fechaSolicitudText.setError("!");
                showMessageDialog(getString(R.string.campo_requerido) + getString(R.string.fecha_solicitud));
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCallAction(int option) {
        showImageOptionsDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Stores the context only when it is an Activity; otherwise the activity field keeps its
     * previous value.
     */
    private void attachContext(Context context) {
        Log.i(this.logTag, "-onAttach------------> ");

        // check if context that was passed in is an Activity
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Both attach overloads call attachContext; when both run for the same host, the second call
     * assigns the same activity again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachContext(activity);
    }

    /**
     * Sets up the form in an order the code depends on. The session and providers are created
     * before any view uses them. Arguments are read before the lists load, so preselected ids win.
     * Renewal data is applied after clients, valuators and types load but before loadModalidades,
     * so the renewal's mode id is preselected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registrar_prestamo, container, false);
        this.sesion = new SessionManager(this.activity);
        this.valorizadorProvider = new ValuatorDao(this.activity);
        this.clienteProvider = new PaymentModeDao(this.activity);
        // The UserDao is constructed but not kept.
        new UserDao(this.activity);
        this.modalidadProvider = new ClienteRepository(this.activity);
        this.tipoSolicitudProvider = new CreditRequestTypeCache(this.activity);
        this.clienteSpinner = rootView.findViewById(R.id.spinnerCliente);
        this.valorAdicionalText = rootView.findViewById(R.id.textValorAdicional);

        //Leer parametros
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing client argument becomes "", which loadClientes treats as blank and
            // replaces with the first client.
            this.clienteId = bundle.getString(Keys.customerPersonIdKey, "");
            this.renovacion = (LoanDetails) bundle.getSerializable(Keys.creditRequestIdKey);
            this.finalizar = bundle.getBoolean("finalizar");
            this.valorizadorId = bundle.getString("vlrzdorId", "");
            Log.i(this.logTag, "codigoValorizador: " + valorizadorId);
        }

        this.cuotasRecycler = rootView.findViewById(R.id.ratingRecylerView);

        LinearLayoutManager llm = new LinearLayoutManager(this.activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        this.cuotasRecycler.setLayoutManager(llm);

        this.cuotasTitleText = rootView.findViewById(R.id.seccionTituloCuotas);

        this.simularButton = rootView.findViewById(R.id.textViewSimular);
        // Color.parseColor throws IllegalArgumentException on an unparsable session color, and
        // nothing here catches it.
        this.simularButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(this.sesion.getAccentColor()), Color.parseColor(this.sesion.getPrimaryColor())));

        this.primeraCuotaText = (TextView) rootView
                .findViewById(R.id.textPrimeraCuota);
        this.enviarButton = rootView.findViewById(R.id.textViewSend);

        this.primeraCuotaText.setBackground(Utilities.createButtonDrawable(Color.parseColor(this.sesion.getSecondaryColor()), Color.parseColor(this.sesion.getSecondaryColor())));
        this.enviarButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(this.sesion.getSecondaryColor()), Color.parseColor(this.sesion.getSecondaryColor())));
        this.cuotasCard = rootView.findViewById(R.id.card_viewCuotas);
        this.modalidadSpinner = rootView.findViewById(R.id.spinnerModalidad);
        this.tipoSolicitudInput = rootView.findViewById(R.id.spinnerTipoSolicitud);
        this.numeroCuotasText = rootView.findViewById(R.id.numero_cuotas);
        this.totalAbonosText = rootView.findViewById(R.id.totalAbonos);
        this.numeroCuotasText.setBackgroundColor(Color.parseColor(this.sesion.getPrimaryColor()));
        this.totalAbonosText.setBackgroundColor(Color.parseColor(this.sesion.getPrimaryColor()));
        this.interesText = rootView.findViewById(R.id.textInteres);
        this.valorSolicitudText = rootView.findViewById(R.id.textValorSolicitud);
        this.plazoText = rootView.findViewById(R.id.textNumeroCuotas);
        this.valorAdicionalText = rootView.findViewById(R.id.textValorAdicional);
        this.diasAdicionalText = rootView.findViewById(R.id.textDiasAdicional);
        this.valorSolicitudText.requestFocus();

        new AutocompleteFilter.Builder().setTypeFilter(2);
        this.activity.setTitle(this.getString(R.string.cliente_registrar_prestamo));

        this.valorizadorSpinner = rootView.findViewById(R.id.spinnerValorizador);
        this.enviarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validarFormulario()) {

                    enviarSolicitud("S");
                    if (!cuotas.isEmpty()) {
                        enviarButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Tapping the first-installment label opens a picker that starts one payment-mode period
        // after the request date and writes into the first-installment field, which is looked up
        // later but read only when tapped.
        this.primeraCuotaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFechaSolicitud(fechaPrimeraCuotaText);
            }
        });

        this.fechaSolicitudText = rootView.findViewById(R.id.textFechaSolicitud);
        this.fechaPrimeraCuotaText = rootView.findViewById(R.id.textFechaPrimeraCuota);

        // On touch-down the request-date field opens a picker that writes back into it; returning
        // false lets the EditText still handle the touch.
        this.fechaSolicitudText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) pickFechaPrimeraCuota(fechaSolicitudText);
                return false;
            }
        });
        // Prefills today in the same "yyyy/MM/dd" pattern that pickFechaSolicitud parses.
        this.fechaSolicitudText.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));

        // The send button stays hidden until a simulation or a dialog button finds schedule rows.
        this.enviarButton.setVisibility(View.GONE);
        // Send handler: validates, saves with "S", and hides the button when rows are already
        // shown.
        this.enviarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validarFormulario()) {

                    enviarSolicitud("S");
                    if (!cuotas.isEmpty()) {
                        enviarButton.setVisibility(View.GONE);
                    }
                }
            }
        });


        this.valorizadorSpinner = rootView.findViewById(R.id.spinnerValorizador);
        this.simularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simular();
            }
        });

        // The refresh layout belongs to the host activity and is disabled while this form is
        // shown.
        SwipeRefreshLayout mSwipeRefreshLayout = this.activity.findViewById(R.id.swipe_refresh_layout);
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setEnabled(false);
        }
        this.loadValorizadores();
        this.loadClientes();
        this.loadTiposSolicitud();

        this.cuotasTable = rootView.findViewById(R.id.content_container);

        // Renewal mode: the code takes the payment-mode id from getLoanId, the term from getCycle,
        // the interest from getRate and the previous-request id from getClientId.
        if (this.renovacion != null && this.renovacion.getClientId() != null) {
            this.activity.setTitle(this.getString(R.string.renovacion));
            this.modalidadId = String.valueOf(this.renovacion.getLoanId());
            this.plazoText.setText(this.renovacion.getCycle() + "");
            this.interesText.setText(this.renovacion.getRate() + "");
            // The amount is truncated to two decimals, so 1234.567 becomes floor(123456.7) / 100 =
            // 1234.56; a zero or negative value leaves the field empty, and the simulation below
            // then stops at validation with a required-amount message.
            this.valorSolicitudText.setText(this.renovacion.getDiscount() > 0 ? (Math.floor(this.renovacion.getDiscount() * 100) / 100) + "" : "");
            this.solicitudAnteriorId = String.valueOf(this.renovacion.getClientId());
            // Simulates right away so the renewal's schedule loads without a tap.
            this.simular();
        }
        this.loadModalidades();

        return rootView;
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with no focused view it does
     * nothing.
     */
    public void hideKeyboard() {
        if (this.activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = this.activity.getCurrentFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows a message in a new untitled dialog with a transparent window background and buttons in
     * the primary color. Either button dismisses it and shows the send button if schedule rows
     * exist. Touching outside also closes the dialog, but that path leaves the button unchanged.
     */
    void showMessageDialog(String message) {

        this.dialogo = new Dialog(this.activity, R.style.customDialog);
        this.dialogo.setCanceledOnTouchOutside(true);
        this.dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialogo.setContentView(R.layout.dialog_reportes);
        this.dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#00000000")));

        Button btnEnviar = this.dialogo.findViewById(R.id.send_button);
        Button btnCancelar = this.dialogo.findViewById(R.id.cancel_button);
        btnEnviar.setBackgroundColor(Color.parseColor(this.sesion.getPrimaryColor()));
        btnCancelar.setBackgroundColor(Color.parseColor(this.sesion.getPrimaryColor()));
        TextView txtMessage = this.dialogo.findViewById(R.id.editText3);
        txtMessage.setText(message);

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cuotas.isEmpty()) {
                    enviarButton.setVisibility(View.VISIBLE);
                }
                dialogo.dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogo.dismiss();
                if (!cuotas.isEmpty()) {
                    enviarButton.setVisibility(View.VISIBLE);
                }
            }
        });
        this.dialogo.show();
    }

    /**
     * An IllegalStateException from the superclass resume is printed instead of propagated.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
