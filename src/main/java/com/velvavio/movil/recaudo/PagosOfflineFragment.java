/*
 * Lists the payments stored on the device for the logged-in user and sends them to the server.
 * After a successful send it shows the server's receipt, which can be shared or printed over
 * Bluetooth. cargarPagos reads the local store through PagoOfflineDao, maps each payment to a
 * ClientRecord for the adapter and, when asked to download, calls enviarPago once per stored
 * payment. enviarPago posts asynchronously; on success it deletes the local row by reference,
 * reloads the list and keeps the receipt in receiptText. All steps share the activity captured on
 * attach plus the preferences, DAO and API service built in onCreateView, so onCreateView must run
 * before the list or network methods are used.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.loan.LoanCache;
import com.velvavio.movil.datos.TipoNotaRepository;
import com.velvavio.movil.pago.PagoOffline;
import com.velvavio.movil.pago.PagoOfflineDao;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.utilidad.BluetoothPrinter;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.OfflinePaymentsAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PagosOfflineFragment extends Fragment implements Serializable, ProgressListener {

    NestedScrollView scrollView;
    boolean canLoadMore = true;
    /**
     * Maximum number of records shown in the list; the bottom-of-scroll listener raises it by 12
     * each time.
     */
    int pageSize = 12;
    private String tag = getClass().getSimpleName();
    private ArrayList<ClientRecord> items = new ArrayList<>();
    CardView ratingCard;
    RecyclerView ratingList;
    Dialog reportDialog;
    Dialog registerDialog;
    private PagoOfflineDao pagoDb;
    private Activity activity;
    OfflinePaymentsAdapter adapter;
    SessionManager prefs;
    RemoteApi apiService;
    TextView downloadButton;
    private BluetoothPrinter printer;
    /**
     * Last receipt returned by a successful send: sections separated by "##", at least four of
     * them.
     */
    String receiptText;

    /**
     * Only removes the stored payment by reference and rebuilds the list; nothing is sent to the
     * server. The accept button of the confirmation dialog calls it.
     */
    private void marcarComoReportado(String referencia) {

        pagoDb.deleteByReferencia(referencia);

        cargarPagos(false);
    }

    private void imprimirTicket(String receiptText) {
        try {
            // The receipt must hold at least four "##"-separated parts; fewer makes an index
            // lookup throw, and the catch below only logs it. Example: "A##B##C##D" gives header
            // A, body B, footer C, trailer D.
            String[] printingData = receiptText.split("##");
            String header = printingData[0];
            String body = printingData[1];
            String footer = printingData[2];
            String trailer = printingData[3];

            // Re-read from the activity so the printer name reflects the current setting when
            // printing.
            prefs = new SessionManager(activity);

            if (prefs.getPrinterName().trim().isEmpty()) {

                Toast.makeText(activity,
                        activity.getString(R.string.blutooth_impresora_no_configurada),
                        Toast.LENGTH_LONG).show();

            } else {
                // An earlier printer object's connection is closed before it is replaced, so two
                // objects never hold the device.
                if (printer != null) {
                    printer.closeConnection();
                }
                printer = new BluetoothPrinter(activity);
                printer.setPrinterName(prefs.getPrinterName());
                // Order on the new printer: set the name, close, prepare the device, load the four
                // sections, then connect. The texts are set before connect().
                printer.closeConnection();
                printer.prepareDevice();

                printer.setHeaderText(header);
                printer.setBodyText(body);

                printer.setTrailerText(trailer);
                printer.setFooterText(footer);

                printer.connect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both attach overloads go through setContext, so activity is set whichever one the platform
     * calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setContext(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pagos_offline, container, false);

        // Created first because the colours, credentials and company used below all come from it.
        prefs = new SessionManager(activity);

        activity.setTitle(activity.getString(R.string.reportar_pagos));
        pagoDb = new PagoOfflineDao(this.activity);

        LoanCache loanCache = new LoanCache(this.activity);

        printer = new BluetoothPrinter(this.activity);

        ratingCard = root.findViewById(R.id.card_viewRating);
        ratingList = root.findViewById(R.id.ratingRecylerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        ratingList.setLayoutManager(layoutManager);

        // With its own nested scrolling off, the list scrolls inside the outer NestedScrollView,
        // whose bottom event drives paging.
        ViewCompat.setNestedScrollingEnabled(ratingList, false);

        canLoadMore = true;
        scrollView = root.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new ScrollListener() {
            @Override
            public void onBottomReached() {
                // end of scroll view

                if (canLoadMore) {

                    // Each bottom hit grows the page by 12 (12, 24, 36…) and rebuilds the list
                    // from the store with the larger limit; no request is sent.
                    pageSize = pageSize + 12;
                    cargarPagos(false);
                }

            }
        });

        downloadButton = root.findViewById(R.id.btnDescargar);
        downloadButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(prefs.getPrimaryColor()),
                Color.parseColor(prefs.getSecondaryColor())
        ));

        Bundle arguments = getArguments();

        // Local mode uses a plain service; otherwise the service is built with the stored user and
        // password.
        apiService = prefs.isLocal() ?
                ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, prefs.getUser(), prefs.getPassword(), activity);

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                items.clear();

                Toast.makeText(activity,
                        getString(R.string.proceso_demorado),
                        Toast.LENGTH_LONG).show();

                // Passing true sends every stored payment, not only the ones currently shown.
                cargarPagos(true);
            }
        });

        registerDialog = new Dialog(activity, R.style.customDialog);
        registerDialog.setCanceledOnTouchOutside(true);
        // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog has no title bar.
        registerDialog.requestWindowFeature(1);
        registerDialog.setContentView(R.layout.dialog_registrar_pago);

        EditText amountText = registerDialog.findViewById(R.id.editText3);

        TipoNotaRepository notaRepository = new TipoNotaRepository(this.activity);

        // The first load only reads the local store; nothing is sent until the download button is
        // pressed.
        cargarPagos(false);

        return root;
    }

    /**
     * Rebuilds the visible list from the local store. When download is true it also starts one
     * send per stored payment.
     */
    private void cargarPagos(boolean download) {

        try {

            ratingCard.setVisibility(View.VISIBLE);

            // Cleared and given a fresh adapter first, so rows from an earlier load or page size
            // never remain.
            items.clear();

            adapter = new OfflinePaymentsAdapter(activity, items, this, prefs);
            ratingList.setAdapter(adapter);

            Log.i(tag, prefs.getCompanySlug());

            // Only payments saved for the current session user are read.
            List<PagoOffline> pagos = pagoDb.findByUsuario(prefs.getUser());

            if (pagos.size() > 0) {
                for (int i = 0; i < pagos.size(); i++) {

                    PagoOffline pago = pagos.get(i);

                    ClientRecord record = new ClientRecord();

                    record.setXpos(String.valueOf(pago.getCreditoId()));
                    record.setOrigin("" + pago.getTotalPagar());
                    record.setFolio(pago.getNombrePersona());
                    record.setIdentifier("" + pago.getReferencia());
                    record.setDocument(pago.getFechaPago());

                    // Stops at pageSize. Example: 30 stored, pageSize 12, so indexes 0 to 11 are
                    // added and the loop breaks at 12.
                    if (i < pageSize) {
                        items.add(record);
                    } else {
                        break;
                    }
                }

                // This loop ignores paging and walks the whole list. imprimir is false, so no
                // receipt dialog opens per payment.
                if (download) {

                    for (int i = 0; i < pagos.size(); i++) {
                        PagoOffline pago = pagos.get(i);

                        // Each call is asynchronous, so the requests run together; each success
                        // deletes its row and calls cargarPagos(false) again.
                        enviarPago(
                                pago.getTotalPagar(),
                                pago.getCreditoId() + "",
                                pago.getReferencia(),
                                false);
                    }
                }

            } else {
                Toast.makeText(activity,
                        getString(R.string.no_pagos_pendientes),
                        Toast.LENGTH_LONG).show();

            }

            // A second adapter is built over the same items list and attached only when at least
            // one record was added.
            adapter = new OfflinePaymentsAdapter(activity, items, this, prefs);

            if (items.size() > 0 & ratingList != null) {
                ratingList.setAdapter(adapter);
                adapter.setListener(new SelectionListener() {
                    @Override
                    public void onSelected(ClientRecord item) {

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a new dialog on every call and stores it in reportDialog, replacing any earlier one.
     * Accepting deletes the local row for referencia; cancelling only closes the dialog.
     */
    public void mostrarConfirmacion(String texto, final String referencia) {

        reportDialog = new Dialog(activity, R.style.customDialog);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.requestWindowFeature(1);
        reportDialog.setContentView(R.layout.dialog_reportes);
        // A fully transparent window background, so only the layout's own shape is drawn.
        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button sendButton = reportDialog.findViewById(R.id.send_button);
        sendButton.setText(activity.getString(R.string.aceptar));
        Button cancelButton = reportDialog.findViewById(R.id.cancel_button);
        cancelButton.setText(R.string.cancelar);


        sendButton.setBackgroundColor(Color.parseColor(prefs.getAccentColor()));
        cancelButton.setBackgroundColor(Color.parseColor(prefs.getAccentColor()));

        TextView message = reportDialog.findViewById(R.id.editText3);

        message.setText(texto);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                marcarComoReportado(referencia);

                reportDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                reportDialog.dismiss();

            }
        });

        reportDialog.show();
    }

    public void enviarPago(double montoAbono, String creditoId, String referencia, boolean imprimir) {

        try {

            // The date sent is today's, in yyyy/MM/dd form, not the date stored with the payment.
            String fechaPago = Utilities.formatDate(new Date(), "yyyy/MM/dd");

            SessionManager.showProgress(activity);


            Map<String, String> params = new HashMap<>();

            // Every value is URL-encoded as UTF-8 before QueryBuilder joins the map into the
            // request query.
            params.put(Keys.USER, URLEncoder.encode(prefs.getUser(), "UTF-8"));
            params.put(Keys.PASSWORD, URLEncoder.encode(prefs.getPassword(), "UTF-8"));
            params.put(Keys.COMPANY, URLEncoder.encode(prefs.getCompanySlug(), "UTF-8"));
            // The amount is encoded from Java's double text, for example 1500 becomes "1500.0",
            // using the one-argument encode.
            params.put("totalPago", URLEncoder.encode(montoAbono + ""));
            params.put(Keys.CREDIT_ID, URLEncoder.encode(creditoId, "UTF-8"));
            params.put("pgoCtaFchaPgo", URLEncoder.encode(fechaPago, "UTF-8"));
            params.put(Keys.REFERENCE, URLEncoder.encode(referencia, "UTF-8"));

            String query = QueryBuilder.build(params);

            // enqueue returns at once. Retrofit on Android delivers these callbacks on the main
            // thread, so they can show toasts and update the list.
            apiService.registrar_pago_2(query, ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // On a network failure the progress is hidden and the payment stays stored, so
                    // it can be sent again.
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + (t).getCause() + (t).fillInStackTrace()));
                }

                @Override
                public void onResponse(Call<ResponseBody> callback, Response<ResponseBody> response) {

                    try {

                        // A non-successful HTTP status shows no message; the progress is still
                        // hidden below and the row is kept.
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result);

                            // When this flag is set the server rejected the payment: a failure
                            // toast is shown and the stored row is kept.
                            if (ResponseParser.parseFlagTwo(result)) {

                                Toast.makeText(activity,
                                        getString(R.string.proceso_ejecutado_fallido),
                                        Toast.LENGTH_LONG).show();

                            } else {

                                // Both "impresion" and "mensaje" must be present; a missing key
                                // throws JSONException, which the catch below handles by hiding
                                // the progress.
                                receiptText = jsonObject.getString("impresion");

                                Toast.makeText(activity,
                                        jsonObject.getString("mensaje"),
                                        Toast.LENGTH_LONG).show();

                                // The row is deleted before the reload, so the sent payment
                                // disappears from the rebuilt list.
                                pagoDb.deleteByReferencia(referencia);

                                cargarPagos(false);

                                if (imprimir) {
                                    mostrarOpcionesImpresion(receiptText);
                                }

                            }
                        }

                        SessionManager.hideProgress();

                    } catch (Exception ex) {
                        SessionManager.hideProgress();
                        ex.printStackTrace();
                    }

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCallAction(int notes) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Closing is attempted even if no connection was opened; any exception is logged
            // rather than thrown from onDestroy.
            printer.closeConnection();
        } catch (Exception ex) {
            Log.e("Tag", "Exe ", ex);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {

        try {
            // An IllegalStateException from the super call is logged and swallowed, so the
            // fragment keeps resuming.
            super.onResume();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    /**
     * Shows the receipt in a dialog whose two buttons share it as text or print it. Like
     * mostrarConfirmacion, it replaces reportDialog.
     */
    public void mostrarOpcionesImpresion(String texto) {

        reportDialog = new Dialog(activity, R.style.customDialog);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.requestWindowFeature(1);
        reportDialog.setContentView(R.layout.dialog_reportes);

        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button sendButton = reportDialog.findViewById(R.id.send_button);
        sendButton.setText(activity.getString(R.string.compartir));

        sendButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(prefs.getPrimaryColor()),
                Color.parseColor(prefs.getSecondaryColor())
        ));

        Button cancelButton = reportDialog.findViewById(R.id.cancel_button);
        cancelButton.setText(R.string.imprimir);

        cancelButton.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(prefs.getPrimaryColor()),
                Color.parseColor(prefs.getSecondaryColor())
        ));

        // The preview reads the receiptText field, which enviarPago sets to the same text it
        // passes in as texto.
        String[] printingData = receiptText.split("##");

        // The separators are dropped for display. For example "A##B##C##D" shows as "ABCD".
        String message = printingData[0] + printingData[1] + printingData[2] + printingData[3];

        TextView messageView = reportDialog.findViewById(R.id.editText3);

        messageView.setText(message);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing runs only for non-blank text. It sends the joined sections as plain text
                // through the system chooser, with the same string as subject and chooser title.
                if (texto != null) {
                    if (!texto.trim().isEmpty()) {

                        String[] printingData = texto.split("##");
                        String header = printingData[0];
                        String body = printingData[1];
                        String trailer = printingData[2];
                        String footer = printingData[3];

                        String loanData = header + body + trailer + footer;

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");

                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.abono));
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, loanData);
                        startActivity(Intent.createChooser(sharingIntent, getString(R.string.abono)));

                    }
                }
            }
        });

        // The cancel_button is relabelled as print. It hands the raw "##" text to imprimirTicket,
        // which splits it itself.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (texto != null) {
                    if (!texto.trim().isEmpty()) {

                        String[] printingData = texto.split("##");
                        String header = printingData[0];
                        String body = printingData[1];
                        String trailer = printingData[2];
                        String footer = printingData[3];

                        String loanData = header + body + trailer + footer;

                        imprimirTicket(texto);
                    }
                }

            }
        });

        reportDialog.show();
    }

    /**
     * Only an Activity is stored; any other Context leaves activity unchanged.
     */
    private void setContext(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
}
