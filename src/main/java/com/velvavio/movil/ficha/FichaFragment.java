/*
 * Shows one client's account sheet: the client spinner is filled from the local ClienteRepository,
 * and choosing a client fetches that client's detail from the remote API. That detail fills the
 * loan spinner, and choosing a loan fetches its payments (shown in the table) and its installments
 * (kept for the payment dialog). Each step is started by the previous step's callback, so
 * selectedClientId, selectedLoanId, selectedCuotaId, cliente and the three record lists are shared
 * state that later steps and the button handlers read. Each request shows the shared progress
 * indicator first and hides it in every callback path. The buttons open the loan detail, the
 * payment dialog or the payment registration screen, or fetch the last receipt so it can be shared
 * as an image or printed over Bluetooth.
 */
package com.velvavio.movil.ficha;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrencoskun.tableview.TableView;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.velvavio.movil.R;
import com.velvavio.movil.datos.ClienteRepository;
import com.velvavio.movil.datos.ClienteSpinnerAdapter;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.creditrequesttype.CreditRequestTypeCache;
import com.velvavio.movil.paymentmode.PaymentModeDao;
import com.velvavio.movil.pago.Cobro;
import com.velvavio.movil.user.UserDao;
import com.velvavio.movil.valuator.ValuatorDao;
import com.velvavio.movil.pago2.RegistrarPagoFragment;
import com.velvavio.movil.recaudo.LoanDetailFragment;
import com.velvavio.movil.recaudo.RegistrarAbonoFragment;
import com.velvavio.movil.table.TableAdapter4;
import com.velvavio.movil.table.TableData2;
import com.velvavio.movil.utilidad.DateParser;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.BluetoothPrinter2;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.utilidad.model.KeyValuePair;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FichaFragment extends Fragment implements Listeners.ProgressListener {

    Spinner clientSpinner;
    /**
     * Holds the chosen client's getDayCount() value as a string, because loadClients matches
     * spinner rows by that value. It comes from the fragment arguments or from the first client in
     * the list.
     */
    String selectedClientId;
    /**
     * Code of the chosen loan from the solicitudes list. parseSolicitudes sets it to the first
     * loan, the loan spinner replaces it, and validateSelection requires it to be non-blank.
     */
    String selectedLoanId;
    TextView abonarView;
    TextView abonarSecondView;
    TextView compartirView;
    /**
     * Identifier of the first installment whose total is above zero. parseCuotas never resets it,
     * so when no installment qualifies it keeps the previous loan's value, or null before any
     * load.
     */
    private Integer selectedCuotaId;
    Dialog dialog;
    RemoteApi api;
    Listeners permissionHelper;
    SessionManager session;
    TextView sendView;
    Spinner solicitudSpinner;
    /**
     * Upper-cased simple class name used as the log tag, for example "FICHAFRAGMENT".
     */
    private String TAG = getClass().getSimpleName().toUpperCase();
    ClienteRepository loanRepository;
    private TableData2 tableData;
    private TableView tableView;
    private com.evrencoskun.tableview.adapter.AbstractTableAdapter tableAdapter;
    /**
     * Loans of the current client, filled by parseSolicitudes. The loan spinner's positions index
     * straight into this list.
     */
    private ArrayList<ClientRecord> solicitudes = new ArrayList<>();
    /**
     * Payment rows for the current loan, filled by parsePrestamos and handed to TableData2 by
     * setupTable.
     */
    private ArrayList<ClientRecord> prestamos = new ArrayList<>();
    /**
     * Installments of the current loan, filled by parseCuotas. The payment dialog gets this same
     * list object, not a copy.
     */
    private ArrayList<ClientRecord> cuotas = new ArrayList<>();
    /**
     * Client parsed from the detail response. It is assigned before parseSolicitudes can set
     * selectedLoanId, so once validateSelection passes this is already non-null.
     */
    private CreditRecord cliente;
    TextView direccionView;
    TextView totalAbonosView;
    TextView totalSaldoView;

    /**
     * Required by Listeners.ProgressListener; this fragment takes no action for any request code.
     */
    @Override
    public void onCallAction(int requestCode) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads clients from local storage, so the spinner does not wait on the network. Only the
     * selection listener starts a remote call, fetchClienteDetail, and that chain later fills the
     * loans, the table and the installments.
     */
    private void loadClients() {
        List<CreditRecord> clientList = loanRepository.listarClientes();

        // With no client passed in the arguments, the first stored client becomes the default.
        // With an empty list, selectedClientId stays blank and nothing gets selected below.
        if (clientList.isEmpty() == false && Utilities.isNullOrBlank(this.selectedClientId)) {
            this.selectedClientId = String.valueOf((clientList.get(0)).getDayCount());
        }

        ClienteSpinnerAdapter adapter;
        adapter = new ClienteSpinnerAdapter(getActivity(), clientList, 1);

        this.clientSpinner.setAdapter(adapter);
        // Each selection replaces selectedClientId and reloads the detail from the server. The
        // keyboard is hidden because the spinner's dropdown can leave an input focused.
        this.clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                CreditRecord client = (CreditRecord)adapterView.getAdapter().getItem(i);
                FichaFragment.this.selectedClientId = String.valueOf(client.getDayCount());
                FichaFragment.this.fetchClienteDetail(FichaFragment.this.selectedClientId);
                FichaFragment.this.hideKeyboard();

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Finds the spinner row whose day count matches the wanted client. Example: day counts 7
        // and 12 with selectedClientId "12" select index 1. The loop does not stop at a match, so
        // with duplicate values the last one wins.
        if (Utilities.isNullOrBlank(this.selectedClientId) == false) {
            for (int i = 0; i < clientList.size(); i++) {
                if (String.valueOf(clientList.get(i).getDayCount()).equals(String.valueOf(this.selectedClientId))) {
                    this.clientSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Requests a loan's payment list and installment balances. Every caller passes only the loan
     * id and leaves the other filters empty. Session credentials, company slug and dates are
     * URL-encoded, but the three id values are put into the query as given.
     */
    private void fetchFicha(String creditRequestId, String id, String desde, String hasta, String codigo) {
        try {
            SessionManager.showProgress(getActivity());

            Map<String, String> params = new HashMap<>();
            // URLEncoder.encode throws on a null argument, so a missing session value drops to the
            // outer catch, which hides the progress indicator and sends no request.
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.creditRequestIdKey, creditRequestId);
            params.put(Keys.customerPersonIdKey, id);
            params.put(Keys.accountIdKey, codigo);
            params.put(Keys.dateFromKey, URLEncoder.encode(desde, "UTF-8"));
            params.put(Keys.dateToKey, URLEncoder.encode(hasta, "UTF-8"));

            String query = QueryBuilder.build(params);
            api.lista_pagos(query, ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                                // The body can be read only once, so one string is handed to both
                                // parsers. Payments are parsed first, and parsePrestamos rebuilds
                                // the table.
                                String responseString = response.body().string();
                                FichaFragment.this.parsePrestamos(responseString);
                                FichaFragment.this.parseCuotas(responseString);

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
     * Turns the "solicitudes" array of the client detail into ClientRecords with money fields
     * formatted. It then rebuilds the loan spinner from them. Parsing stops at the first bad
     * entry, but entries already added are kept, because the catch sits outside the loop.
     */
    private void parseSolicitudes(String response) {
        String TAG = this.TAG;
        try {
            this.solicitudes.clear();
            JSONArray array = new JSONObject(response.trim()).getJSONArray("solicitudes");
            int i3 = 0;
            while (i3 < array.length()) {
                JSONObject obj = array.getJSONObject(i3);
                ClientRecord item = new ClientRecord();
                item.setTotal(Utilities.formatMoney(obj.getDouble("total")));
                item.setType(obj.isNull(Keys.typeKey) ? "" : obj.getString(Keys.typeKey));
                item.setPayments(Utilities.formatMoney(obj.getDouble("pagos")));
                // the date may come in any of these formats; the last one that parses wins
                try {
                    // The first two patterns render as yyyy/MM/dd, while the third renders as
                    // dd-MM-yyyy HH:mm. The shown date format therefore depends on which pattern
                    // parsed last. If none parses, the date is left unset.
                    item.setDate(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ssS").getTime())));

                } catch (Exception e1) {
                    Log.i(TAG, "1");
                }
                try {
                    item.setDate(Utilities.formatTimestamp("yyyy/MM/dd", new Timestamp(DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:SSSXXX").getTime())));
                    Log.i(TAG, item.getDate()+"---------------------->nadia");

                } catch (Exception e2) {
                    Log.i(TAG, "2");
                }
                try {
                    item.setDate(Utilities.formatDate(new Date(DateParser.parseDate(obj.getString("fecha"), "yyyy-MM-dd'T'HH:mm:ss").getTime()), "dd-MM-yyyy HH:mm"));

                } catch (Exception e3) {
                }
                // Using getString then parseDouble accepts the value whether the JSON holds a
                // number or a numeric string, since org.json's getString converts numbers to text.
                item.setNextInstallment(Utilities.formatMoney(Double.parseDouble(obj.getString("proximaCuota"))));
                item.setBalance(Utilities.formatMoney(Double.parseDouble(obj.getString("saldo"))));
                item.setFine(Utilities.formatMoney(obj.getDouble("multa")));
                item.setArrears(Utilities.formatMoney(obj.getDouble("mora")));
                item.setCode(obj.getString("id"));
                item.setName(obj.getString("nombre"));
                item.setCapital(Utilities.formatMoney(obj.getDouble("capitalOriginal")));
                // The server id fills both code and identifier. The spinner key and selectedLoanId
                // are built from the code.
                item.setIdentifier(obj.getString("id"));
                // Builds the term text. For example, plazo "12", modalidad "MENSUAL" and intereses
                // "2.5" give "12 MENSUAL >" followed by formatMoney(2.5) and "%".
                item.setTerm(obj.getString("plazo") + " " + obj.getString("modalidad") + " >" + Utilities.formatMoney(Double.parseDouble(obj.getString("intereses"))) + "%");
                item.setRemainingBalance(Utilities.formatMoney(Double.parseDouble(obj.getString("saldo"))));
                this.solicitudes.add(item);
                i3++;
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
        // Spinner options are built in the same order as solicitudes, so position i in the
        // listener maps to solicitudes.get(i). With no loans the spinner is emptied, but
        // selectedLoanId keeps its earlier value.
        ArrayList<KeyValuePair> prestamoList = new ArrayList<>();
        for (int i4 = 0; i4 < this.solicitudes.size(); i4++) {
            if (i4 == 0) {
                this.selectedLoanId = String.valueOf((this.solicitudes.get(i4)).getCode());
            }
            KeyValuePair item2 = new KeyValuePair();
            item2.setKey(String.valueOf((this.solicitudes.get(i4)).getCode()));
            // The option label joins the localized loan word, "ID" plus the code, the localized
            // capital word, the formatted capital and the date.
            item2.setValue(getString(R.string.prestamo) + " ID" + (this.solicitudes.get(i4)).getCode() + " " + getString(R.string.capital) + " " + (this.solicitudes.get(i4)).getCapital() + "  " + (this.solicitudes.get(i4)).getDate());
            prestamoList.add(item2);
        }
        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(getActivity(), prestamoList, true);
        this.solicitudSpinner.setAdapter(adapter);
        this.solicitudSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Choosing a loan updates the balance and payments totals from the stored record,
                // then reloads its payments and installments from the server.
                FichaFragment.this.selectedLoanId = String.valueOf((FichaFragment.this.solicitudes.get(i)).getCode());
                FichaFragment.this.totalSaldoView.setText((FichaFragment.this.solicitudes.get(i)).getRemainingBalance());
                FichaFragment.this.totalAbonosView.setText((FichaFragment.this.solicitudes.get(i)).getPayments());
                FichaFragment.this.fetchFicha(FichaFragment.this.selectedLoanId, "", "", "", "");

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Parses the "saldos" array of the payment response into installment records for the payment
     * dialog, then picks selectedCuotaId. The list is cleared before the try, so a parse failure
     * leaves it empty or partly filled.
     */
    private void parseCuotas(String response) {
        String TAG = this.TAG;
        this.cuotas.clear();
        try {
            JSONArray jSONArray = new JSONObject(response.trim()).getJSONArray("saldos");
            new ResponseParser(getContext(), null).parseSaldos(response);
            int i2 = 0;
            while (i2 < jSONArray.length()) {
                JSONObject jSONObject = jSONArray.getJSONObject(i2);
                ClientRecord clientRecord = new ClientRecord();
                // Marks the record as an installment.
                clientRecord.setInstallment(true);
                clientRecord.setCapital(Utilities.formatMoney(Double.parseDouble(jSONObject.getString("ctaCptal"))));
                Log.i(TAG + " cargar_cuotas=> ", jSONObject.getString("ctaVncmnto"));
                // the due date may come in any of these formats; the last one that parses wins
                try {
                    clientRecord.setDate(Utilities.formatDate(new Date(DateParser.parseDate(jSONObject.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:ssS").getTime()), "dd-MM-yyyy"));
                } catch (Exception e) {
                    Log.i(TAG, "1");
                }
                try {
                    clientRecord.setDate(Utilities.formatDate(new Date(DateParser.parseDate(jSONObject.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:SSSXXX").getTime()), "dd-MM-yyyy"));
                } catch (Exception e2) {
                    Log.i(TAG, "2");
                }
                try {
                    clientRecord.setDate(Utilities.formatDate(new Date(DateParser.parseDate(jSONObject.getString("ctaVncmnto"), "yyyy-MM-dd'T'HH:mm:ss").getTime()), "dd-MM-yyyy HH:mm"));

                } catch (Exception e3) {
                    Log.i(TAG, "3");
                }
                clientRecord.setNextInstallment(jSONObject.getString("ctaTtalPgar"));
                clientRecord.setBalance(Utilities.formatMoney(Double.parseDouble(jSONObject.getString("ctaIntresCrrnte"))));
                clientRecord.setArrearsInterest(Utilities.formatMoney(Double.parseDouble(jSONObject.getString("mora"))));
                // The code is first the bare ctaId and is then overwritten with "ID" + ctaId. The
                // identifier keeps the bare ctaId so it can go through Integer.parseInt below.
                clientRecord.setCode(String.valueOf(jSONObject.getString("ctaId")));
                clientRecord.setPayments(Utilities.formatMoney(Double.parseDouble(jSONObject.getString("pgoCtaTtalPgar"))));
                clientRecord.setIdentifier(String.valueOf(jSONObject.getString("ctaId")));
                clientRecord.setCode("ID" + jSONObject.getString("ctaId"));
                clientRecord.setFine(Utilities.formatMoney(jSONObject.getDouble("multaContabiliza")));
                clientRecord.setDaysLate(Utilities.formatMoney(Double.parseDouble(jSONObject.getString("diasMora"))));
                // Stores the total as plain Double text, not formatted money, so the selection
                // loop can parse it back. For example, "1500" becomes "1500.0".
                clientRecord.setTotal("" + Double.parseDouble(jSONObject.getString("ctaTtalPgar")));
                this.cuotas.add(clientRecord);
                i2++;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        // select the first installment that still has an amount above zero
        try {
            int i3 = 0;
            while (i3 < this.cuotas.size()) {
                Log.i(TAG, ".------- >" + this.cuotas.get(i3).getTotal());
                // Example: totals "0.0" and "250.0" with identifiers "30" and "31" set
                // selectedCuotaId to 31 and return. A non-numeric total or identifier ends the
                // search in the catch.
                if (Double.parseDouble(this.cuotas.get(i3).getTotal()) > 0.0d) {
                    this.selectedCuotaId = Integer.parseInt(this.cuotas.get(i3).getIdentifier());
                    return;
                }
                i3++;
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    /**
     * Maps the Cobro items parsed from the payment response onto table rows, then rebuilds the
     * table. setupTable runs even with no items, which empties the table. If parsing throws first,
     * the old rows stay.
     */
    private void parsePrestamos(String json) {
        try {
            this.prestamos.clear();
            List<Cobro> cobros = new ResponseParser(getContext(), null).parsePagos(json);
            if (cobros.size() > 0) {
                for (int i = 0; i < cobros.size(); i++) {
                    ClientRecord add = new ClientRecord();
                    add.setIdentifier(String.valueOf((cobros.get(i)).getReferencia()));
                    // The row code is the localized loan-id label followed by the Cobro's
                    // getCuotas() value.
                    add.setCode(getString(R.string.prestamo_id) + (cobros.get(i)).getCuotas());
                    add.setCapital(Utilities.formatMoney((cobros.get(i)).getCapital()));
                    add.setReference((cobros.get(i)).getReferencia());
                    add.setDate((cobros.get(i)).getFecha());
                    add.setPayments(Utilities.formatMoney((cobros.get(i)).getMora()));
                    add.setNextInstallment(Utilities.formatMoney((cobros.get(i)).getMora()));
                    add.setBalance(Utilities.formatMoney((cobros.get(i)).getSaldo()));
                    add.setFine(Utilities.formatMoney((cobros.get(i)).getDescuento()));
                    add.setName((cobros.get(i)).getNombre());
                    add.setArrearsInterest(Utilities.formatMoney((cobros.get(i)).getDescuento()));
                    add.setRemainingBalance(Utilities.formatMoney((cobros.get(i)).getSaldo()));
                    this.prestamos.add(add);
                }
            }
            setupTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one client's detail by id. A successful response replaces cliente, refills the loan
     * spinner through parseSolicitudes and shows the client's neighborhood.
     */
    private void fetchClienteDetail(String id) {
        try {
            SessionManager.showProgress(getActivity());

            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put("clienteid", URLEncoder.encode(id, "UTF-8"));

            String query = QueryBuilder.build(params);
            api.cliente(query, ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The response can arrive after the fragment has been detached. Without a
                    // host, getContext(), getString and the views used below are unavailable, so
                    // only the progress indicator is cleared.
                    if (!FichaFragment.this.isAdded()) {
                        SessionManager.hideProgress();
                        return;
                    }
                    try {
                        if (response.isSuccessful()) {
                            String json = null;
                            json = response.body().string();
                            JSONObject obj = new JSONObject(json);
                            // The result is discarded, but the call throws JSONException when
                            // there is no "cliente" object. That stops processing before cliente
                            // or the spinner are replaced.
                            obj.getJSONObject("cliente");
                            // cliente is set before parseSolicitudes so the button handlers that
                            // run after a loan is selected can read it.
                            FichaFragment.this.cliente = new ResponseParser(FichaFragment.this.getContext(), null).parseCliente(json);
                            SessionManager.hideProgress();
                            FichaFragment.this.parseSolicitudes(json);
                            FichaFragment.this.direccionView.setText(FichaFragment.this.cliente.getNeighborhood());
                        }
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
     * Builds a new TableData2 and TableAdapter4 from prestamos on every call rather than updating
     * the old adapter. setAllItems runs after setAdapter so the adapter is attached when it
     * receives headers and cells.
     */
    private void setupTable() {
        tableData = new TableData2(getContext(), this.prestamos);
        tableAdapter = new TableAdapter4(getContext(), tableData);
        tableView.setHasFixedWidth(false);
        tableView.setVerticalScrollBarEnabled(false);
        tableView.setAdapter(tableAdapter);
        tableAdapter.setAllItems(tableData.getColumnHeaders(), tableData.getRowHeaders(), tableData.getCells());
    }

    /**
     * Creates the session, the API service and the views, wires the buttons and the activity's
     * swipe-to-refresh, and starts the client, loan and payment chain through loadClients.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View rootView = inflater.inflate(R.layout.fragment_ficha, container, false);


        session = new SessionManager(getActivity());
        ValuatorDao valuatorDao = new ValuatorDao(getContext());
        PaymentModeDao paymentModeDao = new PaymentModeDao(getContext());
        UserDao userDao = new UserDao(getContext());
        loanRepository = new ClienteRepository(getContext());
        CreditRequestTypeCache creditRequestTypeCache = new CreditRequestTypeCache(getContext());

        clientSpinner = rootView.findViewById(R.id.spinnerCliente);
        direccionView = rootView.findViewById(R.id.textViewDireccion);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // An id passed in the arguments preselects that client in loadClients. A missing key
            // gives an empty string, which falls back to the first client.
            selectedClientId = arguments.getString(Keys.customerPersonIdKey,"");
        }



        permissionHelper = new Listeners(getActivity(), this);

        // Local sessions get a plain service. Otherwise the service is built with the session user
        // and password.
        if (session.isLocal()) {
            api = ServiceFactory.createService(RemoteApi.class);
        } else {
            api = ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(), getActivity());
        }


        TextView cardTitle2 = rootView.findViewById(R.id.seccionTituloCuotas);


        sendView = rootView.findViewById(R.id.textViewSend);
        abonarView = rootView.findViewById(R.id.textViewAbonar);
        abonarSecondView = rootView.findViewById(R.id.textViewAbonar2);
        compartirView = rootView.findViewById(R.id.textViewCompartir);
        CardView cardView2 = rootView.findViewById(R.id.card_viewCuotas);
        solicitudSpinner = rootView.findViewById(R.id.spinnerSolicitud);


        totalAbonosView = rootView.findViewById(R.id.totalAbonos);
        totalSaldoView = rootView.findViewById(R.id.totalSaldo);
        new AutocompleteFilter.Builder().setTypeFilter(2);

        sendView.setVisibility(View.VISIBLE);
        // Opens the loan detail screen for the selected loan, passing the client object and its
        // status as well as the loan id.
        sendView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (FichaFragment.this.validateSelection()) {
                    Fragment loanDetailFragment = new LoanDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prsnaTlfnoCllar", FichaFragment.this.cliente.getStatus());
                    bundle.putString(Keys.creditRequestIdKey, FichaFragment.this.selectedLoanId);
                    bundle.putSerializable(Keys.customerPersonIdKey, FichaFragment.this.cliente);
                    loanDetailFragment.setArguments(bundle);
                    FichaFragment.this.replaceFragment(loanDetailFragment, "FragmentPrestamoDetalle");
                }
            }
        });

        abonarView.setVisibility(View.GONE);
        abonarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (FichaFragment.this.validateSelection()) {
                    // Any payment dialog already showing under the same tag is removed first, so
                    // only one exists. The back stack entry lets Back close it.
                    FragmentTransaction beginTransaction = FichaFragment.this.getFragmentManager().beginTransaction();
                    Fragment dialog2 = FichaFragment.this.getFragmentManager().findFragmentByTag("FragmentDialogoPago");
                    if (dialog2 != null) {
                        beginTransaction.remove(dialog2);
                    }
                    beginTransaction.addToBackStack(null);
                    Log.i(FichaFragment.this.TAG, "idcuota ==== > " + String.valueOf(FichaFragment.this.selectedCuotaId));
                    RegistrarPagoFragment newDialog = new RegistrarPagoFragment();
                    Bundle bundle = new Bundle();
                    // A null selectedCuotaId is sent as the text "null", because String.valueOf on
                    // a null Integer returns "null".
                    bundle.putString("pgoCtaCtaId", String.valueOf(FichaFragment.this.selectedCuotaId));
                    newDialog.setArguments(bundle);
                    newDialog.items = FichaFragment.this.cuotas;
                    newDialog.show(beginTransaction, "FragmentDialogoPago");
                }
            }
        });
        // Opens the screen for registering a payment on the selected loan, with the client's
        // status in the arguments.
        abonarSecondView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (FichaFragment.this.validateSelection()) {
                    Fragment addTransactionFragment = new RegistrarAbonoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(Keys.creditRequestIdKey, FichaFragment.this.selectedLoanId);
                    bundle.putString("prsnaTlfnoCllar", FichaFragment.this.cliente.getStatus());
                    addTransactionFragment.setArguments(bundle);
                    FichaFragment.this.replaceFragment(addTransactionFragment, "FragmentRegistroAbono");
                }
            }
        });

        compartirView.setVisibility(View.VISIBLE);
        // Asks for the last receipt of the selected loan without calling validateSelection. With
        // no loan selected, the encode in fetchComprobante throws and is caught there.
        compartirView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                FichaFragment.this.fetchComprobante(FichaFragment.this.selectedLoanId, "111111");

            }
        });
        // The refresh layout belongs to the activity and may be missing, so its absence is
        // tolerated. The spinner is stopped right away because the progress indicator shows the
        // reload.
        final SwipeRefreshLayout swipeLayout = getActivity().findViewById(R.id.swipe_refresh_layout);
        if (swipeLayout != null) {
            swipeLayout.setEnabled(true);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    // Only a loaded loan can be refreshed. The refresh reloads payments and
                    // installments, not the client detail.
                    if (FichaFragment.this.selectedLoanId != null && !FichaFragment.this.selectedLoanId.isEmpty()) {
                        FichaFragment.this.tableView.destroyDrawingCache();
                        FichaFragment.this.tableView.showAllHiddenRows();
                        FichaFragment.this.fetchFicha(FichaFragment.this.selectedLoanId, "", "", "", "");
                    }
                    swipeLayout.setRefreshing(false);
                }
            });
        }
        loadClients();
        // setupTable uses tableView but is reached only from network responses or a swipe. Both
        // come after this assignment, even though loadClients runs first.
        this.tableView = rootView.findViewById(R.id.content_container);
        getActivity().setTitle(getString(R.string.Ficha));
        return rootView;
    }

    /**
     * An IllegalStateException from the superclass's onResume is logged instead of crashing the
     * screen.
     */
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard only when some view has focus, because its window token is needed.
     */
    public void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows the decoded receipt image in a dialog. One button shares it and the other sends the
     * print text to the Bluetooth printer named in the session. The code and print text are
     * captured as finals for those click handlers.
     */
    private void showComprobanteDialog(Bitmap bitmap, final String code, final String impresion) {
        final Dialog imagenDialog = new Dialog(getActivity(), R.style.customDialog);
        imagenDialog.setCanceledOnTouchOutside(true);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        imagenDialog.requestWindowFeature(1);
        imagenDialog.setContentView(R.layout.dialog_compartir_comprobante);
        imagenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        Button sendButton = imagenDialog.findViewById(R.id.send_button);
        Button btnImprimir = imagenDialog.findViewById(R.id.btnImprimir);
        // session.getPrimaryColor() must be a color string Color.parseColor accepts, or this throws
        // IllegalArgumentException.
        sendButton.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        ImageView imageView = imagenDialog.findViewById(R.id.imagen_comprobante);
        imageView.setImageBitmap(bitmap);
        sendButton.setText(getString(R.string.compartir));
        final Bitmap bitmap2 = bitmap;
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                androidx.core.content.ContextCompat.checkSelfPermission(FichaFragment.this.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
                Intent share = new Intent("android.intent.action.SEND");
                share.setType("image/jpeg");
                // insertImage writes the bitmap to the MediaStore and returns its content URI as
                // text, or null on failure. On null, sharing is abandoned silently.
                String pathofBmp = MediaStore.Images.Media.insertImage(FichaFragment.this.getActivity().getContentResolver(), bitmap2, FichaFragment.this.getString(R.string.compartir_comprobante), null);
                if (pathofBmp == null) {
                    return;
                }
                Uri photoURI = Uri.parse(pathofBmp);

                share.putExtra("android.intent.extra.STREAM", photoURI);
                // The shared text is the localized receipt caption followed by the code passed in.
                share.putExtra("android.intent.extra.TEXT", FichaFragment.this.getString(R.string.compartir_comprobante)+" "+code);
                FichaFragment.this.startActivity(Intent.createChooser(share, FichaFragment.this.getString(R.string.compartir_comprobante)));

            }
        });
        btnImprimir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new BluetoothPrinter2(FichaFragment.this.getActivity()).print(impresion, FichaFragment.this.session.getPrinterName());
            }
        });
        imagenDialog.show();
    }



    /**
     * Checks the client first and then the loan. Example: with a client chosen but no loan, the
     * message is the required-field text followed by the localized loans word, and false is
     * returned.
     */
    private boolean validateSelection() {
        int messageResourceId;
        if (Utilities.trimToEmpty(selectedClientId).isEmpty()) {
            messageResourceId = R.string.cliente;
        } else if (!Utilities.trimToEmpty(selectedLoanId).isEmpty()) {
            return true;
        } else {
            messageResourceId = R.string.prestamos;
        }
        showMessageDialog(getString(R.string.campo_requerido) + getString(messageResourceId));
        return false;
    }

    /**
     * Requests the storage permission, then asks the server for the last receipt of a loan. The
     * JSON answer carries a Base64 image under "comprobante" and printable text under "impresion".
     * The dialog opens only for a non-blank image.
     */
    public void fetchComprobante(final String prestamoId, final String code) {

        try{
            permissionHelper.requestStoragePermissions(1);
            SessionManager.showProgress(getActivity());
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put("prestamo_id", URLEncoder.encode(prestamoId, "UTF-8"));
            String query = QueryBuilder.build(params);

            // The permission request above does not block this call, so the request goes out
            // whether or not the permission is granted.
            api.ultimo_comprobante(query, ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try{
                        if (response.isSuccessful()) {
                                String json = response.body().string();
                                JSONObject obj = new JSONObject(json);
                                // getString throws when either key is absent. The catch then hides
                                // the progress indicator and no dialog appears.
                                String encodedImage = obj.getString("comprobante");
                                String impresion = obj.getString("impresion");
                                Log.i(TAG, "impresion ==> " + impresion);
                                if (encodedImage != null && !encodedImage.trim().isEmpty()) {
                                    // Flag 0 is Base64.DEFAULT. BitmapFactory returns null when
                                    // the bytes are not a decodable image.
                                    byte[] decodedByte = Base64.decode(encodedImage, 0);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                                    FichaFragment.this.showComprobanteDialog(bitmap, code, impresion);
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
            e.printStackTrace();
            SessionManager.hideProgress();
        }


    }

    /**
     * Shows a message in the reports dialog layout, stored in the dialog field so the button
     * handlers can dismiss it. Both buttons close it and show sendView again when loans are
     * loaded.
     */
    void showMessageDialog(String mensaje) {
        this.dialog = new Dialog(getActivity(), R.style.customDialog);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.requestWindowFeature(1);
        this.dialog.setContentView(R.layout.dialog_reportes);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        Button sendButton = this.dialog.findViewById(R.id.send_button);
        Button cancelButton = this.dialog.findViewById(R.id.cancel_button);
        sendButton.setBackgroundColor(Color.parseColor(this.session.getPrimaryColor()));
        cancelButton.setBackgroundColor(Color.parseColor(this.session.getPrimaryColor()));

        ((TextView) this.dialog.findViewById(R.id.editText3)).setText(mensaje);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!FichaFragment.this.solicitudes.isEmpty()) {
                    // Visibility 0 is View.VISIBLE, the same value the cancel handler uses.
                    FichaFragment.this.sendView.setVisibility(0);
                }
                FichaFragment.this.dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FichaFragment.this.dialog.dismiss();
                if (!FichaFragment.this.solicitudes.isEmpty()) {
                    FichaFragment.this.sendView.setVisibility(View.VISIBLE);
                }
            }
        });
        this.dialog.show();
    }

    /**
     * Replaces the content of frameContainer with slide animations. Adding to the back stack lets
     * Back return to this sheet.
     */
    public void replaceFragment(Fragment newFragment, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
        transaction.replace(R.id.frameContainer, newFragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
