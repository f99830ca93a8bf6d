/*
 * Records a loan payment and a separate additional charge for one client, sends each to the remote
 * API, and can print or share the receipt the server returns. onCreateView reads the arguments
 * into static fields, wires the views and listeners, fills three spinners from local data, and
 * builds the API service and a reusable offline dialog. The main send button needs two taps: the
 * first refreshes the total and the second posts the payment. A successful response stores a
 * "##"-separated receipt in printData, and possibly an image URL, which the print and share
 * buttons read later. When there is no connection, the offline dialog saves the payment locally
 * under the same requestId reference that online sends use.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvavio.movil.R;
import com.velvavio.movil.pagos.FormaPago;
import com.velvavio.movil.pagos.FormaPagoAdapter;
import com.velvavio.movil.pagos.FormaPagoDao;
import com.velvavio.movil.pagos.TipoAdicional;
import com.velvavio.movil.pagos.TipoAdicionalAdapter;
import com.velvavio.movil.pagos.TipoAdicionalDao;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.pago.PagoOffline;
import com.velvavio.movil.pago.PagoOfflineDao;
import com.velvavio.movil.utilidad.AdManager;
import com.velvavio.movil.utilidad.BluetoothPrinter;
import com.velvavio.movil.utilidad.FileDownloader;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;
import com.velvavio.movil.utilidad.model.KeyValuePair;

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
 * Implements ProgressListener so a progress callback can close the dialog field through
 * onCallAction.
 */
public class RegistrarAbonoFragment extends Fragment implements Serializable, ProgressListener {
    /**
     * These fields are static, so every instance shares them and the last onCreateView with
     * arguments wins. sendPayment, sendAdditionalPayment and the offline dialog read them long
     * after the arguments were parsed.
     */
    public static String loanId;
    public static String clientId;
    public static String balance;
    public static String clientName;
    /**
     * Starts empty and is replaced by the "vencidas" argument, which defaults to "0", before it is
     * shown in overdueDaysText.
     */
    public static String overdueDays = "";
    Dialog dialog;
    Dialog offlineDialog;
    RemoteApi apiService;
    Spinner creditSpinner;
    private Spinner paymentTypeSpinner;
    private Spinner paymentMethodSpinner;
    private Activity activity;
    /**
     * One Calendar serves both date pickers, so a date chosen for one field becomes the starting
     * date shown by the other picker.
     */
    private final Calendar calendar = Calendar.getInstance();
    private String pendingCode;
    /**
     * Holds the key of the selected payment type ("1", "2" or "3"). onCreateView sets it to "1"
     * before the spinner exists, so a value is present even if no selection event fires.
     */
    private String paymentType;
    TextView balanceText;
    TextView amountInput;
    TextView additionalAmountInput;
    TextView overdueDaysText;
    TextView totalText;
    EditText calendarText;
    EditText calendarText2;
    TextView resultText;
    TextView resultAdditionalText;
    TextView sendButton;
    TextView sendTemporalButton;
    TextView viewTemporalButton;
    TextView printButton;
    TextView shareButton;
    TextView whatsappShareButton;
    TextView whatsappBusinessShareButton;
    TextView otherShareButton;
    TextView registerAdditionalButton;
    TextView printAdditionalButton;
    TextView shareAdditionalButton;
    TextView messageText;
    TextView callText;
    com.velvavio.movil.utilidad.SessionManager prefs;
    private BluetoothPrinter printer;
    private String creditId;
    private TipoAdicionalDao creditRepo;
    private PagoOfflineDao offlinePaymentRepo;
    /**
     * Moves between 0 and 1 to split sending into two taps: step 0 only recalculates the total,
     * step 1 sends and resets to 0.
     */
    int clickStep = 0;
    private String paymentMethodId;
    private FormaPagoDao paymentMethodRepo;
    /**
     * Comes from the Keys.IS_OVERDUE argument. When true, the normal payment section is hidden and
     * the overdue rows are shown, and the value is sent as the overdue flag with additional
     * payments.
     */
    private boolean isOverdue = false;
    private double additionalValue;
    /**
     * Receipt text from the "impresion" response field, expected to hold at least four
     * "##"-separated parts. It is reset to empty in onCreateView, so print and share do nothing
     * until a payment succeeds.
     */
    String printData;
    String additionalPrintData;
    /**
     * Set from the "imagen" response field; the three image-share buttons act only while it is
     * non-blank.
     */
    String imageUrl;
    String clientPhone;

    private String overdueDaysText2;
    private String overdueTotal;
    private String overdueValue;
    LinearLayout overdueDayLayout;
    LinearLayout overdueValueLayout;
    LinearLayout overdueBalanceLayout;
    TextView overdueDayText;
    TextView overdueValueText;
    TextView overdueBalanceText;

    /**
     * Sent as Keys.REFERENCE with each online payment and stored as the reference of each offline
     * record. It stays the same across repeated online sends and gets a new value only after an
     * offline record is inserted, so each saved offline payment has its own reference.
     */
    private String requestId = UUID.randomUUID().toString();
    private String tag=this.getClass().getSimpleName();



