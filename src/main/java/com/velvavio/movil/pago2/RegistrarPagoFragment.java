/*
 * Registers a payment against one installment from a dialog-style screen. On creation it reads the
 * installment id from the arguments and picks a plain or authenticated API service. It then asks
 * the server for the payment options and balance, and bindSaldoCuota fills the form from that
 * reply with one radio button per option. The send button works in two steps tracked by pasoPago:
 * the first tap recomputes the total and the second calls submitPago. A successful submission
 * shows the server message, optionally prints a receipt over Bluetooth, then navigates back; ctaId
 * is static, so every instance reads and writes the same id.
 */
package com.velvavio.movil.pago2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.datos.cliente.InstallmentView;
import com.velvavio.movil.pago.Resumen;
import com.velvavio.movil.table.LoanTableHandler;
import com.velvavio.movil.table.LoanTableModel;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.BluetoothPrinter2;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

import androidx.core.view.ViewCompat;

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

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressListener only so that any onCallAction callback closes the held dialog.
 */
public class RegistrarPagoFragment extends DialogFragment implements Serializable, ProgressListener {


    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private String logTag = this.getClass().getSimpleName();

    SessionManager sessionManager;

    /**
     * Shared by showDatePicker: it starts at the current time and keeps the last chosen date, so
     * the next picker opens on it.
     */
    private Calendar calendar = Calendar.getInstance();


    /**
     * Static, so all instances share it; onCreateView sets it from the arguments ("0" when the key
     * is missing) and loadAdDetails overwrites it again with the same value.
     */
    public static String ctaId;

    public ArrayList<ClientRecord> items = new ArrayList<ClientRecord>();

    EditText fechaPagoInput;
    TextView enviarButton;
    RemoteApi apiService;
    InstallmentView saldoCuota;
    TextView fechaVencimientoView;
    TextView descuentoInteresView;
    TextView descuentoMoraView;
    TextView descuentoMultaView;
    TextView valorAbonoView;
    TextView valorTotalView;
    RadioGroup radioGroup;

    TextView messageView;
    TextView callView;


    /**
     * 0 means the next send tap recalculates, 1 means it submits; choosing a payment option resets
     * it to 0 so a fresh review is needed.
     */
    int pasoPago = 0;
    /**
     * Code of the chosen option; stays null until a radio button is clicked, and submitPago then
     * falls back to "5".
     */
    private String opcionPago;
    Dialog dialog;
    RecyclerView ratingRecyclerView;

    private TableView tableView;
    private LoanTableModel tableData;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;

    /**
     * The result code is ignored; every callback just closes the dialog.
     */
    @Override
    public void onCallAction(int mResult) {
        dismissDialog();
    }

    public void dismissDialog() {
        // The null check lets this run when no dialog is held.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Logs the attach event; shared by both onAttach variants.
     */
    private void logAttach(Context context) {
        Log.i(logTag, "-onAttach------------> ");

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * implement onAttach function.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        logAttach(activity);
    }

    /**
     * implement onAttach function.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        logAttach(context);
    }

    /**
     * Sends the user, password, company slug and installment id as an encoded query to
     * opciones_pago, asynchronously. Progress is shown before the request and hidden on every
     * callback path; a failure is only logged, so the form keeps its empty defaults. On success
     * the whole body goes to bindSaldoCuota.
     */
    private void loadAdDetails(String idAviso) {
        ctaId = idAviso;
        try {

            SessionManager.showProgress(getActivity());

            Map<String, String> params = new HashMap<>();
            // Each value is URL-encoded as UTF-8 before QueryBuilder joins the map into one query
            // string.
            params.put(Keys.userUserKey, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));

            params.put(Keys.userPasswordKey, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));

            params.put("pgoCtaCtaId", URLEncoder.encode(ctaId, "UTF-8"));

            String query = QueryBuilder.build(params);

            Call<ResponseBody> call = apiService.opciones_pago(query, ServiceFactory.buildHeaders(getActivity()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(throwable));

                    String mensaje = String.valueOf(throwable.getMessage()
                            + throwable.getCause() + throwable.fillInStackTrace());

                    Log.d("info AdDetails error", mensaje);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body stream can be read only once, so the text is captured here
                            // and handed on as a String.
                            String thatResponse = response.body().string();

                            bindSaldoCuota(thatResponse);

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
        }

    }

