/*
 * Shows the signed-in user's locally stored loans in a searchable, paged list and records payments
 * against them offline. onCreateView wires the views, picks the API client, enqueues a download of
 * synchronized loan data and then fills the list from local storage at once; the download callback
 * refills it when the server answers. Searching, scrolling to the bottom and the download button
 * all lead to loadPayments, which rebuilds the shared items list from a local query. Choosing a
 * row opens a reused payment dialog that validates the entered amount and inserts a PagoOffline
 * record into the local payment store.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.datos.TipoNotaRepository;
import com.velvavio.movil.pago.PagoOffline;
import com.velvavio.movil.pago.PagoOfflineDao;
import com.velvavio.movil.loan.LoanCache;
import com.velvavio.movil.loan.LoanDetails;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.OfflineClientAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects onAttach to have run before onCreateView, since the stored activity feeds the session,
 * the repositories and the dialogs.
 */
public class ClientesOfflineFragment extends Fragment implements Serializable, ProgressListener {

    EditText searchText;
    TextView searchButton, downloadButton;
    SessionManager session;
    Dialog reportDialog;
    Dialog paymentDialog;
    private PagoOfflineDao paymentRepository;
    private LoanCache clientRepository;
    private List<LoanDetails> loans = new ArrayList<>();
    /**
     * Backing list handed to each OfflineClientAdapter; loadPayments clears it and refills it in
     * place, so it never holds more than pageSize records.
     */
    private ArrayList<ClientRecord> items = new ArrayList<>();
    private Activity activity;
    RecyclerView recyclerView;
    OfflineClientAdapter adapter;
    CardView cardView;
    private String TAG = getClass().getSimpleName(); //LogCat tag
    NestedScrollView scrollView;
    boolean hasMore = true;
    /**
     * Number of local results shown; starts at 12 and grows by 12 on each bottom-of-scroll event,
     * e.g. 12, 24, 36.
     */
    int pageSize = 12;
    RemoteApi apiService;

    /**
     * Deletes the LoanCache entry whose primary key is searchValue, then rebuilds the list from
     * the current search box text, not from searchValue.
     */
    private void saveSearchAndReload(String searchValue) {
        clientRepository.deleteByPrimaryKey(searchValue);
        loadPayments(searchText.getText().toString());
    }