    // ----------------------------------------- Date picker-------------------------------------------------------//
    private void showDatePicker(EditText calendar) {
        // Opens a date dialog that starts at the shared calendar's current date. On confirmation
        // it stores year, month and day in that calendar. The zero-based month index is stored
        // unchanged, as Calendar expects. It then writes the date as yyyy/MM/dd into the given
        // field, padding month and day to two digits.
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Set the Selected Date in Select date Variable

                RegistrarAbonoFragment.this.calendar.set(Calendar.YEAR, year);
                RegistrarAbonoFragment.this.calendar.set(Calendar.MONTH, monthOfYear);
                RegistrarAbonoFragment.this.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy/MM/dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

                // The target field is checked for null so a missing view only updates the shared
                // calendar.
                if (calendar != null)
                    calendar.setText(sdf.format(RegistrarAbonoFragment.this.calendar.getTime()));

            }
        }, this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH),
                this.calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Reads every payment method from the local DAO. If nothing is selected yet, it uses the first
     * method's id, then installs the adapter and the listener. The earlier choice is restored by
     * matching ids as strings. Any exception is only printed, which can leave the spinner without
     * an adapter.
     */
    private void loadPaymentMethods() {
        try {
            List<FormaPago> paymentMethods = paymentMethodRepo.selectAll();

            if (!paymentMethods.isEmpty() && Utilities.isNullOrBlank(paymentMethodId))
                paymentMethodId = String.valueOf(paymentMethods.get(0).getPaymentId());


            FormaPagoAdapter paymentMethodArrayAdapter = new FormaPagoAdapter(activity, paymentMethods, 1);
            paymentMethodSpinner.setAdapter(paymentMethodArrayAdapter);

            // Each selection replaces paymentMethodId, which sendPayment later encodes as
            // Keys.PAYMENT_METHOD_ID.
            paymentMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    FormaPago item = (FormaPago) parent.getAdapter().getItem(position);
                    paymentMethodId = String.valueOf(item.getPaymentId());

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            // Both sides go through String.valueOf, so numeric and string ids compare the same
            // way. If no item matches, the spinner keeps its default position while
            // paymentMethodId keeps the unmatched value.
            if (!Utilities.isNullOrBlank(paymentMethodId)) {
                for (int i = 0; i < paymentMethods.size(); i++) {
                    if (String.valueOf(paymentMethods.get(i).getPaymentId()).equals(String.valueOf(paymentMethodId))) {
                        paymentMethodSpinner.setSelection(i, true);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as loadPaymentMethods for the additional types. creditId may already come from the
     * Keys.ADDITIONAL_TYPE_ID argument, and the loop below selects that entry instead of the first
     * one.
     */
    private void loadCredits() {
        try {
            List<TipoAdicional> credits = creditRepo.selectAll();

            if (!credits.isEmpty() && Utilities.isNullOrBlank(creditId))
                creditId = String.valueOf(credits.get(0).getId());


            TipoAdicionalAdapter creditArrayAdapter = new TipoAdicionalAdapter(activity, credits, 1);
            creditSpinner.setAdapter(creditArrayAdapter);

            creditSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The selected item's id becomes creditId, which sendAdditionalPayment sends
                    // as Keys.ADDITIONAL_TYPE_ID.
                    TipoAdicional item = (TipoAdicional) parent.getAdapter().getItem(position);
                    creditId = String.valueOf(item.getId());

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            if (!Utilities.isNullOrBlank(creditId)) {
                for (int i = 0; i < credits.size(); i++) {
                    if (String.valueOf(credits.get(i).getId()).equals(String.valueOf(creditId))) {
                        creditSpinner.setSelection(i, true);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds three fixed options with keys "1", "2" and "3" and labels from string resources. List
     * order equals spinner position, which lets the listener look up the key by position.
     */
    private void loadPaymentTypes() {
        final List<KeyValuePair> types = new ArrayList<>();

        KeyValuePair keyValuePair = new KeyValuePair();
        keyValuePair.setKey("1");
        keyValuePair.setValue(getString(R.string.tipoPagoNormal));
        types.add(keyValuePair);

        keyValuePair = new KeyValuePair();
        keyValuePair.setKey("2");
        keyValuePair.setValue(getString(R.string.tipoPagoCapital));
        types.add(keyValuePair);

        keyValuePair = new KeyValuePair();
        keyValuePair.setKey("3");
        keyValuePair.setValue(getString(R.string.tipoPagoInteres));
        types.add(keyValuePair);

        OptionSpinnerAdapter paymentTypeArrayAdapter = new OptionSpinnerAdapter(activity, types, true);
        paymentTypeSpinner.setAdapter(paymentTypeArrayAdapter);

        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the local list by position, which works because the adapter was built
                // from this same list in this order.
                paymentType = String.valueOf(types.get(position).getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Selects the first option so paymentType matches the "1" that onCreateView assigned.
        paymentTypeSpinner.setSelection(0);
    }

    /**
     * Splits the message into header, body, footer and a date part, and hands them to a fresh
     * BluetoothPrinter named in the session settings. A message with fewer than four parts throws
     * when indexed; the catch prints the error and the finally block re-enables both print
     * buttons.
     */
    private void printReceipt(String message) {
        try {
            // Both print buttons are disabled while the printer is set up and are re-enabled in
            // finally, whether setup succeeds or fails.
            printButton.setEnabled(false);
            printAdditionalButton.setEnabled(false);

            String[] datos = message.split("##");
            String encabezado = datos[0];
            String cuerpo = datos[1];
            String pie = datos[2];
            String fecha = datos[3];

            prefs = new SessionManager(activity);
            // A blank or whitespace-only printer name shows a toast instead of printing.
            if (!prefs.getPrinterName().trim().isEmpty()) {

                // Closes any earlier printer connection before replacing the object, so repeated
                // prints do not leave old connections open.
                if (printer != null)
                    printer.closeConnection();
                printer = new BluetoothPrinter(activity);
                // Nombre de la impresora (esto se debe configurar)
                printer.setPrinterName(prefs.getPrinterName());
                printer.closeConnection();
                printer.prepareDevice();

                // All four texts are set before connect() is called. The fourth part goes to the
                // trailer and the third to the footer.
                printer.setHeaderText(encabezado);
                printer.setBodyText(cuerpo);
                printer.setTrailerText(fecha);
                printer.setFooterText(pie);
                printer.connect();
            } else {
                Toast.makeText(activity, activity.getString(R.string.blutooth_impresora_no_configurada), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {
            printButton.setEnabled(true);
            printAdditionalButton.setEnabled(true);
        }
    }

    private void refresh() {

    }

    /**
     * Builds a form query from session credentials, the selected type and method, the total, the
     * loan id, the payment date and requestId, with each value URL-encoded. It then posts the
     * query asynchronously, and the callbacks update the screen. A failure while building the
     * query is caught, and the progress indicator is hidden.
     */
    private void sendPayment() {
        try {
            if (this.pendingCode == null)
                this.pendingCode = "5";

            // Runs updateTotal first, so an empty amount becomes "0" and totalText holds the
            // current amount before it is read back below.
            this.updateTotal();
            SessionManager.showProgress(activity);
            final Map<String, String> parametros = new HashMap<>();
            parametros.put(Keys.ACCESS_TOKEN, URLEncoder.encode(prefs.getPassword(), "UTF-8"));
            parametros.put(Keys.COMPANY_CODE, URLEncoder.encode(prefs.getCompanySlug(), "UTF-8"));
            parametros.put(Keys.USER_ID, URLEncoder.encode(prefs.getUser(), "UTF-8"));
            parametros.put("tipoPago", URLEncoder.encode(paymentType, "UTF-8"));
            parametros.put(Keys.PAYMENT_METHOD_ID, URLEncoder.encode(paymentMethodId, "UTF-8"));
            // Reads the formatted total back into a number. For example, an amount of 1500 shows
            // as formatMoney(1500.0) and is sent as "1500.0". This relies on Utilities.parseAmount
            // accepting what formatMoney produced.
            parametros.put("totalPago", URLEncoder.encode(""+ Utilities.parseAmount(Utilities.getTextOrEmpty(totalText))));
            parametros.put(Keys.LOAN_ID, URLEncoder.encode(loanId, "UTF-8"));
            parametros.put("pgoCtaFchaPgo", URLEncoder.encode(Utilities.getTextOrEmpty(calendarText), "UTF-8"));
            parametros.put(Keys.REFERENCE, URLEncoder.encode(requestId, "UTF-8"));

            String query = QueryBuilder.build(parametros);

            apiService.registrar_pago_2(query, ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            // The body can be read only once, so the string is kept for both the
                            // JSON object and ResponseParser.
                            String jsonString = response.body().string();
                            JSONObject data = new JSONObject(jsonString);
                            // The send button is hidden for any successful HTTP response, accepted
                            // or rejected, so the user cannot send the same form again from this
                            // view.
                            sendButton.setVisibility(View.GONE);

                            // When parseFlagTwo returns true, the response is handled as a
                            // rejection. The server's "mensaje" is shown with a generic failure
                            // toast, and the temporary-send button stays visible for the offline
                            // path.
                            if (ResponseParser.parseFlagTwo(jsonString)) {
                                resultText.setText(data.getString("mensaje"));
                                Toast.makeText(activity, getString(R.string.proceso_ejecutado_fallido), Toast.LENGTH_LONG).show();
                            } else {
                                sendTemporalButton.setVisibility(View.GONE);
                                Toast.makeText(activity, data.getString("mensaje"), Toast.LENGTH_LONG).show();
                                resultText.setText(data.getString("mensaje"));

                                // A null or blank "impresion" leaves the print and share buttons
                                // as they were; otherwise the receipt is kept for printReceipt and
                                // the text share.
                                if (!data.isNull("impresion") && !data.getString("impresion").trim().isEmpty()) {
                                    printData = data.getString("impresion");
                                    printButton.setVisibility(View.VISIBLE);
                                    shareButton.setVisibility(View.VISIBLE);
                                    balanceText.setVisibility(View.GONE);
                                    sendButton.setVisibility(View.GONE);
                                }

                                // A non-blank "imagen" stores the URL and reveals the image-share
                                // buttons, which pass it to ShareImageTask.
                                if (!data.isNull("imagen") && !data.getString("imagen").trim().isEmpty()) {
                                    imageUrl = data.getString("imagen");
                                    printButton.setVisibility(View.VISIBLE);
                                    whatsappShareButton.setVisibility(View.VISIBLE);
                                    whatsappBusinessShareButton.setVisibility(View.VISIBLE);
                                    otherShareButton.setVisibility(View.VISIBLE);
                                    shareButton.setVisibility(View.VISIBLE);
                                    balanceText.setVisibility(View.GONE);
                                    sendButton.setVisibility(View.GONE);
                                }

                                // Removes any offline record saved under the current reference. A
                                // failure here is ignored, so the success message stays on screen.
                                try {
                                    offlinePaymentRepo.deleteByReferencia(requestId);
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        // Blanks the stored strings keyed by the loan and client ids and sets
                        // Keys.refreshRequired. This runs for every response that parses,
                        // including non-2xx ones.
                        prefs.putString("FragmentPrestamoDetalle" + loanId, "");
                        prefs.putString("FragmentClienteDetalle" + clientId, "");
                        Log.i(tag,"FragmentClienteDetalle" + clientId);


                        SessionManager.hideProgress();
                        Keys.refreshRequired = true;

                    } catch (Exception ex) {
                        SessionManager.hideProgress();
                        ex.printStackTrace();

                        sendButton.setVisibility(View.VISIBLE);
                    }
                    SessionManager.hideProgress();

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause()+t.fillInStackTrace()));

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Same request and response pattern as sendPayment, for an additional charge. It sends the
     * additional amount, creditId, the second date field, isOverdue as "true" or "false", and
     * additionalValue as a double string (for example "0.0" when the argument was absent).
     */
    private void sendAdditionalPayment() {
        try {
            SessionManager.showProgress(activity);
            final Map<String, String> parametros = new HashMap<>();
            parametros.put(Keys.ACCESS_TOKEN, URLEncoder.encode(prefs.getPassword(), "UTF-8"));
            parametros.put(Keys.COMPANY_CODE, URLEncoder.encode(prefs.getCompanySlug(), "UTF-8"));
            parametros.put(Keys.USER_ID, URLEncoder.encode(prefs.getUser(), "UTF-8"));
            parametros.put(Keys.ADDITIONAL_AMOUNT, URLEncoder.encode(""+Utilities.parseAmount(Utilities.getTextOrEmpty(additionalAmountInput))));
            parametros.put(Keys.LOAN_ID, URLEncoder.encode(loanId, "UTF-8"));
            // If no additional type exists, creditId is null and encoding it throws. The outer
            // catch then hides the progress indicator and nothing is sent.
            parametros.put(Keys.ADDITIONAL_TYPE_ID, URLEncoder.encode(creditId, "UTF-8"));
            parametros.put(Keys.ADDITIONAL_DATE, URLEncoder.encode(Utilities.getTextOrEmpty(calendarText2), "UTF-8"));
            parametros.put(Keys.OVERDUE_FLAG, URLEncoder.encode(""+isOverdue, "UTF-8"));
            parametros.put(Keys.ADDITIONAL_VALUE, URLEncoder.encode(""+additionalValue, "UTF-8"));

            String query = QueryBuilder.build(parametros);

            apiService.registrar_adicional_v2(query, ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            String jsonString = response.body().string();
                            JSONObject data = new JSONObject(jsonString);
                            registerAdditionalButton.setVisibility(View.GONE);

                            if (ResponseParser.parseFlagTwo(jsonString)) {
                                resultAdditionalText.setText(data.getString("mensaje"));
                                Toast.makeText(activity, getString(R.string.proceso_ejecutado_fallido), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, data.getString("mensaje"), Toast.LENGTH_LONG).show();
                                resultAdditionalText.setText(data.getString("mensaje"));

                                // Only null is checked here. An empty "impresion" still reveals
                                // the buttons, but their click handlers ignore blank data.
                                if (!data.isNull("impresion")) {
                                    additionalPrintData = data.getString("impresion");
                                    printAdditionalButton.setVisibility(View.VISIBLE);
                                    shareAdditionalButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // As in sendPayment, the stored strings for this loan and client are
                        // blanked after any parsed response, but Keys.refreshRequired is not set
                        // here.
                        prefs.putString("FragmentPrestamoDetalle" + loanId, "");
                        prefs.putString("FragmentClienteDetalle" + clientId, "");
                        Log.i(tag,"FragmentClienteDetalle" + clientId);

                        SessionManager.hideProgress();

                    } catch (Exception ex) {
                        SessionManager.hideProgress();
                        ex.printStackTrace();

                        registerAdditionalButton.setVisibility(View.VISIBLE);
                    }
                    SessionManager.hideProgress();

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause()+t.fillInStackTrace()));

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Both onAttach overloads route here. activity is set only when the context is an Activity,
     * and every later method uses that field rather than getActivity().
     */
    private void attachContext(Context c) {
        Log.i(tag, "-onAttach------------> ");
        if (c instanceof Activity)
            this.activity = (Activity) c;
    }

    /**
     * Writes "0" into an empty amount field first so parsing never sees blank text. The total then
     * shows the formatted amount with nothing added: an amount of 2500 gives formatMoney(2500.0).
     */
    public void updateTotal() {
        try {
            if (Utilities.isTextViewEmpty(amountInput))
                amountInput.setText("0");

            Double abono = Utilities.parseAmount(amountInput.getText().toString());
            Log.i(tag,"textValorAbono:"+Utilities.getTextOrEmpty(amountInput));
            totalText.setText(Utilities.formatMoney(abono));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Reuses the dialog built in onCreateView, so this must run after the view exists. It styles
     * the buttons, fills the client, balance and amount fields, and installs the register and list
     * handlers again on every call.
     */
    public void showOfflineDialog(String clientId, double balance, String clientName, Integer loanId) {
        try {
            final TextView sendButton = offlineDialog.findViewById(R.id.textViewSend);
            sendButton.setBackground(
                    Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()),
                            Color.parseColor(prefs.getSecondaryColor())));
            sendButton.setVisibility(View.VISIBLE);

            final TextView showPendingPaymentButton = offlineDialog.findViewById(R.id.textViewMostrarPagosTemporales);
            showPendingPaymentButton.setBackground(
                    Utilities.createButtonDrawable(Color.parseColor(prefs.getSecondaryColor()),
                            Color.parseColor(prefs.getPrimaryColor())));

            TextView clientText = offlineDialog.findViewById(R.id.textCliente);
            clientText.setText(clientName);

            TextView dialogBalanceText = offlineDialog.findViewById(R.id.textSaldo);
            dialogBalanceText.setText(Utilities.formatMoney(balance));

            final EditText amountInput = offlineDialog.findViewById(R.id.textValorAbono);
            amountInput.setText("");
            // Copies the main screen's amount so the user does not have to type it again in the
            // dialog.
            amountInput.setText(this.amountInput.getText().toString());

            final TextView dialogResultText = offlineDialog.findViewById(R.id.textViewResultado);
            dialogResultText.setText(getString(R.string.pago_registrado_offline));

            sendButton.setText(activity.getString(R.string.registrar));
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejects blank or invalid amounts by focusing the field and showing an error
                    // mark. With a balance of 1000, an entry of 1200 shows the "exceeds balance"
                    // toast and saves nothing.
                    if (Utilities.isNullOrBlank(amountInput.getText().toString())) {
                        amountInput.requestFocus();
                        amountInput.setError("!");
                    } else if (!Utilities.isValidAmount(amountInput.getText().toString())) {
                        amountInput.requestFocus();
                        amountInput.setError("!");
                    } else if (Double.parseDouble(amountInput.getText().toString()) > balance)
                        Toast.makeText(getActivity(), activity.getString(R.string.supera_saldo), Toast.LENGTH_LONG).show();
                    else {
                        // Clears the main amount and hides the dialog's register button, so one
                        // opening of the dialog inserts at most one record. The next
                        // showOfflineDialog call makes the button visible again.
                        RegistrarAbonoFragment.this.amountInput.setText("");
                        sendButton.setVisibility(View.GONE);
                        final PagoOffline pagoOffline = new PagoOffline();

                        pagoOffline.setUsuario(prefs.getUser());
                        pagoOffline.setNombrePersona(clientName);
                        pagoOffline.setTotalPagar(Double.parseDouble(amountInput.getText().toString()));
                        // The record always takes today's date in yyyy/MM/dd, not the date chosen
                        // in calendarText.
                        pagoOffline.setFechaPago(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                        pagoOffline.setObservacion(Keys.OFFLINE_STATE);
                        // Parses the static clientId, which defaults to "0" when the argument is
                        // missing.
                        pagoOffline.setClienteId(Integer.parseInt(clientId));
                        pagoOffline.setCreditoId(loanId);
                        pagoOffline.setReferencia(requestId);

                        offlinePaymentRepo.insert(pagoOffline);

                        dialogResultText.setVisibility(View.VISIBLE);
                        dialogResultText.setText(getString(R.string.pago_registrado));
                        // A new reference is made after the insert, so the next offline record or
                        // online send does not reuse this record's reference.
                        requestId = UUID.randomUUID().toString();
                    }
                }
            });

            showPendingPaymentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides rather than dismisses, because the same dialog object is shown again
                    // on the next temporary-send tap.
                    offlineDialog.hide();
                    PagosOfflineFragment pagos = new PagosOfflineFragment();
                    openFragment(pagos, "FragmentPagosOffline");
                }
            });

            offlineDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the contents of R.id.frameContainer with the given fragment, using slide
     * animations, and adds the change to the back stack so Back returns here. Errors are only
     * printed.
     */
    public void openFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
            ft.replace(R.id.frameContainer, fragment, tag);
            ft.addToBackStack(null);
            ft.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The tag argument is ignored; any progress callback just closes the dialog field.
     */
    @Override
    public void onCallAction(int tag) {

        dismissDialog();
    }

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
     * Setup order matters. prefs must exist before any button color is read, the arguments must be
     * parsed before the balance is formatted, and the DAOs and spinners must exist before the
     * three load methods run. The offline dialog must be built before its button can be tapped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_registrar_abono,
                container, false);

        prefs = new SessionManager(activity);
        final TextView clientText = rootView.findViewById(R.id.textCliente);
        balanceText = rootView.findViewById(R.id.textSaldo);

        overdueDayText=rootView.findViewById(R.id.atraso_dia);
        overdueValueText=rootView.findViewById(R.id.atraso_valor_dia);
        overdueBalanceText=rootView.findViewById(R.id.atraso_saldo);
        overdueDayLayout=rootView.findViewById(R.id.linearatraso_dia);
        overdueBalanceLayout=rootView.findViewById(R.id.linearatraso_saldo);
        overdueValueLayout=rootView.findViewById(R.id.linearatraso_valordia);


        paymentType = "1";

        activity.setTitle(getString(R.string.registrar_pago));

        // Si hay argumento(s) los obtenemos
        Bundle bundle = getArguments();

        // Missing numeric arguments default to "0", so Double.parseDouble(balance) and
        // Integer.parseInt(loanId) later succeed. A non-numeric value would throw from
        // onCreateView.
        if (bundle != null) {
            clientPhone = bundle.getString("prsnaTlfnoCllar","");
            loanId = bundle.getString(Keys.LOAN_ID, "0");
            clientId = bundle.getString("clntePrsnaId", "0");
            balance = bundle.getString(Keys.BALANCE, "0");
            clientName = bundle.getString(Keys.CLIENT_NAME, "");
            overdueDays = bundle.getString("vencidas", "0");
            activity.setTitle(bundle.getString(Keys.CLIENT_NAME));
            balanceText.setText(Utilities.formatMoney(Double.parseDouble(balance)));

            isOverdue = bundle.getBoolean(Keys.IS_OVERDUE, false);
            additionalValue = bundle.getDouble(Keys.ADDITIONAL_VALUE, 0);
            creditId = bundle.getString(Keys.ADDITIONAL_TYPE_ID, null);
            overdueDaysText2 = bundle.getString("slctudCrdtoAtrsoDiasAtrsdos", "");
            overdueValue = bundle.getString(Keys.OVERDUE_DAY_VALUE, "");
            overdueTotal = bundle.getString("slctudCrdtoAtrsoTtal", "");

            // In overdue mode, the normal payment section is hidden and the three overdue rows
            // show the argument strings exactly as passed, without formatting.
            if(isOverdue) {
                ((LinearLayout) rootView.findViewById(R.id.linearPagoNormal)).setVisibility(View.GONE);

                overdueDayText.setText(overdueDaysText2);
                overdueBalanceText.setText(overdueTotal);
                overdueValueText.setText(overdueValue);

                overdueValueLayout.setVisibility(View.VISIBLE);
                overdueBalanceLayout.setVisibility(View.VISIBLE);
                overdueDayLayout.setVisibility(View.VISIBLE);
            }else{
                ((LinearLayout) rootView.findViewById(R.id.linearPagoNormal)).setVisibility(View.VISIBLE);
                overdueValueLayout.setVisibility(View.GONE);
                overdueBalanceLayout.setVisibility(View.GONE);
                overdueDayLayout.setVisibility(View.GONE);
            }

            Log.i(tag,loanId);

        }


        InstallmentDao installmentDao = new InstallmentDao(getContext());
        creditRepo = new TipoAdicionalDao(getContext());

        // The fragment object can outlive its view, so a printer from an earlier view is closed
        // before a new one is made.
        if (printer != null)
            printer.closeConnection();
        printer = new BluetoothPrinter(activity);
        offlinePaymentRepo = new PagoOfflineDao(activity);
        paymentMethodRepo = new FormaPagoDao(activity);

        // Clears the results of earlier sends so the print and share handlers stay inactive until
        // a new response arrives.
        printData = "";
        imageUrl = "";
        additionalPrintData = "";

        resultText = rootView.findViewById(R.id.textViewResultado);
        resultAdditionalText = rootView.findViewById(R.id.textViewResultadoAdicional);

        sendButton = rootView.findViewById(R.id.textViewSend);
        sendButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()),
                        Color.parseColor(prefs.getSecondaryColor())));

        sendTemporalButton = rootView.findViewById(R.id.textViewSendTemporal);
        sendTemporalButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getSecondaryColor()),
                        Color.parseColor(prefs.getPrimaryColor())));

        viewTemporalButton = rootView.findViewById(R.id.textViewSendVerTemporal);
        viewTemporalButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getSecondaryColor()),
                        Color.parseColor(prefs.getPrimaryColor())));


        printButton = rootView.findViewById(R.id.textViewImprimir);
        printButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()),
                        Color.parseColor(prefs.getSecondaryColor())));


        shareButton = rootView.findViewById(R.id.textViewCompartir);
        shareButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()),
                        Color.parseColor(prefs.getSecondaryColor())));


        whatsappShareButton = rootView.findViewById(R.id.textViewCompartirFotoWhatsapp);
        whatsappShareButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()),
                        Color.parseColor(prefs.getSecondaryColor())));


        whatsappBusinessShareButton = rootView.findViewById(R.id.textViewCompartirFotoWhatsappBusiness);
        whatsappBusinessShareButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()),
                        Color.parseColor(prefs.getSecondaryColor())));

        otherShareButton = rootView.findViewById(R.id.textViewCompartirOtros);
        otherShareButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()),
                        Color.parseColor(prefs.getSecondaryColor())));


        registerAdditionalButton = rootView.findViewById(R.id.textRegistrarAdicional);
        printAdditionalButton = rootView.findViewById(R.id.textImprimirAdicioinal);

        shareAdditionalButton = rootView.findViewById(R.id.textCompartirAdicional);
        shareAdditionalButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()),
                        Color.parseColor(prefs.getSecondaryColor())));

        printAdditionalButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()),
                        Color.parseColor(prefs.getSecondaryColor())));

        registerAdditionalButton.setBackground(
                Utilities.createButtonDrawable(Color.parseColor(prefs.getPrimaryColor()),
                        Color.parseColor(prefs.getSecondaryColor())));

        amountInput = rootView.findViewById(R.id.textValorAbono);
        additionalAmountInput = rootView.findViewById(R.id.textValorAdicional);
        overdueDaysText = rootView.findViewById(R.id.textDiasAtraso);
        overdueDaysText.setText(overdueDays);
        totalText = rootView.findViewById(R.id.textValorTotal);
        TextView textNextDate = rootView.findViewById(R.id.fechaVencimiento);
        calendarText = rootView.findViewById(R.id.textFechaPago);
        calendarText2 = rootView.findViewById(R.id.textFechaAdicional);
        // Both dates start at today in the same yyyy/MM/dd format the picker writes, so the server
        // gets one format either way.
        calendarText.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        calendarText2.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));


        // Opens the picker on ACTION_DOWN and returns false, so the field still handles the rest
        // of the touch.
        calendarText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(calendarText);
                }
                return false;
            }
        });

        calendarText2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDatePicker(calendarText2);
                }
                return false;
            }
        });


        // The connectivity check only shows a toast and does not stop the flow, so the request can
        // still be queued and end in onFailure.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!SessionManager.isNetworkAvailable(activity, "")) {
                    Toast.makeText(activity, activity.getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
                }

                // First tap updates the total, second tap sends the payment
                if (clickStep == 0) {
                    updateTotal();
                    clickStep++;
                } else if (clickStep == 1) {
                    sendPayment();
                    //AdsPago ads pago
                    try {
                        // Keeps a tap counter as a stored string. Starting from "0", sends one to
                        // nine store "1" to "9", and the tenth computes 10, resets it to "0", and
                        // calls AdManager.showRewardedAd when "tiempoAds" is set and at most 600.
                        // Errors here are logged and do not affect the payment already queued.
                        String numeroAds = prefs.getString("contador_ads");
                        if (numeroAds == "")
                            numeroAds = "0";
                        Integer contadorAds = Integer.parseInt(numeroAds) + 1;
                        prefs.putString("contador_ads", String.valueOf(contadorAds));
                        if (contadorAds > 9) {
                            prefs.putString("contador_ads", "0");
                            if (!Utilities.isNullOrBlank(prefs.getString("tiempoAds")) && Integer.parseInt(prefs.getString("tiempoAds")) <= 600) {
                                AdManager.showRewardedAd(activity, null);
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.i(tag, ex.getMessage());
                    }

                    ///AdsPago ads pago
                    clickStep = 0;
                }
            }
        });

        // Opens the list of offline payments, replacing this screen through openFragment.
        viewTemporalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PagosOfflineFragment fragmentClientes = new PagosOfflineFragment();
                openFragment(fragmentClientes, "FragmentPagosOffline");

            }
        });


        printButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (printData != null && !printData.trim().isEmpty())
                    printReceipt(printData);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the first four receipt parts with no separator and offers the text to any
                // app that accepts text/plain. The receipt must have at least four "##" parts.
                if (printData != null && !printData.trim().isEmpty()) {
                    String[] datos = printData.split("##");
                    String mensajeTicket = datos[0] + datos[1] + datos[2] + datos[3];
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String subject = getString(R.string.abono);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, mensajeTicket);
                    startActivity(Intent.createChooser(intent, getString(R.string.abono)));
                }
            }
        });

        whatsappShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A random .png name is used for each share so files never overwrite each other.
                // The task gets the URL, file name, client phone, client name and a target app
                // package, in that order.
                if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                   String nombreArchivo= UUID.randomUUID().toString() + "" + ".png";
                    String urlImagen= imageUrl;
                    new ShareImageTask().execute(urlImagen, nombreArchivo,clientPhone, clientName,"com.whatsapp");
                }
            }
        });

        whatsappBusinessShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                    String nombreArchivo= UUID.randomUUID().toString() + "" + ".png";
                    String urlImagen= imageUrl;
                    new ShareImageTask().execute(urlImagen, nombreArchivo,clientPhone, clientName,"com.whatsapp.w4b");
                }
            }
        });

        otherShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                    String nombreArchivo= UUID.randomUUID().toString() + "" + ".png";
                    String urlImagen= imageUrl;
                    // Passes an empty phone and package, leaving the choice of app to
                    // FileDownloader.downloadAndShareToApp.
                    new ShareImageTask().execute(urlImagen, nombreArchivo,"", clientName,"");
                }
            }
        });

        registerAdditionalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty field is rejected here; parsing the number is left to
                // Utilities.parseAmount inside sendAdditionalPayment.
                if (Utilities.isTextViewEmpty(additionalAmountInput)) {
                    additionalAmountInput.requestFocus();
                    additionalAmountInput.setError("!");
                } else // Abono adicional
                {
                    sendAdditionalPayment();
                }
            }
        });

        printAdditionalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (additionalPrintData != null && !additionalPrintData.trim().isEmpty()) {
                    prefs = new SessionManager(activity);
                    printReceipt(additionalPrintData);
                }
            }
        });

        shareAdditionalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (additionalPrintData != null && !additionalPrintData.trim().isEmpty()) {
                    String[] datos = additionalPrintData.split("##");
                    String mensajeTicket = datos[0] + datos[1] + datos[2] + datos[3];
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String subject = getString(R.string.abono);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, mensajeTicket);
                    startActivity(Intent.createChooser(intent, getString(R.string.abono)));
                }
            }
        });

        // These views belong to the host activity's layout and may be absent, which is why both
        // are null-checked before coloring.
        messageText = activity.findViewById(R.id.message);
        callText = activity.findViewById(R.id.call);

        if (messageText != null)
            messageText.setBackgroundColor(Color.parseColor(prefs.getPrimaryColor()));

        if (callText != null)
            callText.setBackgroundColor(Color.parseColor(prefs.getPrimaryColor()));

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        creditSpinner = rootView.findViewById(R.id.spinner);
        paymentTypeSpinner = rootView.findViewById(R.id.spinnerTipopago);
        paymentMethodSpinner = rootView.findViewById(R.id.spinnerFormapago);

        loadPaymentMethods();
        loadCredits();
        loadPaymentTypes();
        // In local mode a plain service is built; otherwise an authenticated one is built from the
        // stored base URL and company slug. It is set before the view is returned, so no send can
        // run without it.
        apiService = prefs.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, prefs.getBaseUrl(), prefs.getCompanySlug(), activity);

        // Built once per view with a custom style and no title, then filled and shown by
        // showOfflineDialog each time the temporary-send button is tapped.
        offlineDialog = new Dialog(getActivity(), R.style.customDialog);
        offlineDialog.setCanceledOnTouchOutside(true);

        offlineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        offlineDialog.setContentView(R.layout.dialog_registrar_pago);
        final EditText dialogAmount = offlineDialog.findViewById(R.id.editText3);

        sendTemporalButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                amountInput.getText();
                // Converts the static balance and loanId strings to numbers for the dialog,
                // relying on the "0" defaults when the arguments were missing.
                showOfflineDialog(String.valueOf(clientId), Double.parseDouble(balance), clientName, Integer.parseInt(loanId));
            }
        });


        return rootView;

    }

    /**
     * Closes the last printer connection when the fragment is destroyed; any error is logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            printer.closeConnection();
        } catch (Exception ex) {
            Log.e("Tag", "Exe ", ex);
        }
    }

    /**
     * Builds a new SessionManager on each resume before calling super.onResume; an
     * IllegalStateException from that sequence is only printed.
     */
    @Override
    public void onResume() {
        try {
            Log.i(tag, "RESUME " + tag);

            prefs = new SessionManager(activity);

            refresh();

            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs in the background with five string parameters: image URL, file name, phone, client name
     * and target package. It creates an empty file in a "LADIARIA" folder and hands the file to
     * FileDownloader.downloadAndShareToApp, which downloads and shares it. Errors are printed and
     * the task returns null.
     */
    public class ShareImageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Calling toString() on each parameter throws on a null entry, and the outer catch
                // ends the task without sharing.
                String imagen = params[0].toString();
                String nombreArchivo = params[1].toString();
                String numeroTelefono = params[2].toString();
                String nombreCliente = params[3].toString();
                String aplicacion = params[4].toString();

                File directory;
                // From API level 30 (VERSION_CODES.R) the folder goes under the public Documents
                // directory; below that it goes under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.R) {
                    directory =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LADIARIA");

                }else{
                    File sdCard = Environment.getExternalStorageDirectory();
                     directory = new File(sdCard.toString(), "LADIARIA");
                }
                // mkdir creates only the last folder and its result is not checked, so a missing
                // parent shows up later as a failed file creation.
                directory.mkdir();

                File fileWithinMyDir = new File(directory, nombreArchivo); //Getting a file within the dir.

                try {
                    // A failed createNewFile is only printed, and the download is still attempted
                    // with the same File.
                    fileWithinMyDir.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileDownloader.downloadAndShareToApp(imagen,fileWithinMyDir, activity,numeroTelefono,nombreCliente,aplicacion);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

    }
}
