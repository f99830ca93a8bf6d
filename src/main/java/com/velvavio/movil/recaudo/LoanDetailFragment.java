/*
 * Shows one loan: it fetches the loan's JSON from the remote service, or first renders a copy
 * cached in the session store under logTag plus the loan ID, parses it into LoanDetails and
 * ClientRecord rows, and fills an HTML summary, an installments list and a table. onAttach must
 * run first to set activity. onCreateView then builds pref, dataService and the views before any
 * request is sent, because every response handler writes to them. The static selectedLoanId and
 * the loan field, set by each load, are what the buttons act on. Several buttons open other
 * fragments through replaceFragment, three send delete, settle or remove-overdue requests after a
 * confirmation dialog, and the share button saves a receipt PDF through a background task.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.loan.LoanDetails;
import com.velvavio.movil.ficha.RegistrarPrestamoFragment;
import com.velvavio.movil.table.LoanTableAdapter;
import com.velvavio.movil.table.LoanTableListener;
import com.velvavio.movil.table.LoanTableModel;
import com.velvavio.movil.utilidad.DateParser;
import com.velvavio.movil.utilidad.FileDownloader;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.InstallmentsAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the details of a loan: its summary, its installments table and the buttons to pay,
 * edit, renew, settle, delete, remove overdue installments and download the receipt.
 */