    /**
     * Stores the context only when it is an Activity; session setup, dialogs and hideKeyboard all
     * read this field later.
     */
    private void attachContext(Context context) {
        Log.i(TAG, "-onAttach------------> ");

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Sends the session user, password and company, each URL-encoded as UTF-8, then stores and parses
     * the response. Results arrive asynchronously.
     */
    private void downloadPayments() {
        try {
            SessionManager.setActivity(getActivity());
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            // QueryBuilder turns the three encoded pairs into the single query argument the API
            // call takes.
            String queries = QueryBuilder.build(params);

            Call<ResponseBody> call = apiService.solicitudes_background2(queries, ServiceFactory.buildHeaders(getActivity()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // string() consumes the body stream, so the text is read once into a
                            // variable and both saved and parsed from there.
                            String bodyString = response.body().string();
                            session.saveResponse(bodyString);
                            ResponseParser apiController;
                            apiController = new ResponseParser(getContext(), null);
                            // Parsing writes the synchronized loans into local storage, which is
                            // why the loadPayments call right after can find them with its local
                            // query.
                            apiController.parseSolicitudesSincronizadas(session.getUser(), bodyString);

                            loadPayments(searchText.getText().toString());
                        }
                        // Reached for non-successful responses too, which skip parsing and leave
                        // the list unchanged; the progress indicator is hidden on every path.
                        SessionManager.hideProgress();
                    } catch (IOException e) {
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

    private void loadPayments(String searchValue) {
        try {
            cardView.setVisibility(View.VISIBLE);
            // Clearing and attaching an adapter over the empty list first means that if the local
            // query throws, the screen shows no rows instead of stale ones.
            items.clear();

            adapter = new OfflineClientAdapter(getActivity(), items, this);
            recyclerView.setAdapter(adapter);

            Log.i(TAG, session.getUser());

            ResponseParser apiController = new ResponseParser(getContext(), null);
            // Search text is trimmed and upper-cased before the local lookup, so " ana " and "ANA"
            // query the same value.
            List<LoanDetails> details = apiController.loadSolicitudesLocales(session.getUser(), searchValue.trim().toUpperCase());

            if (details.size() > 0) {
                for (int i = 0; i < details.size(); i++) {
                    LoanDetails loanDetails = details.get(i);
                    ClientRecord clientRecord = new ClientRecord();
                    // Values are stored as strings; the selection listener below parses bank,
                    // homePhone and identifier back into numbers, so these assignments and those
                    // parses must change together.
                    clientRecord.setBank("" + loanDetails.getDuration());
                    clientRecord.setFirstName("" + loanDetails.getPenalty());
                    clientRecord.setFolio(loanDetails.getCurrency());
                    clientRecord.setIdentifier("" + loanDetails.getClientId());

                    clientRecord.setPhone(loanDetails.getLoanStatus());
                    clientRecord.setHomePhone("" + loanDetails.getDiscount());

                    // Only the first pageSize results are kept: with 30 matches and pageSize 12
                    // the list shows 12, and after one bottom-of-scroll event (pageSize 24) it
                    // shows 24.
                    if (i < pageSize) {
                        items.add(clientRecord);
                    } else {
                        break;
                    }
                }
            }

            adapter = new OfflineClientAdapter(getActivity(), items, this);

            // The listener is set only when rows exist and the RecyclerView was found; with no
            // matches the empty adapter from above stays.
            if ((items.size() > 0) & (recyclerView != null)) {
                recyclerView.setAdapter(adapter);

                adapter.setListener(new SelectionListener() {
                    @Override
                    public void onSelected(ClientRecord model) {
                        // Passes bank as the account, homePhone as the balance limit, folio as the
                        // displayed name and identifier as the loan id; a non-numeric homePhone or
                        // identifier throws inside this click handler, outside loadPayments' try
                        // block.
                        showPaymentDialog(model.getBank(), Double.parseDouble(model.getHomePhone()), model.getFolio(), Integer.parseInt(model.getIdentifier()));
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call that shows saveValue; OK deletes the cached loan keyed by
     * searchValue and reloads the list, while Cancel only closes it.
     */
    public void showReportDialog(String saveValue, final String searchValue) {
        reportDialog = new Dialog(activity, R.style.customDialog);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.setContentView(R.layout.dialog_reportes);
        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button okButton = reportDialog.findViewById(R.id.send_button);
        okButton.setText(activity.getString(R.string.aceptar));
        Button cancelButton = reportDialog.findViewById(R.id.cancel_button);
        cancelButton.setText(R.string.cancelar);
        // The accent color comes from the session as a string; Color.parseColor throws
        // IllegalArgumentException if it is malformed.
        okButton.setBackgroundColor(Color.parseColor(session.getAccentColor()));
        cancelButton.setBackgroundColor(Color.parseColor(session.getAccentColor()));
        TextView quantityTextView = reportDialog.findViewById(R.id.editText3);
        quantityTextView.setText(saveValue);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearchAndReload(searchValue);
                reportDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });

        reportDialog.show();
    }

    public void hideKeyboard() {
        // Focus is checked on the stored activity but read again through getActivity(), so both
        // must refer to the attached host.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Reuses the single paymentDialog built in onCreateView, so each call resets the send button,
     * input and result text and replaces the previous client's click listener.
     */
    public void showPaymentDialog(final String account, final double amount, final String name, final Integer loanId) {
        try {
            final TextView sendButton = paymentDialog.findViewById(R.id.textViewSend);
            sendButton.setVisibility(View.VISIBLE);
            TextView nameTextView = paymentDialog.findViewById(R.id.textCliente);
            nameTextView.setText(name);
            TextView amountView = paymentDialog.findViewById(R.id.textSaldo);
            amountView.setText(Utilities.formatMoney(amount));
            final EditText valueField = paymentDialog.findViewById(R.id.textValorAbono);
            valueField.setText("");
            final TextView resultView = paymentDialog.findViewById(R.id.textViewResultado);
            resultView.setText(getString(R.string.pago_registrado_offline));
            sendButton.setBackgroundColor(Color.parseColor(session.getAccentColor()));
            sendButton.setText(activity.getString(R.string.registrar));

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks stop at the first failure: blank input, then Utilities.isValidAmount,
                    // then an amount above the balance; with a balance of 50000, entering 60000
                    // shows a toast and 20000 is saved.
                    if (Utilities.isNullOrBlank(valueField.getText().toString())) {
                        valueField.requestFocus();
                        valueField.setError("!");
                    } else if (!Utilities.isValidAmount(valueField.getText().toString())) {
                        valueField.requestFocus();
                        valueField.setError("!");
                    } else if (Double.parseDouble(valueField.getText().toString()) > amount) {
                        Toast.makeText(getActivity(), activity.getString(R.string.supera_saldo), Toast.LENGTH_LONG).show();
                    } else {
                        hideKeyboard();
                        // Hiding the send button after saving stops a second tap from inserting a
                        // duplicate payment until the dialog is shown again.
                        sendButton.setVisibility(View.GONE);
                        PagoOffline pagoOffline = new PagoOffline();
                        pagoOffline.setUsuario(session.getUser());
                        pagoOffline.setNombrePersona(name);
                        pagoOffline.setTotalPagar(Double.parseDouble(valueField.getText().toString()));
                        pagoOffline.setFechaPago(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                        pagoOffline.setObservacion(Keys.noValueKey);
                        // account is parsed to an integer only when the payment is saved, so a
                        // non-integer value fails at that point, not when the dialog opens.
                        pagoOffline.setClienteId(Integer.parseInt(account));
                        pagoOffline.setCreditoId(loanId);
                        // A random UUID gives each stored payment its own reference, so two
                        // payments with the same amount and date stay distinguishable.
                        pagoOffline.setReferencia(UUID.randomUUID().toString());
                        paymentRepository.insert(pagoOffline);

                        resultView.setVisibility(View.VISIBLE);
                        resultView.setText(getString(R.string.pago_registrado));
                        hideKeyboard();
                    }
                }
            });
            paymentDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onCallAction(int what) {

    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        attachContext(activity);
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * An IllegalStateException from the superclass resume is caught and logged instead of ending
     * the fragment.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException illegalStateException) {
            illegalStateException.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clientes_offline, container, false);
        // Every dependency below is built from activity, which attachContext sets during onAttach.
        session = new SessionManager(activity);
        getActivity().setTitle(activity.getString(R.string.subir_pagos_offline));
        paymentRepository = new PagoOfflineDao(activity);
        clientRepository = new LoanCache(activity);

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        cardView = rootView.findViewById(R.id.card_viewRating);

        recyclerView = rootView.findViewById(R.id.ratingRecylerView);

        ((LinearLayoutManager) linearLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Nested scrolling is turned off so the outer NestedScrollView does the scrolling and its
        // bottom-reached callback can drive paging.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        hasMore = true;
        scrollView = rootView.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new ScrollListener() {
            @Override
            public void onBottomReached() {
                // hasMore is only ever set to true here, so each bottom event widens the page by
                // 12 and reruns the whole local query.
                if (hasMore) {
                    pageSize += 12;
                    loadPayments(searchText.getText().toString());
                }
            }
        });
        searchText = rootView.findViewById(R.id.texto);
        searchText.setText("");
        searchButton = rootView.findViewById(R.id.btnBuscar);
        downloadButton = rootView.findViewById(R.id.btnDescargar);
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));
        downloadButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));

        getArguments();

        // Local sessions use the plain service; otherwise the client is built with the session
        // base URL and password.
        apiService = session.isLocal() ? ServiceFactory.createService(RemoteApi.class) :
                ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getBaseUrl(), session.getPassword(), getActivity());

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageSize is not reset here, so a new search keeps any page size that earlier
                // scrolling reached.
                items.clear();
                loadPayments(searchText.getText().toString());
                hideKeyboard();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.clear();
                downloadPayments();
            }
        });

        // Created once and reused by showPaymentDialog, so it must exist before any row can be
        // selected.
        paymentDialog = new Dialog(getActivity(), R.style.customDialog);
        paymentDialog.setCanceledOnTouchOutside(true);
        paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentDialog.setContentView(R.layout.dialog_registrar_pago);
        EditText valueField = paymentDialog.findViewById(R.id.editText3);
        TipoNotaRepository repository = new TipoNotaRepository(getActivity());

        // The download is only enqueued, so the local load below runs first with the data already
        // stored, and the list refreshes again when the response arrives.
        downloadPayments();

        loadPayments(searchText.getText().toString());

        return rootView;
    }
}