    /**
     * Opens a date picker preset to the shared calendar. The chosen year, month and day are
     * written back into the calendar and shown in the field. monthOfYear is zero-based, as is
     * Calendar.MONTH, so it is stored unchanged.
     */
    private void showDatePicker(final EditText fecha) {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Same yyyy/MM/dd pattern as the prefilled payment date, so the submitted text has
                // one shape whichever way it was set.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                String formattedDate = sdf.format(calendar.getTime());
                if (fecha != null) {
                    fecha.setText(formattedDate);
                }

            }

        };
        new DatePickerDialog(getContext(), date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Parses the same reply twice, once into the payment options and once into the installment
     * balance. Any parse or view error is printed and swallowed, leaving the form as far as it
     * got.
     */
    private void bindSaldoCuota(String response) {

        try {

            ResponseParser responseParser = new ResponseParser(getActivity().getBaseContext(),
                    null);
            List<Resumen> opcionesPago = responseParser.parseOpcionesPago(response);


            responseParser = new ResponseParser(getActivity().getBaseContext(),
                    null);
            saldoCuota = responseParser.parseSaldoCuota(response);



            // Everything is locked first, so a discount field becomes editable only if its charge
            // check below unlocks it.
            valorTotalView.setEnabled(false);
            valorAbonoView.setEnabled(false);
            descuentoInteresView.setEnabled(false);
            descuentoMoraView.setEnabled(false);
            descuentoMultaView.setEnabled(false);

            fechaVencimientoView.setText(saldoCuota.getDueDate());

            Log.i(logTag, "vSaldoCuota.getCtaVncmnto()=>"
                    + saldoCuota.getDueDate());

            descuentoInteresView.setText("0");
            descuentoMoraView.setText("0");
            valorTotalView.setText("0");
            // The payment amount starts blank; recalcularTotal turns blank into "0" before
            // computing.
            valorAbonoView.setText("");
            descuentoMultaView.setText("0");


            // Se está mostrando campos editables si tienen valor
            if ((saldoCuota.getInterest() > 0)) {
                descuentoInteresView.setText("0");
                descuentoInteresView.setEnabled(true);
            }
            if ((saldoCuota.getPenalty() > 0)) {
                descuentoMoraView.setText("0");
                descuentoMoraView.setEnabled(true);
            }
            if ((saldoCuota.getDiscount() > 0)) {
                descuentoMultaView.setText("0");
                descuentoMultaView.setEnabled(true);
            }

            valorTotalView.setEnabled(false);


            // With no options nothing is added, and opcionPago stays null until submitPago
            // defaults it.
            if (opcionesPago.size() > 0) {
                RadioGroup opcionesGroup = new RadioGroup(getActivity().getBaseContext());
                opcionesGroup.setOrientation(RadioGroup.VERTICAL);
                for (int j = 0; j < opcionesPago.size(); j++) {
                    RadioButton[] rb = new RadioButton[1];
                    rb[0] = new RadioButton(getActivity().getBaseContext());
                    // The option code becomes the button id, so a non-numeric code throws
                    // NumberFormatException; the catch below then stops building the remaining
                    // buttons.
                    rb[0].setId(Integer.parseInt(opcionesPago.get(j).getCodigo()));

                    // The tag carries the whole Resumen, so the click handler reads the code and
                    // amount straight from the clicked view.
                    rb[0].setTag(opcionesPago.get(j));
                    rb[0].setText(opcionesPago.get(j).getDescripcion());


                    rb[0].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Resumen rb = (Resumen) v.getTag();
                            opcionPago = rb.getCodigo();

                            // Id 5 is the option whose code is "5": the amount field is unlocked
                            // and reset to 0. Any other option fills it with its formatted monto
                            // and locks it.
                            if (v.getId() == new Integer(5)
                                    .intValue()) {
                                // Se esta digitando otro valor
                                valorAbonoView.setEnabled(true);
                                valorAbonoView.setText("0");
                            } else {
                                valorAbonoView.setEnabled(false);
                                valorAbonoView.setText(Utilities.formatMoney(rb
                                        .getMonto()));
                            }
                            recalcularTotal();
                            // Resetting the step makes the next send tap recalculate instead of
                            // submitting right after a change of option.
                            pasoPago = 0;
                        }
                    });

                    opcionesGroup.addView(rb[0]);

                }

                // The buttons are direct children of opcionesGroup, which keeps them mutually
                // exclusive; the layout's radioGroup only hosts that inner group.
                radioGroup.addView(opcionesGroup);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the table model from items, wraps it in the handler adapter, and pushes column
     * headers, row headers and cells into the view. onCreateView calls it only when items is not
     * empty.
     */
    private void setupTable() {
        tableData = new LoanTableModel(getContext(), items);


        tableAdapter = new LoanTableHandler(getContext(), tableData);

        tableView.setAdapter(tableAdapter);
        tableAdapter.setAllItems(tableData.getColumnHeaders(), tableData.getRowHeaders(), tableData.getCells());

    }

    /**
     * Order matters here: the session manager is needed before the arguments and colors are used,
     * and apiService must be set before loadAdDetails sends its request. The table lookup after
     * the request is fine because the reply arrives asynchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_registrar_pago, container,
                false);
        sessionManager = new SessionManager(getActivity());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            ctaId = bundle.getString("pgoCtaCtaId", "0");

            Log.i(logTag, ctaId);
        }


        InstallmentDao database = new InstallmentDao(getContext());


        getActivity().setTitle(getString(R.string.registrar_pago));
        getActivity();

        radioGroup = view.findViewById(R.id.radiogroup);

        enviarButton = view.findViewById(R.id.textViewSend);


        descuentoInteresView = (TextView) view
                .findViewById(R.id.textDescuentoInteres);
        descuentoMoraView = (TextView) view
                .findViewById(R.id.textDescuentoMora);

        descuentoMultaView = (TextView) view
                .findViewById(R.id.textDescuentoMulta);

        valorAbonoView = view.findViewById(R.id.textValorAbono);
        valorTotalView = view.findViewById(R.id.textValorTotal);

        fechaVencimientoView = view.findViewById(R.id.fechaVencimiento);

        fechaPagoInput = view.findViewById(R.id.textFechaPago);

        // Prefilled with today's date in yyyy/MM/dd, so a payment can be sent without opening the
        // picker.
        fechaPagoInput.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));

        // Opens the picker on touch-down; returning false lets the EditText still handle the event
        // as usual.
        fechaPagoInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(fechaPagoInput);
                }
                return false;
            }
        });

        enviarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // First tap: recompute and move to step 1. Second tap: submit and go back to step
                // 0.
                switch (pasoPago) {
                    case 0:
                        recalcularTotal();
                        pasoPago++;
                        break;
                    case 1:
                        submitPago();
                        pasoPago = 0;
                        break;
                }
            }
        });

        // These views are looked up in the host activity, not in this layout, hence the null
        // checks. Color.parseColor throws IllegalArgumentException on a malformed color string.
        messageView = getActivity().findViewById(R.id.message);
        callView = getActivity().findViewById(R.id.call);
        if (messageView != null) {
            messageView.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
        }
        if (callView != null) {
            callView.setBackgroundColor(Color.parseColor(sessionManager.getPrimaryColor()));
        }

        ratingRecyclerView = view.findViewById(R.id.ratingRecylerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        ratingRecyclerView.setLayoutManager(layoutManager);
        // Turning off nested scrolling makes the list scroll with its parent container instead of
        // on its own.
        ViewCompat.setNestedScrollingEnabled(ratingRecyclerView, false);

        // Local sessions get a plain service; otherwise the service is built with the session's
        // user and password.
        if (sessionManager.isLocal()) {

            apiService = ServiceFactory.createService(RemoteApi.class);
        } else {
            apiService = ServiceFactory.createAuthenticatedService(RemoteApi.class, sessionManager.getUser(), sessionManager.getPassword(), getActivity());
        }


        loadAdDetails(ctaId);

        tableView = view.findViewById(R.id.content_container);

        if (tableView == null) {
            Log.i(logTag, "ERROR");
        }

        if (!items.isEmpty()) {
            setupTable();
        }


        return view;
    }


    /**
     * Sends the form to registrar_pago: credentials, installment id, the three discounts, the
     * total, the option code and the payment date. Amounts are parsed to numbers and then
     * concatenated back to strings. On success it shows the message, may print, then goes back.
     */
    private void submitPago() {

        ctaId = ctaId;

        try {

            // "5" is the option where the amount is typed by hand
            if (opcionPago == null) {
                opcionPago = "5";
            }

            // Recomputed so the total sent matches the fields as they stand now. Example: a
            // payment of 200 with discounts 20, 10 and 0 sends 170.
            recalcularTotal();

            SessionManager.showProgress(getActivity());

            Map<String, String> pagoMap = new HashMap<>();
            pagoMap.put(Keys.userUserKey, URLEncoder.encode(sessionManager.getUser(), "UTF-8"));

            pagoMap.put(Keys.userPasswordKey, URLEncoder.encode(sessionManager.getPassword(), "UTF-8"));
            pagoMap.put(Keys.companySlugKey, URLEncoder.encode(sessionManager.getCompanySlug(), "UTF-8"));

            pagoMap.put("pgoCtaCtaId", URLEncoder.encode(ctaId, "UTF-8"));
            pagoMap.put("pgoCtaDscntoIntres", URLEncoder.encode(Utilities.parseAmount(Utilities.getTextOrEmpty(descuentoInteresView)) + ""));
            pagoMap.put("pgoCtaDscntoMra", URLEncoder.encode(Utilities.parseAmount(Utilities.getTextOrEmpty(descuentoMoraView)) + ""));
            pagoMap.put("pgoCtaDscntoMlta", URLEncoder.encode(Utilities.parseAmount(Utilities.getTextOrEmpty(descuentoMultaView)) + ""));
            pagoMap.put("totalPago", URLEncoder.encode(Utilities.parseAmount(Utilities.getTextOrEmpty(valorTotalView)) + ""));

            pagoMap.put("opcionPago", URLEncoder.encode(opcionPago, "UTF-8"));
            pagoMap.put("pgoCtaFchaPgo", URLEncoder.encode(Utilities.getTextOrEmpty(fechaPagoInput), "UTF-8"));


            String query = QueryBuilder.build(pagoMap);

            Call<ResponseBody> call = apiService.registrar_pago(query, ServiceFactory.buildHeaders(getActivity()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                    SessionManager.hideProgress();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.proceso_ejecutado_fallido), Toast.LENGTH_LONG).show();
                    }
                    Log.d("info AdDetails error", String.valueOf(throwable));

                    String mensaje = String.valueOf(throwable.getMessage()
                            + throwable.getCause() + throwable.fillInStackTrace());

                    Log.d("info AdDetails error", mensaje);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String thatResponse = response.body().string();

                            JSONObject jObj = new JSONObject(thatResponse);

                            // A true flag counts as failure: a generic toast is shown and the
                            // screen stays open, and progress is hidden after this block.
                            if (ResponseParser.parseFlagTwo(thatResponse)) {


                                Toast.makeText(getActivity(), getString(R.string.proceso_ejecutado_fallido), Toast.LENGTH_LONG).show();

                            } else {

                                SessionManager.hideProgress();

                                // The server's "mensaje" text is shown; if that key is missing,
                                // JSONException is thrown and caught below.
                                Toast.makeText(getActivity(), jObj.getString("mensaje"), Toast.LENGTH_LONG).show();

                                // Prints only when "impresion" is present and not JSON null,
                                // sending it to the printer name stored in the session.
                                if (!jObj.isNull("impresion")) {
                                    String impresion = jObj.getString("impresion");
                                    new BluetoothPrinter2(getActivity()).print(impresion, sessionManager.getPrinterName());
                                }

                                // Going back detaches this screen, so it comes after the printing that needs its activity.
                                getActivity().onBackPressed();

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
            // Covers errors while building or encoding the request, and hides the progress that
            // may already be showing.
            e.printStackTrace();
            SessionManager.hideProgress();

        }

    }


    /**
     * Public so the option buttons, the send button and submitPago can all use it. Blank fields
     * are first set to "0", so both the display and the parsing see a number. The total is the
     * payment minus the interest, late-fee and fine discounts. Nothing clamps it, so discounts
     * above the payment give a negative total.
     */
    public void recalcularTotal() {
        try {


            if (Utilities.isTextViewEmpty(valorAbonoView)) {
                valorAbonoView.setText("0");
            }

            if (Utilities.isTextViewEmpty(descuentoInteresView)) {
                descuentoInteresView.setText("0");
            }

            if (Utilities.isTextViewEmpty(descuentoMoraView)) {
                descuentoMoraView.setText("0");
            }

            if (Utilities.isTextViewEmpty(descuentoMultaView)) {
                descuentoMultaView.setText("0");
            }

            Double valorTotal = Utilities.parseAmount(valorAbonoView.getText().toString())
                    - Utilities.parseAmount(Utilities.getTextOrEmpty(descuentoInteresView))
                    - Utilities.parseAmount(Utilities.getTextOrEmpty(descuentoMoraView))
                    - Utilities.parseAmount(Utilities.getTextOrEmpty(descuentoMultaView));

            valorTotalView.setText(Utilities.formatMoney(valorTotal));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        // An IllegalStateException thrown by the superclass resume is printed and swallowed rather
        // than ending the resume.
        try {
            super.onResume();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }


}