public class LoanDetailFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    /**
     * Serves both as the log tag and as the prefix of the cache key: the cached response for loan
     * 42 is stored under "FragmentPrestamoDetalle42". Changing this value orphans every cached
     * response and changes the JSON that the modify and add installment buttons pass on.
     */
    private String logTag = "FragmentPrestamoDetalle";

    /**
     * Set by attachContext during onAttach; views, toasts, dialogs and string lookups all go
     * through it, so none of the methods here can run before the fragment is attached.
     */
    private Activity activity;
    /**
     * Session store holding credentials, company slug, colors, permission flags and the cached
     * loan responses; created in onCreateView and created again in every onResume.
     */
    SessionManager pref;
    /**
     * Chosen in onCreateView from pref.isLocal(); every request in this class is sent through it,
     * so it must exist before fetchDetails is called at the end of onCreateView.
     */
    RemoteApi dataService;
    /**
     * The confirmation dialog opened last; each show*Dialog method replaces it, and the success
     * paths of deleteLoan, removeOverdue and settleLoan dismiss it. Those requests are only
     * started from the dialog buttons, so the field is set whenever they run.
     */
    Dialog dialog;

    // Views
    TextView clientName;
    /**
     * Bound to the same view ID as clientName; the touch listener is attached through this
     * reference.
     */
    TextView clientNameLabel;
    HtmlTextView htmlDetailText;
    TextView titleView;
    TextView dateText;
    TextView loanIdText;
    TextView btnActualizar;
    TextView btnEliminar;
    TextView btnRenovar;
    TextView btnSaldar;
    TextView btnAbonar;
    TextView btnModificarCuota;
    TextView btnAgregarCuota;
    TextView btnQuitarVencidas;
    TextView btnFavorito;
    TextView btnPagos;
    TextView btnEditar;
    /**
     * Looked up in the activity's layout rather than the fragment's, so it can be null;
     * onCreateView checks for that before styling it.
     */
    TextView btnCall;
    TextView btnFicha;
    TextView btnCompartir;
    /**
     * Stays in its layout state until a response, network or cached, has been parsed; both render
     * paths then make it visible.
     */
    CardView ratingCard;

    /**
     * Read from the "prsnaTlfnoCllar" argument and passed on to the payment fragment and to the
     * instance that reloadFragment creates.
     */
    private String phoneNumber;
    /**
     * Static, so one value is shared by every instance of this fragment. onCreateView sets it from
     * the arguments, fetchDetails and loadCachedDetails set it again, and reloadFragment passes it
     * to the new instance; the buttons and dialogs all act on this value.
     */
    public static String selectedLoanId;
    /**
     * Null until parseSolicitud has run on a network or cached response; the pay, modify, add,
     * renew and summary buttons read it, so they expect a loan to be loaded.
     */
    private LoanDetails loan;
    /**
     * Built in onCreateView with this fragment as its ProgressListener; downloadReceipt uses it to
     * ask for storage permission before sending its request.
     */
    Listeners permissionHelper;

    /**
     * The model and adapter are rebuilt from installments each time setupTable runs, so they
     * always reflect the latest load.
     */
    private LoanTableModel tableModel;
    private AbstractTableAdapter tableAdapter;
    /**
     * One ClientRecord per element of the response's "saldos" array, with the record's generic
     * fields reused for installment columns. The same list object is handed to
     * InstallmentsAdapter, LoanTableModel and LoanTableListener, so clearing it in
     * loadInstallments affects all of them.
     */
    private ArrayList<ClientRecord> installments = new ArrayList<>();

    private TableView tableView;
    /**
     * Vertical list of the same installments that the table shows; its layout manager is set in
     * onCreateView and its adapter is replaced on each load.
     */
    private RecyclerView installmentsList;


    /**
     * Default constructor.
     */
    public LoanDetailFragment() {
        // The framework recreates fragments through a public no-argument constructor, so state
        // comes in through setArguments rather than constructor parameters.
        super();
    }

    /**
     * Builds a query from the URL-encoded user, password, company slug and loan ID, sends the
     * solicitud request, and on a successful response caches the raw body, parses it and fills
     * every view. isCached true means onCreateView has already drawn the cached copy, so the
     * request runs without showing or hiding the progress indicator.
     */
    private void fetchDetails(final String loanId, final boolean isCached) {

        // Set before the request so the buttons and later requests already target this loan while
        // the response is pending.
        selectedLoanId = loanId;
        try {

            if (!isCached)
                SessionManager.showProgress(activity);

            Map<String, String> parameters = new HashMap<String, String>();
            // Each value is URL-encoded with UTF-8 before QueryBuilder joins them; a user "ana
            // maria" is sent as "ana+maria". A null value makes URLEncoder throw, which the outer
            // catch handles before anything is sent.
            parameters.put(Keys.KEY_USER, URLEncoder.encode(pref.getUser(), "UTF-8"));
            parameters.put(Keys.KEY_PASSWORD, URLEncoder.encode(pref.getPassword(), "UTF-8"));
            parameters.put(Keys.KEY_COMPANY, URLEncoder.encode(pref.getCompanySlug(), "UTF-8"));
            parameters.put(Keys.KEY_LOAN_ID, URLEncoder.encode(selectedLoanId, "UTF-8"));
            String query = QueryBuilder.build(parameters);

            // enqueue returns at once; Retrofit delivers the callbacks on the Android main thread,
            // which is why onResponse can update views directly.
            Call<ResponseBody> call = dataService.solicitud(query, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        // A non-2xx response skips the cache write and every view update; only the
                        // progress indicator is handled below.
                        if (response.isSuccessful()) {
                            // The body can be read only once, so it is kept as a string and reused
                            // for the cache, the JSON objects and both parser calls; it is parsed
                            // as JSON below.
                            String xmlString = response.body().string();
                            // Written before any parsing, so the stored copy is what the next
                            // onCreateView draws first and what the modify and add installment
                            // buttons pass on as KEY_JSON.
                            pref.putString(logTag + loanId, xmlString);

                            JSONObject accountJsonResponse = new JSONObject(xmlString);
                            // The "solicitud" object holds the amounts used in the summary; if it
                            // is missing, getJSONObject throws a JSONException, the catch below
                            // runs, and the views keep what they showed before.
                            JSONObject objCuenta = accountJsonResponse.getJSONObject("solicitud");

                            ResponseParser parser = new ResponseParser(activity, null);
                            // Parses the same body into LoanDetails; the loan must be assigned
                            // before updateSettleButton and the text setters that read it.
                            loan = parser.parseSolicitud(xmlString);

                            updateSettleButton();
                            ratingCard.setVisibility(View.VISIBLE);

                            // Currency and client name are each trimmed and joined with one space;
                            // the same text becomes the activity title and is later read back from
                            // clientName by the navigation bundles.
                            clientName.setText((Utilities.trimToEmpty(loan.getCurrency()) + " " + Utilities.trimToEmpty(loan.getClientName())));
                            activity.setTitle(Utilities.trimToEmpty(loan.getCurrency()) + " " + Utilities.trimToEmpty(loan.getClientName()));
                            dateText.setText(loan.getCode());
                            // The label from R.string.prestamo_id is followed directly by the
                            // value of getClientId, with no separator added here.
                            loanIdText.setText(activity.getString(R.string.prestamo_id) + loan.getClientId());

                            //Cargar la tabla
                            loadInstallments(xmlString);

                            final String strCapitalOriginal = Utilities.formatMoney(Double.parseDouble(objCuenta.getString("capitalOriginal")));
                            String strPago = Utilities.formatMoney(objCuenta.getDouble("pagos"));
                            String strMora = Utilities.formatMoney(Double.parseDouble(objCuenta.getString("mora")));
                            String strInteresMora = Utilities.formatMoney(objCuenta.getDouble("capitalInetereses"));
                            String strCapitalPrestado = Utilities.formatMoney(objCuenta.getDouble("capitalPrestado"));
                            String strDescuentos = Utilities.formatMoney(objCuenta.getDouble("descuentoMora") + objCuenta.getDouble("descuentoInteres"));
                            String strSaldo = Utilities.formatMoney(Double.parseDouble(objCuenta.getString("saldo")));
                            final String strInteres = Utilities.formatMoney(Double.parseDouble(objCuenta.getString("interes")));
                            final String strTotal = Utilities.formatMoney(Double.parseDouble(objCuenta.getString("total")));
                            final String strTotalVencidas = objCuenta.getString("diasMora");

                            // Keys with the slctudCrdto prefix are read exactly as the server
                            // names them; getDouble and getInt throw a JSONException when a key is
                            // missing.
                            final String strValorAtraso = Utilities.formatMoney(objCuenta.getDouble("slctudCrdtoAtrsoTtal"));
                            String strValorRecupera = Utilities.formatMoney(objCuenta.getDouble("slctudCrdtoValorDiaSnstro"));
                            final String strTotalDiasAtraso = String.valueOf(objCuenta.getInt("slctudCrdtoAtrsoDiasAtrsdos"));
                            // A JSON null here shows the plain text "0" instead of a formatted
                            // amount; any other value goes through formatMoney.
                            final String strTotalSaldoVencido = objCuenta.isNull("slctudCrdtoSldoVncdo") ? "0" : Utilities.formatMoney(Double.valueOf(objCuenta.getDouble("slctudCrdtoSldoVncdo")));
                            // The current balance shown in the large font is the formatted "saldo"
                            // value.
                            String strDeudaActual = strSaldo;

                            // The summary has two blocks: "Solicitado" with total, rate, original
                            // capital, interest, frequency and cycle, then "Saldo Actual" with
                            // balance, overdue count, days late, capital, interest, overdue
                            // balance, "valor atraso" and amount paid. Labels come from string
                            // resources, and HtmlResImageGetter resolves any image tags against
                            // the app's resources.
                            htmlDetailText.setHtml("Solicitado" + "____________________" +
                                            "<br><b><font color=\"black\">" + activity.getString(R.string.total) + "</font></b>  " + strTotal + "   (" + loan.getRate() + " <b><font color=\"black\">"
                                            + activity.getString(R.string.interes_porcentage) + "</font></b>)  " +
                                            "<br><b><font color=\"black\"> " + activity.getString(R.string.capital_puntos) + "</font></b>  " + strCapitalOriginal + "  " +
                                            "<b><font color=\"black\"> " + activity.getString(R.string.interes) + "</font></b>  " + strInteres +
                                            "  <br><b><font color=\"black\"> " + activity.getString(R.string.modalidad_pago) + "</font></b> " + loan.getFrequency()
                                            + "<b><font color=\"black\"> " + activity.getString(R.string.cuotas) + "</font></b> " + loan.getCycle() + "" +
                                            "<br>Saldo Actual" + "__________________" +
                                            "<br> <b><font color=\"black\"> " + activity.getString(R.string.saldo_total) + "</font></b><big> " + strDeudaActual + "</big>" +
                                            "<b><font color=\"black\"> " + activity.getString(R.string.vencidas) + "</font></b> " + Utilities.nullSafeString(loan.getInstallmentCount()) + " " +
                                            "<b><font color=\"black\"> " + activity.getString(R.string.dias_atraso) + "</font></b> " + strTotalDiasAtraso + "" +
                                            "<br><b><font color=\"black\"> " + activity.getString(R.string.capital) + "</font></b> " + strCapitalPrestado + " " +
                                            "<b><font color=\"black\"> " + activity.getString(R.string.interes) + "</font></b>  " + strInteresMora +
                                            " <b><font color=\"black\"> " + activity.getString(R.string.saldo_vencido) + "</font></b> " + strTotalSaldoVencido +
                                            "<br><b><font color=\"black\"> " + activity.getString(R.string.valor_atraso) + "</font></b>  " + strValorAtraso + " " +
                                            "<b><font color=\"black\"> " + activity.getString(R.string.pagado) + "</font></b>  " + strPago,
                                    new org.sufficientlysecure.htmltextview.HtmlResImageGetter(htmlDetailText));
                            titleView.setText(activity.getString(R.string.consolidado_prestamo));
                            // The title text is set but the view stays hidden; the activity title
                            // set above carries the client name instead.
                            titleView.setVisibility(View.GONE);
                            // With zero or fewer overdue installments the remove-overdue button is
                            // hidden. Nothing in this class shows it again later, so a refresh
                            // that hides it leaves it hidden for the rest of this view's life.
                            if (loan.getInstallmentCount() <= 0) {
                                btnQuitarVencidas.setVisibility(View.GONE);
                            }

                            //TABLA
                            setupTable();
                        }

                        if (!isCached)
                            SessionManager.hideProgress();
                    } catch (JSONException e) {
                        if (!isCached)
                            SessionManager.hideProgress();
                        e.printStackTrace();

                    } catch (IOException e) {
                        if (!isCached)
                            SessionManager.hideProgress();
                        e.printStackTrace();
                    }

                    if (!isCached)
                        SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!isCached)
                        SessionManager.hideProgress();

                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });


        } catch (Exception e) {
            // This catch sees only errors thrown while building or enqueuing the request;
            // exceptions inside the callbacks happen later on the main thread and are handled
            // there.
            e.printStackTrace();
            if (!isCached)
                SessionManager.hideProgress();
        }

    }

    /**
     * Draws the stored response synchronously with the same steps as fetchDetails's success path,
     * so the screen fills before the network answers. A change to the summary HTML or to the
     * parsing has to be made in both places to keep them in step.
     */
    private void loadCachedDetails(String loanId) {
        selectedLoanId = loanId;
        try {
            // onCreateView only calls this when the stored string is non-empty; the deleteLoan and
            // removeOverdue success paths write an empty string to force the network path next
            // time.
            String xmlString = pref.getString(logTag + loanId);
            JSONObject accountJsonResponse = new JSONObject(xmlString);
            JSONObject objCuenta = accountJsonResponse.getJSONObject("solicitud");
            loan = new ResponseParser(activity, null).parseSolicitud(xmlString);

            updateSettleButton();
            ratingCard.setVisibility(View.VISIBLE);

            clientName.setText((Utilities.trimToEmpty(loan.getCurrency()) + " " + Utilities.trimToEmpty(loan.getClientName())));
            activity.setTitle(Utilities.trimToEmpty(loan.getCurrency()) + " " + Utilities.trimToEmpty(loan.getClientName()));
            dateText.setText(loan.getCode());
            loanIdText.setText(activity.getString(R.string.prestamo_id) + loan.getClientId());

            //Cargar la tabla
            loadInstallments(xmlString);

            final String strCapitalOriginal = Utilities.formatMoney(Double.parseDouble(objCuenta.getString("capitalOriginal")));
            String strPago = Utilities.formatMoney(objCuenta.getDouble("pagos"));
            String strMora = Utilities.formatMoney(Double.parseDouble(objCuenta.getString("mora")));
            String strInteresMora = Utilities.formatMoney(objCuenta.getDouble("capitalInetereses"));
            String strCapitalPrestado = Utilities.formatMoney(objCuenta.getDouble("capitalPrestado"));
            String strDescuentos = Utilities.formatMoney(objCuenta.getDouble("descuentoMora") + objCuenta.getDouble("descuentoInteres"));
            String strSaldo = Utilities.formatMoney(Double.parseDouble(objCuenta.getString("saldo")));
            final String strInteres = Utilities.formatMoney(Double.parseDouble(objCuenta.getString("interes")));
            final String strTotal = Utilities.formatMoney(Double.parseDouble(objCuenta.getString("total")));
            final String strTotalVencidas = objCuenta.getString("diasMora");

            final String strValorAtraso = Utilities.formatMoney(objCuenta.getDouble("slctudCrdtoAtrsoTtal"));
            String strValorRecupera = Utilities.formatMoney(objCuenta.getDouble("slctudCrdtoValorDiaSnstro"));
            final String strTotalDiasAtraso = String.valueOf(objCuenta.getInt("slctudCrdtoAtrsoDiasAtrsdos"));
            final String strTotalSaldoVencido = objCuenta.isNull("slctudCrdtoSldoVncdo") ? "0" : Utilities.formatMoney(Double.valueOf(objCuenta.getDouble("slctudCrdtoSldoVncdo")));
            String strDeudaActual = strSaldo;
            htmlDetailText.setHtml("Solicitado" + "____________________" +
                            "<br><b><font color=\"black\">" + activity.getString(R.string.total) + "</font></b>  " + strTotal + "   (" + loan.getRate() + " <b><font color=\"black\">"
                            + activity.getString(R.string.interes_porcentage) + "</font></b>)  " +
                            "<br><b><font color=\"black\"> " + activity.getString(R.string.capital_puntos) + "</font></b>  " + strCapitalOriginal + "  " +
                            "<b><font color=\"black\"> " + activity.getString(R.string.interes) + "</font></b>  " + strInteres +
                            "  <br><b><font color=\"black\"> " + activity.getString(R.string.modalidad_pago) + "</font></b> " + loan.getFrequency()
                            + "<b><font color=\"black\"> " + activity.getString(R.string.cuotas) + "</font></b> " + loan.getCycle() + "" +
                            "<br>Saldo Actual" + "__________________" +
                            "<br> <b><font color=\"black\"> " + activity.getString(R.string.saldo_total) + "</font></b><big> " + strDeudaActual + "</big>" +
                            "<b><font color=\"black\"> " + activity.getString(R.string.vencidas) + "</font></b> " + Utilities.nullSafeString(loan.getInstallmentCount()) + " " +
                            "<b><font color=\"black\"> " + activity.getString(R.string.dias_atraso) + "</font></b> " + strTotalDiasAtraso + "" +
                            "<br><b><font color=\"black\"> " + activity.getString(R.string.capital) + "</font></b> " + strCapitalPrestado + " " +
                            "<b><font color=\"black\"> " + activity.getString(R.string.interes) + "</font></b>  " + strInteresMora +
                            " <b><font color=\"black\"> " + activity.getString(R.string.saldo_vencido) + "</font></b> " + strTotalSaldoVencido +
                            "<br> <b><font color=\"black\"> " + activity.getString(R.string.valor_atraso) + "</font></b>  " + strValorAtraso + " " +
                            "<b><font color=\"black\"> " + activity.getString(R.string.pagado) + "</font></b>  " + strPago,
                    new org.sufficientlysecure.htmltextview.HtmlResImageGetter(htmlDetailText));
            titleView.setText(activity.getString(R.string.consolidado_prestamo));
            titleView.setVisibility(View.GONE);
            if (loan.getInstallmentCount() <= 0) {
                btnQuitarVencidas.setVisibility(View.GONE);
            }

            //TABLA
            setupTable();

            SessionManager.hideProgress();

        } catch (Exception e) {
            // Any failure while parsing or rendering the cached copy leaves the views partly
            // filled; the network refresh already started by onCreateView can still redraw them.
            e.printStackTrace();
            // hideProgress gets its own try so that an exception from it is only printed and does
            // not escape onCreateView.
            try {
                SessionManager.hideProgress();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Clears the shared installments list, maps each element of the "saldos" array into a
     * ClientRecord and installs a new InstallmentsAdapter. An empty array leaves the list cleared
     * without replacing the adapter.
     */
    private void loadInstallments(String xmlString) {

        try {

            // Clearing first keeps rows from an earlier load out of the list and the table, since
            // both render this same list.
            installments.clear();

            try {

                // trim() lets the body carry leading or trailing whitespace before JSON parsing.
                JSONObject mainObject = new JSONObject(xmlString.trim());
                JSONArray arrayObjects = mainObject.getJSONArray("saldos");

                ResponseParser parser = new ResponseParser(activity, null);
                parser.parseSaldos(xmlString);

                if (arrayObjects.length() > 0) {
                    for (int i = 0; i < arrayObjects.length(); i++) {

                        JSONObject jsonObject = arrayObjects.getJSONObject(i);
                        ClientRecord item = new ClientRecord();
                        item.setTerms(true);
                        // Almacenar el saldo en getPhoto
                        item.setPhoto(Utilities.formatMoney(Double.parseDouble(jsonObject.getString("ctaCptal"))));

                        // The due date may come in any of these formats
                        try {
                            // Three due-date patterns are tried in turn, and each one that parses
                            // overwrites the document field, so the last matching pattern wins. If
                            // none parses, document stays unset and the row shows no date.
                            String isoDate = jsonObject.getString("ctaVncmnto");
                            Date fecha = new Date(DateParser.parseDate(isoDate, "yyyy-MM-dd'T'HH:mm:ssS").getTime());
                            item.setDocument(Utilities.formatDate(fecha, "dd-MM-yyyy"));
                        } catch (Exception ignored) {
                        }
                        try {
                            String isoDate = jsonObject.getString("ctaVncmnto");
                            Date fecha = new Date(DateParser.parseDate(isoDate, "yyyy-MM-dd'T'HH:mm:SSSXXX").getTime());
                            item.setDocument(Utilities.formatDate(fecha, "dd-MM-yyyy"));
                        } catch (Exception ignored) {
                        }

                        try {
                            String isoDate = jsonObject.getString("ctaVncmnto");
                            Date fecha = new Date(DateParser.parseDate(isoDate, "yyyy-MM-dd'T'HH:mm:ss").getTime());
                            item.setDocument(Utilities.formatDate(fecha, "dd-MM-yyyy"));
                        } catch (Exception ignored) {
                        }
                        // Kept as the raw server string, not formatted, because setupTable reads
                        // it back with Double.parseDouble.
                        item.setFirstName(jsonObject.getString("ctaTtalPgar"));
                        item.setLastName(Utilities.formatMoney(Double.parseDouble(jsonObject.getString("ctaIntresCrrnte"))));
                        item.setMiddleName(Utilities.formatMoney(Double.parseDouble(jsonObject.getString("mora"))));
                        // The later setGender call replaces this value with the prefixed form.
                        item.setGender(String.valueOf(jsonObject.getString("ctaId")));
                        item.setOrigin(Utilities.formatMoney(Double.parseDouble(jsonObject.getString("pgoCtaTtalPgar"))));
                        // identifier holds the bare installment ID; for ctaId 17 identifier is
                        // "17" while gender becomes "ID17".
                        item.setIdentifier(String.valueOf(jsonObject.getString("ctaId")));
                        item.setGender("ID" + jsonObject.getString("ctaId"));
                        // multaContabiliza is read with getDouble, so it may arrive as a number or
                        // as a numeric string.
                        item.setToken(Utilities.formatMoney(jsonObject.getDouble("multaContabiliza")));
                        item.setState(jsonObject.getString("diasMora"));
                        item.setFolio(jsonObject.getString(Keys.KEY_NAME));
                        // A missing or JSON-null street becomes an empty string instead of
                        // throwing.
                        item.setStreet(jsonObject.isNull(Keys.KEY_STREET) ? "" : jsonObject.getString(Keys.KEY_STREET));
                        installments.add(item);

                    }
                    // Installed only after the loop completes, so a JSON error part way through
                    // leaves the previous adapter in place over a partly filled list.
                    installmentsList.setAdapter(new InstallmentsAdapter(activity, installments, this));
                }
            } catch (JSONException e1) {
                // The list keeps whatever rows were added before the failing element; the callers
                // go on to build the table from it.
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the eliminar request for selectedLoanId. On a successful response it shows the
     * server's "mensaje", closes the confirmation dialog, leaves the screen and empties this
     * loan's cache entry.
     */
    private void deleteLoan() {
        try {

            SessionManager.showProgress(activity);
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(Keys.KEY_USER, URLEncoder.encode(pref.getUser(), "UTF-8"));
            parameters.put(Keys.KEY_PASSWORD, URLEncoder.encode(pref.getPassword(), "UTF-8"));
            parameters.put(Keys.KEY_COMPANY, URLEncoder.encode(pref.getCompanySlug(), "UTF-8"));
            parameters.put(Keys.KEY_LOAN_ID, URLEncoder.encode(selectedLoanId, "UTF-8"));
            String query = QueryBuilder.build(parameters);

            Call<ResponseBody> call = dataService.eliminar(query, ServiceFactory.buildHeaders(activity));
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

                        if (response.isSuccessful()) {
                            String xmlString = response.body().string();
                            JSONObject accountJsonResponse = new JSONObject(xmlString);
                            Toast.makeText(activity, accountJsonResponse.getString("mensaje"), Toast.LENGTH_LONG).show();
                            SessionManager.hideProgress();
                            dialog.dismiss();
                            // Pops back to the previous screen, since the loan shown here is gone.
                            activity.onBackPressed();
                            // Empty rather than removed, because onCreateView decides between
                            // cached and fresh loading with isEmpty(); the next open of this ID
                            // therefore goes straight to the network with a progress indicator.
                            pref.putString(logTag + selectedLoanId, "");
                        }

                        SessionManager.hideProgress();

                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();

                    } catch (IOException e) {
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
     * Builds the table from installments: a new model and adapter, a listener that receives the
     * same list and this fragment, and six equal column widths taken from the screen width. Row
     * headers are given zero width, so only the cells show.
     */
    private void setupTable() {

        tableModel = new LoanTableModel(activity, installments);
        tableAdapter = new LoanTableAdapter(activity, tableModel);
        tableView.setVerticalScrollBarEnabled(false);
        tableView.setHasFixedWidth(false);
        tableView.setAdapter(tableAdapter);
        tableView.setRowHeaderWidth(0);
        tableView.setTableViewListener(new LoanTableListener(tableView, installments, this));

        //Obtener el ancho de la pantalla
        DisplayMetrics dm = new DisplayMetrics();
        // The display metrics supply the width in pixels used for the columns below.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // then you can set data and column header data
        tableAdapter.setAllItems(tableModel.getColumnHeaders(), tableModel.getRowHeaders(), tableModel.getCells());

        // Integer division: a 1080 px wide screen gives 180 px per column, and 1081 px also gives
        // 180 px with one pixel left over.
        int columnWidth = (int) screenWidth / 6;

        // Widths are set one by one for column indexes 0 through 5.
        tableView.setColumnWidth(0, columnWidth);
        tableView.setColumnWidth(1, columnWidth);
        tableView.setColumnWidth(2, columnWidth);
        tableView.setColumnWidth(3, columnWidth);
        tableView.setColumnWidth(4, columnWidth);
        tableView.setColumnWidth(5, columnWidth);
        // requestLayout makes the table measure again with the new column widths.
        tableView.requestLayout();

        ArrayList<Integer> selectedRows = new ArrayList<Integer>();
        if (!installments.isEmpty()) {
            for (int i = 0; i < installments.size(); i++) {
                for (int j = 0; j < installments.size(); j++) {
                    if (Double.parseDouble(installments.get(j).getFirstName()) == 0.00) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends the quitar_vencidas request for selectedLoanId. Only when ResponseParser.parseFlagTwo
     * returns false does it show the "mensaje", close the dialog, go back and empty the cache
     * entry; otherwise the dialog stays open and only the progress indicator is hidden.
     */
    private void removeOverdue() {
        try {

            SessionManager.showProgress(activity);
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(Keys.KEY_USER, URLEncoder.encode(pref.getUser(), "UTF-8"));
            parameters.put(Keys.KEY_PASSWORD, URLEncoder.encode(pref.getPassword(), "UTF-8"));
            parameters.put(Keys.KEY_COMPANY, URLEncoder.encode(pref.getCompanySlug(), "UTF-8"));
            parameters.put(Keys.KEY_LOAN_ID, URLEncoder.encode(selectedLoanId, "UTF-8"));
            String query = QueryBuilder.build(parameters);

            Call<ResponseBody> call = dataService.quitar_vencidas(query, ServiceFactory.buildHeaders(activity));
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

                        if (response.isSuccessful()) {
                            String xmlString = response.body().string();
                            JSONObject accountJsonResponse = new JSONObject(xmlString);

                            // The flag is read from the same body; a false value is the case
                            // handled as success here.
                            if (!ResponseParser.parseFlagTwo(xmlString)) {
                                Toast.makeText(activity, accountJsonResponse.getString("mensaje"), Toast.LENGTH_LONG).show();
                                SessionManager.hideProgress();
                                dialog.dismiss();
                                activity.onBackPressed();
                                pref.putString(logTag + selectedLoanId, "");
                            }
                        }

                        SessionManager.hideProgress();

                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();

                    } catch (IOException e) {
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

    private void clearState() {
    }

    /**
     * Sends the saldar request for the given loan ID. On a successful response it shows the
     * server's "mensaje", dismisses the confirmation dialog and goes back. The cache entry is left
     * in place, so reopening the loan draws the stored copy before the refresh replaces it.
     */
    private void settleLoan(String loanId) {
        try {

            SessionManager.showProgress(activity);
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(Keys.KEY_USER, URLEncoder.encode(pref.getUser(), "UTF-8"));
            parameters.put(Keys.KEY_PASSWORD, URLEncoder.encode(pref.getPassword(), "UTF-8"));
            parameters.put(Keys.KEY_COMPANY, URLEncoder.encode(pref.getCompanySlug(), "UTF-8"));
            // The loan ID is put into the map as given, while the credential values above are
            // URL-encoded.
            parameters.put(Keys.KEY_LOAN_ID, loanId);
            String query = QueryBuilder.build(parameters);

            Call<ResponseBody> call = dataService.saldar(query, ServiceFactory.buildHeaders(activity));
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

                        if (response.isSuccessful()) {
                            String xmlString = response.body().string();
                            JSONObject accountJsonResponse = new JSONObject(xmlString);
                            Toast.makeText(activity, accountJsonResponse.getString("mensaje"), Toast.LENGTH_LONG).show();
                            SessionManager.hideProgress();
                            dialog.dismiss();
                            activity.onBackPressed();
                        }

                        SessionManager.hideProgress();

                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    } catch (IOException e) {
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
     * Hides the settle button when the loan has no discount.
     *
     * <p>If any exception occurs, the stack trace is printed.</p>
     */
    private void updateSettleButton() {
        // This method can only hide the button: with a discount of 0 it is hidden, while a
        // discount of 2500 leaves the visibility that onCreateView set from
        // PERMITIR_ELIMINAR_SOLICITUDES. The try keeps a failing getter from interrupting the
        // rendering that called it.
        try {
            // No discount
            if (!(loan.getDiscount() > 0)) {
                // Hide settle loan button
                btnSaldar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both onAttach overloads route here, so it may run more than once for one attach; each run
     * only reassigns the same field.
     */
    private void attachContext(Context context) {

        Log.i(logTag, "-onAttach------------> ");
        // A context that is not an Activity leaves the field as it was.
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    /**
     * Replaces this fragment with a fresh instance for the same loan ID and phone number, with
     * slide animations. The new instance's onCreateView then draws the cached copy and refreshes
     * it from the network. The transaction is not added to the back stack, so Back does not return
     * to the old instance.
     */
    public void reloadFragment() {

        Fragment newFragment = new LoanDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Keys.KEY_LOAN_ID, selectedLoanId);
        bundle.putString("prsnaTlfnoCllar", phoneNumber);
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
        transaction.replace(R.id.frameContainer, newFragment);
        transaction.commit();

    }

    /**
     * Requests the receipt of the given loan and, when the server returns one, saves it as a PDF
     * with a random file name in a folder of the device's storage.
     *
     * @param installmentId The ID sent to the server to get the receipt.
     * @param document      Text describing the receipt; not used.
     */
    public void downloadReceipt(final String installmentId, final String document) {
        try {
            // Permission is requested before the request is sent; the result is checked only when
            // the response arrives.
            permissionHelper.requestStoragePermissions(1);
            SessionManager.showProgress(activity);
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(Keys.KEY_USER, URLEncoder.encode(pref.getUser(), "UTF-8"));
            parameters.put(Keys.KEY_PASSWORD, URLEncoder.encode(pref.getPassword(), "UTF-8"));
            parameters.put(Keys.KEY_COMPANY, URLEncoder.encode(pref.getCompanySlug(), "UTF-8"));
            // The given ID is sent under KEY_LOAN_ID; the share button passes selectedLoanId here.
            parameters.put(Keys.KEY_LOAN_ID, URLEncoder.encode(installmentId, "UTF-8"));
            String query = QueryBuilder.build(parameters);

            Call<ResponseBody> request = dataService.descargar_comprobante_prestamo(query, ServiceFactory.buildHeaders(activity));
            request.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String data = response.body().string();
                            JSONObject jsonObjectResult = new JSONObject(data);

                            // The receipt content comes in the "comprobante" field; a missing key
                            // throws and lands in the catch below, which only hides the progress
                            // indicator.
                            String dataPdf = jsonObjectResult.getString("comprobante");

                            // A blank value saves nothing and shows no message.
                            if (dataPdf != null && !dataPdf.trim().isEmpty()) {
                                boolean canWrite = true;
                                // On Android 11 and later canWrite keeps its initial true value;
                                // below that, writing needs the WRITE_EXTERNAL_STORAGE permission
                                // to be granted.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    Environment.isExternalStorageManager();
                                } else {
                                    canWrite = androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                                }

                                if (canWrite) {
                                    // A random UUID name gives each download a new 40-character
                                    // file name (36 UUID characters plus ".pdf"), so an earlier
                                    // receipt is never overwritten.
                                    String fileName = UUID.randomUUID().toString()  + ".pdf";
                                    // Create a receipt download task instance
                                    new ReceiptDownloadTask().execute(dataPdf, fileName);
                                } else {
                                    // Shown when the permission is missing on Android 10 or lower;
                                    // no file is written.
                                    Toast.makeText(activity, "Permiso de almacenamiento requerido", Toast.LENGTH_LONG).show();
                                }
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
     * Just compatibility
     */
    @Override
    public void onCallAction(int progress) {
        // do nothing
    }

    @Override
    public void onAttach(Activity activity) {
        // Both overloads are overridden so that attachContext runs whichever one the framework
        // calls.
        super.onAttach(activity);
        attachContext(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_prestamo_detalle, container, false);

        // Init prefs
        pref = new SessionManager(activity);
        // Init activity title
        activity.setTitle(activity.getString(R.string.prestamo));
        // Init loans db
        InstallmentDao db = new InstallmentDao(activity);
        // Init progress helper
        permissionHelper = new Listeners(activity, this);

        // Init views
        btnCall = activity.findViewById(R.id.call);
        // btnCompartir and btnFicha belong to the fragment layout, while btnCall above comes from
        // the activity's layout.
        btnCompartir = rootView.findViewById(R.id.btnCompartir);
        btnFicha = rootView.findViewById(R.id.btnFicha);
        // btnCall is absent from layouts that lack R.id.call, so it is styled only when found.
        if (btnCall != null) {
            btnCall.setBackgroundColor(Color.parseColor(pref.getAccentColor()));
        }
        clientName = rootView.findViewById(R.id.nombre_cliente);

        // A missing KEY_LOAN_ID argument falls back to "0"; with no arguments at all, the static
        // selectedLoanId keeps the value from the previous instance.
        Bundle arguments = getArguments();
        if (arguments != null) {
            selectedLoanId = arguments.getString(Keys.KEY_LOAN_ID, "0");
            phoneNumber = arguments.getString("prsnaTlfnoCllar", "");
        }
        // The view is hidden but still receives the client name, which the pay, modify and add
        // buttons read back from it.
        clientName.setVisibility(View.GONE);
        loanIdText = rootView.findViewById(R.id.idprestamo);
        dateText = rootView.findViewById(R.id.fecha);
        btnEliminar = rootView.findViewById(R.id.eliminar);
        btnAbonar = rootView.findViewById(R.id.textViewAbonar);
        btnModificarCuota = rootView.findViewById(R.id.btnModificarCuota);
        btnAgregarCuota = rootView.findViewById(R.id.btnAgregarCuota);
        btnQuitarVencidas = rootView.findViewById(R.id.btnQuitarVencidas);
        btnActualizar = rootView.findViewById(R.id.actualizar);
        btnRenovar = rootView.findViewById(R.id.renovar);
        btnSaldar = rootView.findViewById(R.id.saldar);

        // The visibility set here is overwritten below: btnRenovar ends up always visible, and
        // btnSaldar depends on the same flag as the delete button, with updateSettleButton able to
        // hide it later.
        btnRenovar.setVisibility(View.GONE);
        btnSaldar.setVisibility(View.GONE);

        // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" shows the
        // button while "1", "yes" or a missing value hide it. The same flag also controls the
        // settle, add, remove-overdue and modify buttons.
        btnEliminar.setVisibility(Boolean.parseBoolean(pref.getString("PERMITIR_ELIMINAR_SOLICITUDES")) ? View.VISIBLE : View.GONE);

        btnRenovar.setVisibility(View.VISIBLE);

        btnSaldar.setVisibility(Boolean.parseBoolean(pref.getString("PERMITIR_ELIMINAR_SOLICITUDES")) ? View.VISIBLE : View.GONE);

        // Set backgrounds
        btnActualizar.setBackground(Utilities.createButtonDrawable(Color.parseColor(pref.getPrimaryColor()), Color.parseColor(pref.getSecondaryColor())));
        // Color.parseColor throws IllegalArgumentException on a malformed color string, which
        // would abort onCreateView.
        btnRenovar.setBackground(Utilities.createButtonDrawable(Color.parseColor(pref.getPrimaryColor()), Color.parseColor(pref.getSecondaryColor())));
        btnSaldar.setBackground(Utilities.createButtonDrawable(Color.parseColor(pref.getPrimaryColor()), Color.parseColor(pref.getSecondaryColor())));
        btnAgregarCuota.setBackground(Utilities.createButtonDrawable(Color.parseColor(pref.getPrimaryColor()), Color.parseColor(pref.getSecondaryColor())));
        btnQuitarVencidas.setBackground(Utilities.createButtonDrawable(Color.parseColor(pref.getPrimaryColor()), Color.parseColor(pref.getSecondaryColor())));
        btnModificarCuota.setBackground(Utilities.createButtonDrawable(Color.parseColor(pref.getPrimaryColor()), Color.parseColor(pref.getSecondaryColor())));
        // The pay button swaps primary and secondary colors, so it is drawn inverted from the
        // other buttons.
        btnAbonar.setBackground(Utilities.createButtonDrawable(Color.parseColor(pref.getSecondaryColor()), Color.parseColor(pref.getPrimaryColor())));
        btnFicha.setBackground(Utilities.createButtonDrawable(Color.parseColor(pref.getPrimaryColor()), Color.parseColor(pref.getSecondaryColor())));

        btnAgregarCuota.setVisibility(Boolean.parseBoolean(pref.getString("PERMITIR_ELIMINAR_SOLICITUDES")) ? View.VISIBLE : View.GONE);
        btnQuitarVencidas.setVisibility(Boolean.parseBoolean(pref.getString("PERMITIR_ELIMINAR_SOLICITUDES")) ? View.VISIBLE : View.GONE);

        btnModificarCuota.setVisibility(Boolean.parseBoolean(pref.getString("PERMITIR_ELIMINAR_SOLICITUDES")) ? View.VISIBLE : View.GONE);

        btnFavorito = rootView.findViewById(R.id.addfav);
        btnPagos = rootView.findViewById(R.id.btnPagos);
        btnEditar = rootView.findViewById(R.id.btnEditar);
        // Same view as clientName, bound under a second name.
        clientNameLabel = rootView.findViewById(R.id.nombre_cliente);
        htmlDetailText = rootView.findViewById(R.id.html_text);
        titleView = rootView.findViewById(R.id.text_view_title);
        ratingCard = rootView.findViewById(R.id.card_viewRating);

        // RecyclerView
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        installmentsList = rootView.findViewById(R.id.ratingRecylerView);
        installmentsList.setLayoutManager(llm);

        // Load service
        if (pref.isLocal()) {
            // In local mode the service is created without credentials; otherwise it is built for
            // the stored base URL with the stored password.
            dataService = ServiceFactory.createService(RemoteApi.class);
        } else {
            dataService = (RemoteApi) ServiceFactory.createAuthenticatedService(
                    RemoteApi.class,
                    pref.getBaseUrl(),
                    pref.getPassword(),
                    activity);
        }

        // Opens CobroFragment with only the loan ID; replaceFragment adds the change to the back
        // stack, so Back returns here.
        btnEditar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment newFragment = new CobroFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Keys.KEY_LOAN_ID, selectedLoanId);
                newFragment.setArguments(bundle);

                replaceFragment(newFragment, null);

            }
        });

        // Every value passed to the payment fragment is read from the parsed loan. Numbers are
        // turned into text by string concatenation, so a discount of 0.0 is passed as "0.0".
        btnAbonar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment newFragment = new RegistrarAbonoFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Keys.KEY_LOAN_ID, selectedLoanId);
                bundle.putString("prsnaTlfnoCllar", phoneNumber);
                bundle.putString("clntePrsnaId", "" + loan.getPaymentDay());
                bundle.putString(Keys.KEY_NAME, clientName.getText().toString());
                bundle.putString(Keys.KEY_DISCOUNT, "" + loan.getDiscount());
                bundle.putString("vencidas", "" + loan.getInstallmentCount());
                newFragment.setArguments(bundle);

                replaceFragment(newFragment, "FragmentRegistroAbono");

            }
        });

        // Passes the raw cached response under KEY_JSON, so this screen relies on the cache
        // written by fetchDetails rather than on the parsed loan alone.
        btnModificarCuota.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment newFragment = new ModificarFechaCuotaFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Keys.KEY_JSON, pref.getString(logTag + selectedLoanId));
                bundle.putString(Keys.KEY_LOAN_ID, selectedLoanId);
                bundle.putString(Keys.KEY_NAME, clientName.getText().toString());
                bundle.putString(Keys.KEY_DISCOUNT, "" + loan.getDiscount());
                bundle.putString("vencidas", "" + loan.getInstallmentCount());
                newFragment.setArguments(bundle);

                replaceFragment(newFragment, "FragmentModificarCuota");

            }
        });

        // Passes the same cached response and loan values as the modify button, to
        // AddInstallmentFragment.
        btnAgregarCuota.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment newFragment = new AddInstallmentFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Keys.KEY_JSON, pref.getString(logTag + selectedLoanId));
                bundle.putString(Keys.KEY_LOAN_ID, selectedLoanId);
                bundle.putString(Keys.KEY_NAME, clientName.getText().toString());
                bundle.putString(Keys.KEY_DISCOUNT, "" + loan.getDiscount());
                bundle.putString("vencidas", "" + loan.getInstallmentCount());
                newFragment.setArguments(bundle);

                replaceFragment(newFragment, "FragmentAgregarCuota");

            }
        });

        // Builds a new instance of this fragment instead of refreshing the views in place.
        btnActualizar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reload fragment
                reloadFragment();

            }
        });

        // Opens the loan form with "finalizar" set to true and the whole LoanDetails object stored
        // under the KEY_LOAN_ID key, so the form starts from the current loan.
        btnRenovar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment newFragment = new RegistrarPrestamoFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("finalizar", true);
                bundle.putSerializable(Keys.KEY_LOAN_ID, loan);
                bundle.putString("vlrzdorId", "" + loan.getOverdueDays());
                Log.i(logTag, "vSolicitudCredito3.getVlrzdorId() : " + loan.getOverdueDays());
                bundle.putString(Keys.KEY_CLIENT_ID, String.valueOf(loan.getPaymentDay()));
                bundle.putString("prsnaNmbre", loan.getCurrency() + " " + Utilities.trimToEmpty(loan.getClientName()));

                newFragment.setArguments(bundle);

                replaceFragment(newFragment, "RegistroPrestamoFragment");

            }
        });

        // Settle loan button click listener
        btnSaldar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only opens the confirmation dialog; the request is sent when the dialog's accept
                // button is pressed.
                showSettleDialog(selectedLoanId);

            }
        });

        // Opens the payments for the whole loan with an empty client ID; openPayments opens the
        // same fragment for a single installment.
        btnPagos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment newFragment = new PagoDetalleFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Keys.KEY_LOAN_ID, selectedLoanId);
                bundle.putString(Keys.KEY_CLIENT_ID, "");

                newFragment.setArguments(bundle);

                replaceFragment(newFragment, null);

            }
        });

        // Share button click listener
        btnCompartir.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The second argument is a label built from R.string.prestamo_id and the loan ID;
                // downloadReceipt does not use it.
                downloadReceipt(selectedLoanId, activity.getString(R.string.prestamo_id) + selectedLoanId);
            }
        });

        btnFicha.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // openLoanSummary dereferences loan, so this try catches the exception thrown when
                // no response has been parsed yet.
                try {
                    // Show the loan summary
                    openLoanSummary(selectedLoanId, loan);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnEliminar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog only asks for confirmation; deleteLoan runs from its accept button.
                showDeleteDialog(activity.getString(R.string.proceder_eliminar));
            }
        });

        btnQuitarVencidas.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The overdue-removal request is sent only after the dialog's accept button is
                // pressed.
                showRemoveOverdueDialog(activity.getString(R.string.proceder_quitar_vencidas));
            }
        });

        clientNameLabel.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger-up event calls onClientNameTouched, so a single tap triggers it
                // once.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onClientNameTouched();
                }
                // Returning true consumes every touch event, so the view gets no click handling of
                // its own.
                return true;
            }
        });

        btnFavorito.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In local mode this only shows the stored "internetMessage"; otherwise the tap
                // does nothing.
                if (pref.isLocal()) {
                    Toast.makeText(activity, pref.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        // Pull-to-refresh replaces this fragment with a new instance rather than refreshing in
        // place, so the refresh indicator goes away with the old view.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Reload fragment
                reloadFragment();
            }
        });

        // Looked up before the load below, because loadCachedDetails calls setupTable
        // synchronously and needs this field set.
        tableView = rootView.findViewById(R.id.content_container);

        // Without a network only a warning is shown; the request below is still sent and fails
        // through onFailure.
        if (!SessionManager.isNetworkAvailable(activity, "")) {
            Toast.makeText(activity, activity.getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
        }

        // Check if has cached data
        if (pref.getString(logTag + selectedLoanId).isEmpty()) {

            // No cached copy: load from the network with the progress indicator showing.
            fetchDetails(selectedLoanId, false);

        } else {

            // With a cached copy the network request is enqueued first but answers later, so the
            // synchronous cached rendering reaches the screen first; the response then redraws the
            // views and overwrites the cache.
            fetchDetails(selectedLoanId, true);
            loadCachedDetails(selectedLoanId);
        }

        // Return view
        return rootView;
    }

    @Override
    public void onResume() {
        // pref is rebuilt on each resume, and an IllegalStateException in this sequence is printed
        // instead of ending the resume call.
        try {

            Log.i(logTag, "RESUME " + logTag);
            // Init prefs
            pref = new SessionManager(activity);
            // Clear state
            clearState();
            // Super resume
            super.onResume();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    //////////////////////// Listeners /////////////////////////

    /**
     * Called when the client name view is touched; does nothing.
     */
    public void onClientNameTouched() {
        // Empty method for client name touches
    }

    /**
     * Opens the summary of a loan in a {@link LoanSummaryFragment}, passing the loan ID and the
     * serialized {@link LoanDetails} as arguments.
     *
     * @param loanId The ID of the loan to be displayed.
     * @param loan   The {@link LoanDetails} object with the details of the loan.
     */
    public void openLoanSummary(String loanId, LoanDetails loan) {
        // Create a new instance of LoanSummaryFragment
        Fragment newFragment = new LoanSummaryFragment();
        // loan must be non-null, since its getPaymentDay value is sent as text under KEY_CLIENT_ID
        // beside the serialized LoanDetails.
        Bundle bundle = new Bundle();

        // Pass loan details to the new fragment
        bundle.putString(Keys.KEY_CLIENT_ID, loan.getPaymentDay() + "");
        bundle.putString(Keys.KEY_LOAN_ID, loanId);
        bundle.putSerializable(Keys.KEY_LOAN, loan);
        newFragment.setArguments(bundle);

        // Replace the current fragment with the LoanSummaryFragment
        replaceFragment(newFragment, "FragmentResumenPrestamo");
    }

    /**
     * Opens the payment records of an installment in a {@link PagoDetalleFragment}.
     *
     * @param IDcuota The ID of the installment for which to retrieve payment details.
     */
    public void openPayments(String IDcuota) {
        // Unlike the payments button, sends "-1" under KEY_LOAN_ID together with the installment
        // ID under KEY_INSTALLMENT_ID.
        Fragment newFragment = new PagoDetalleFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Keys.KEY_LOAN_ID, "-1");
        bundle.putString(Keys.KEY_INSTALLMENT_ID, IDcuota);
        bundle.putString(Keys.KEY_CLIENT_ID, "");

        newFragment.setArguments(bundle);

        this.replaceFragment(newFragment, null);
    }

    /**
     * Replaces the current fragment with a new fragment in the container and adds the
     * transaction to the back stack.
     *
     * @param newFragment The new fragment to display in the container.
     * @param tag The tag to associate with the fragment. Can be null.
     */
    public void replaceFragment(Fragment newFragment, String tag) {
        // Every fragment opened from this screen goes through here. Because the change is added to
        // the back stack, Back brings this fragment back with a new view, which runs onCreateView
        // again: cached rendering first, then a fresh request.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(R.id.frameContainer, newFragment, tag /* Tag */);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Runs off the main thread with two parameters, the receipt content and the file name. It
     * creates a fixed folder under Documents on Android 11 and later, or under the external
     * storage root below that, then creates the file and passes it with the content to
     * FileDownloader.downloadAndShare.
     */
    public class ReceiptDownloadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            try {

                String content = params[0].toString();
                String document = params[1].toString();
                File dir;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11+ → Usar una carpeta en Documentos
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ACMECOBROS");
                } else {
                    // Android 10 o inferior → Usar almacenamiento externo tradicional
                    String path = Environment.getExternalStorageDirectory().toString();
                    dir = new File(path, "ACMECOBROS");
                }

                // mkdir creates only the last folder level and returns false when the folder
                // already exists; the result is not checked.
                dir.mkdir();
                File file = new File(dir, document);

                try {
                    // A failure to create the file is only printed; downloadAndShare is still
                    // called with the same File.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileDownloader.downloadAndShare(content, file, activity);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The task is typed with Void results, so nothing is returned to a completion
            // callback.
            return null;
        }
    }

    /**
     * Displays a dialog asking the user to confirm settling a loan. "Accept" settles the loan,
     * "Cancel" closes the dialog.
     *
     * @param loanId The ID of the loan that the user is attempting to settle.
     */
    public void showSettleDialog(final String loanId) {
        // Stored in the dialog field so that settleLoan's success path can dismiss it; accept
        // sends the request without closing the dialog, so it stays visible until the response
        // succeeds.
        dialog = new Dialog(activity, R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // All three confirmation dialogs reuse the dialog_reportes layout, its send_button and
        // cancel_button, and its editText3 view for the message.
        dialog.setContentView(R.layout.dialog_reportes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        Button accept = dialog.findViewById(R.id.send_button);
        accept.setText(activity.getString(R.string.aceptar));
        Button cancel = dialog.findViewById(R.id.cancel_button);
        cancel.setText(R.string.cancelar);

        // Set color
        accept.setBackgroundColor(Color.parseColor(pref.getAccentColor()));
        cancel.setBackgroundColor(Color.parseColor(pref.getAccentColor()));

        TextView textView = dialog.findViewById(R.id.editText3);
        textView.setText(activity.getString(R.string.desea_saldar));

        accept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                settleLoan(loanId);
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks the user to confirm deletion with the given message: accept calls deleteLoan, whose
     * success path closes this dialog, and cancel closes it without sending anything.
     */
    void showDeleteDialog(String message) {
        dialog = new Dialog(activity, R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        Button accept = dialog.findViewById(R.id.send_button);
        accept.setText(activity.getString(R.string.aceptar));
        Button cancel = dialog.findViewById(R.id.cancel_button);
        cancel.setText(R.string.cancelar);

        // Set color
        accept.setBackgroundColor(Color.parseColor(pref.getAccentColor()));
        cancel.setBackgroundColor(Color.parseColor(pref.getAccentColor()));

        TextView textView = dialog.findViewById(R.id.editText3);
        textView.setText(message);

        accept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteLoan();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Displays a dialog asking the user to confirm the removal of overdue installments.
     *
     * <p>If the user clicks "Accept", {@link #removeOverdue()} is called. If the user clicks
     * "Cancel", the dialog closes without taking any action.</p>
     *
     * @param message The message to be displayed in the dialog.
     */
    void showRemoveOverdueDialog(String message) {
        // When the server answers with a flag that removeOverdue does not treat as success, this
        // dialog stays open after the request and the user can press accept again or cancel.
        dialog = new Dialog(activity, R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportes);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        Button accept = dialog.findViewById(R.id.send_button);
        accept.setText(activity.getString(R.string.aceptar));
        Button cancel = dialog.findViewById(R.id.cancel_button);
        cancel.setText(R.string.cancelar);

        // Set color
        accept.setBackgroundColor(Color.parseColor(pref.getAccentColor()));
        cancel.setBackgroundColor(Color.parseColor(pref.getAccentColor()));

        TextView textView = dialog.findViewById(R.id.editText3);
        textView.setText(message);

        accept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                removeOverdue();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
