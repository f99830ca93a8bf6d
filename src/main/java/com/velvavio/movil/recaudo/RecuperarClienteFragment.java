/*
 * Shows a route's deleted clients and lets the user restore one. onCreateView reads the session,
 * builds the RemoteApi service and calls buscarClientes. buscarClientes fetches the list and
 * caches the raw reply in responseJson. parseClientes turns at most itemLimit rows into
 * UserProfile entries for a CarteraAdapter. Tapping a row stores its id and opens
 * showConfirmDialog, whose accept button calls recuperarCliente. Scrolling to the bottom raises
 * itemLimit and re-renders from the cached reply through mostrarClientes, with no new request. The
 * host Activity comes from onAttach and must be set before any of these run.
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.clientes.lista.ClientListFragment;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.CarteraAdapter;
import com.velvavio.movil.utilidad.adapters.ItemClickListener;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.utilidad.model.UserProfile;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressListener only through the empty onCallAction; the stored activity is used as
 * the Context for toasts, progress, the session and the dialog.
 */
public class RecuperarClienteFragment extends Fragment implements Serializable, ProgressListener {

    /**
     * Used as a log tag, as the network-check tag and as the prefix of the per-client session key
     * cleared after a restore.
     */
    private String simpleName = getClass().getSimpleName();
    /**
     * Route id read from the session in onCreateView and sent as the rtaId query parameter of each
     * search.
     */
    String rtaId;
    /**
     * Raw body of the last successful reply. Search replies are re-parsed from here on scroll;
     * recuperarCliente's success handler replaces it with the restore reply.
     */
    private String responseJson = "";
    EditText searchText;
    Dialog dialog;
    TextView searchButton, callView;
    TextView  totalAbonos;
    /**
     * Static, so values from the latest fragment arguments are shared by every instance; missing
     * argument keys fall back to "0".
     */
    public static String clienteId;
    public static String prestamoId;
    /**
     * Client person id (clntePrsnaId) of the tapped row; recuperarCliente sends it as the client
     * id parameter.
     */
    private String selectedClienteId;
    RemoteApi apiService;
    private Activity activity;
    CardView cardRating;
    SessionManager session;

    RecyclerView recyclerView;
    CarteraAdapter adapter;
    /**
     * Reused list that parseClientes clears and refills on every render, then hands to a new
     * adapter.
     */
    ArrayList<UserProfile> clientes = new ArrayList<UserProfile>();
    NestedScrollView scrollView;
    /**
     * Gates the bottom-reached handler; nothing in this class sets it to false.
     */
    boolean hasMore = true;
    /**
     * Maximum rows rendered; starts at 10 and grows by 10 each time the scroll view reaches the
     * bottom.
     */
    int itemLimit = 10;
    private ArrayList<ClientRecord> selectedFilters = new ArrayList<>();
    EditText fechaDesde, fechaHasta;

    public RecuperarClienteFragment() {
    }

    /**
     * Requests the deleted-client list for the current route and search text, then renders it.
     * Without a network it only hides progress and shows a connection toast. Any exception thrown
     * while building the request is printed and swallowed.
     */
    private void buscarClientes() {
        try {
            if (SessionManager.isNetworkAvailable(activity, simpleName)) {
                Map<String,String> params = new HashMap<>();
                // Every value is URL-encoded as UTF-8 before QueryBuilder joins the map into one
                // query string; credentials travel with each request.
                params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
                params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
                params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
                params.put("rtaId", URLEncoder.encode(rtaId, "UTF-8"));
                params.put("texto", URLEncoder.encode(searchText.getText().toString(), "UTF-8"));
                // Fixed request values: pagina is always "300", and the server is asked to sort by
                // v.vencidas descending.
                params.put("pagina", "300");
                params.put("ordenar", "v.vencidas desc");
                String query = QueryBuilder.build(params);

                // Progress is shown before enqueue; every exit path of both callbacks hides it
                // again.
                SessionManager.showProgress(activity);
                Call<ResponseBody> call = apiService.lista_clientes_eliminados(query, ServiceFactory.buildHeaders(activity));
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                responseJson = response.body().string();
                                JSONObject jsonResponse = new JSONObject(responseJson);
                                parseClientes(jsonResponse.getJSONArray("clientesEliminados"));
                                // A fresh adapter is built on each reply over the refilled
                                // clientes list, so earlier rows and listeners are dropped.
                                adapter = (new CarteraAdapter(activity, clientes));
                                // The presenter is whatever fragment is registered under the tag
                                // "FragmentCatSubNSearch", cast to ClientListFragment; a missing
                                // tag gives null.
                                adapter.setPresenter((ClientListFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("FragmentCatSubNSearch"));
                                recyclerView.setAdapter(adapter);
                                adapter.setListener(new ItemClickListener() {
                                    @Override
                                    public void onItemClick(UserProfile profile) {
                                        // The nickname slot holds clntePrsnaId (set in
                                        // parseClientes), so this is the id the restore call
                                        // sends.
                                        selectedClienteId = profile.getNickname();
                                        showConfirmDialog(activity.getString(R.string.recuperar_cliente));
                                    }
                                });

                            }
                            SessionManager.hideProgress();
                        } catch (JSONException e) {
                            SessionManager.hideProgress();
                            e.printStackTrace();
                            // Read and JSON errors show a generic processing-error toast with a
                            // fixed suffix; a non-successful HTTP status only hides progress.
                            Toast.makeText(activity, getString(R.string.error_procesando_registro) + " +570000000000 ", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            Toast.makeText(activity, getString(R.string.error_procesando_registro)+  " +570000000000 ", Toast.LENGTH_LONG).show();
                            SessionManager.hideProgress();
                            e.printStackTrace();
                        }
                        SessionManager.hideProgress();
                    }

                    // Failure paths by type: a TimeoutException, SocketTimeoutException or
                    // NullPointerException shows the session's internetMessage text. Every failure
                    // hides progress and is logged, and a NullPointerException goes through both
                    // branches.
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (t instanceof TimeoutException) {
                            Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                            SessionManager.hideProgress();
                        }

                        if(t  instanceof SocketTimeoutException ||  t instanceof NullPointerException) {


                            Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                            SessionManager.hideProgress();

                        }
                        if (t instanceof NullPointerException || t instanceof UnknownError ||  t instanceof NumberFormatException) {

                            Log.d("info MenuSearch ", "NullPointert Exception" + t.getLocalizedMessage());
                            SessionManager.hideProgress();
                        } else {
                            SessionManager.hideProgress();
                            Log.d("info MenuSearch err", String.valueOf(t));
                            Log.d("info MenuSearch err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                        }
                    }

                });

            } else {
                SessionManager.hideProgress();
                Toast.makeText(activity, getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Re-renders from the cached responseJson with the current itemLimit, without a new request;
     * the scroll handler relies on this for client-side paging. It also rebuilds the adapter and
     * row listener the same way buscarClientes does.
     */
    private void mostrarClientes() {
        try {
            session = new SessionManager(activity);
            // The JSONObject is built before the emptiness check. An empty cache throws
            // JSONException here, which is caught and printed, so no toast appears.
            JSONObject objetologinResult = new JSONObject(responseJson);
            if (responseJson != null && !responseJson.trim().isEmpty()) {
                    parseClientes(objetologinResult.getJSONArray("clientesEliminados"));
                    adapter = (new CarteraAdapter(activity, clientes));
                    adapter.setPresenter((ClientListFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("FragmentCatSubNSearch"));
                    recyclerView.setAdapter(adapter);
                    adapter.setListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(UserProfile clnteRow) {
                            selectedClienteId = clnteRow.getNickname();
                            showConfirmDialog(activity.getString(R.string.recuperar_cliente));

                        }
                    });


            } else {
                // No hay registros
                String noRegistros = objetologinResult.get("message").toString();
                Toast.makeText(activity, noRegistros, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the selected client id to the restore endpoint. On success it toasts the server's
     * mensaje, dismisses the confirm dialog, blanks the session key simpleName + id and
     * re-renders. The dialog field must already be set, which showConfirmDialog guarantees because
     * only its accept button calls this.
     */
    private void  recuperarCliente() {
        try {
            SessionManager.showProgress(activity);
            Map<String,String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.clientIdAltKey, URLEncoder.encode(selectedClienteId, "UTF-8"));
            String query = QueryBuilder.build(params);
            Call<ResponseBody> call = this.apiService.recuperar_cliente(query, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The restore reply overwrites the cached search reply, so
                            // mostrarClientes below parses this body rather than the client list.
                            responseJson = response.body().string();
                            JSONObject cuotaResultado = new JSONObject(responseJson);
                            Toast.makeText(activity, cuotaResultado.getString("mensaje"), Toast.LENGTH_LONG).show();

                            SessionManager.hideProgress();
                            dialog.dismiss();
                            // Writes an empty string under a key made of this class's simple name
                            // plus the client id, resetting any per-client value stored there.
                            session.putString(simpleName +  selectedClienteId, "");

                            mostrarClientes();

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

                // Network failures are only logged; the dialog stays open so the user can retry or
                // cancel.
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));

                }
            });
            return;
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recuperar_cliente, container, false);
        // activity was stored by onAttach, which runs before onCreateView, so the session and the
        // views below can use it.
        session = new SessionManager(activity);
        InstallmentDao installmentDao = new InstallmentDao(activity);
        activity.setTitle(getString(R.string.recuperar_cliente));

        fechaDesde =  view.findViewById(R.id.textFechaDesde);
        fechaHasta = view.findViewById(R.id.textFechaHasta);
        // The call view belongs to the host Activity, not this layout, so it may be absent; it is
        // tinted only when found.
        callView = activity.findViewById(R.id.call);
        if(callView != null)  callView.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        TextView clienteNombre = view.findViewById(R.id.nombre_cliente);
        TextView base = view.findViewById(R.id.capital);
        TextView prestamo = view.findViewById(R.id.idprestamo);
        totalAbonos= view.findViewById(R.id.totalAbonos);
        TextView textViewSend = view.findViewById(R.id.fecha);
        textViewSend = view.findViewById(R.id.prestamo);
        TextView modific = view.findViewById(R.id.modificar);
        searchButton = view.findViewById(R.id.btnBuscar);
        TextView btnVerify = view.findViewById(R.id.report);
        TextView verified = view.findViewById(R.id.verified);
        TextView textViewName = view.findViewById(R.id.text_viewName);
        HtmlTextView htmlTextView = view.findViewById(R.id.html_text);
        TextView textViewTittle = view.findViewById(R.id.text_view_title);
        cardRating = view.findViewById(R.id.card_viewRating);
        // The route id must be read before buscarClientes runs at the end of this method.
        rtaId = session.getString(Keys.routeIdKey);
        searchText = view.findViewById(R.id.texto);
        searchText.setText("");
        // The search button gets a drawable built from the session's primary and secondary
        // colours; Color.parseColor throws if either is not a valid colour string.
        searchButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A new search clears the filters and hides the soft keyboard. It does not reset
                // itemLimit, so a limit raised by scrolling carries over.
                selectedFilters.clear();
                buscarClientes();

                hideKeyboard();
            }
        });

        // In local mode the plain service is used; otherwise requests are authenticated with the
        // stored user and password. This must run before the first buscarClientes call below.
        apiService = (session.isLocal() ? ServiceFactory.createService(RemoteApi.class) :
                ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(),
                        session.getPassword(), activity));

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to "0". Both date fields get today's date in yyyy/MM/dd only
            // when both ids are blank or there are no arguments at all.
            prestamoId = bundle.getString(Keys.creditRequestIdKey, "0");
            clienteId = bundle.getString(Keys.customerPersonIdKey, "0");

            if (Utilities.isNullOrBlank(clienteId) && Utilities.isNullOrBlank(prestamoId)) {
                fechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                fechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            }

        } else {
            fechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            fechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));

        }
        scrollView = view.findViewById(R.id.scrollView);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the outer NestedScrollView does the scrolling and its
        // bottom-reached callback drives paging.
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);

        scrollView = view.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(
                new ScrollListener() {
                    @Override
                    public void onBottomReached() {
                        // The scroll view is disabled while re-rendering and re-enabled only
                        // inside the hasMore branch. Example: at the first bottom hit the limit
                        // goes from 10 to 20 and mostrarClientes re-parses the cached reply.
                        scrollView.setEnabled(false);
                        if (hasMore) {
                            // Amplía el límite de elementos y vuelve a mostrar la lista
                            itemLimit += 10;
                            mostrarClientes();
                            scrollView.setEnabled(true);
                        }

                    }
                });


        // The action bar is hidden by casting the host to HomeActivity; a different host or a
        // missing bar throws, and the exception is only printed.
        try {

            ((HomeActivity) requireActivity()).getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads the list once when the view is created; later loads come from the search button.
        buscarClientes();
        return view;
    }

    /**
     * Shared by both onAttach overloads; a Context that is not an Activity leaves the stored
     * activity unchanged.
     */
    private void attachActivity(Context context) {
        Log.i(simpleName, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
    /**
     * Turns the JSON array into at most itemLimit UserProfile rows while summing saldo over every
     * row. Example: 25 rows with itemLimit 10 render 10 profiles, but the total shows all 25
     * balances. The total is first reset to a formatted zero. The card and total update only when
     * the array is non-empty, and a JSONException stops parsing with the rows added so far kept.
     */
    void parseClientes(JSONArray clientes) {
        this.clientes.clear();
        double montos = 0;
        totalAbonos.setText(Utilities.formatMoney(montos));

        try {
            if (clientes.length() > 0) {
                int added = 0;
                for (int i = 0; i < clientes.length(); i++) {
                    UserProfile cliente = new UserProfile();
                    JSONObject clienteInfo =  clientes.getJSONObject(i);
                    // The balance is summed before the limit check, so rows past the limit still
                    // count toward the total.
                    montos = montos + clienteInfo.getDouble("saldo");
                    // Once itemLimit rows are added, later rows are skipped but still summed.
                    if (added >= itemLimit) {
                        continue;
                    }
                    // UserProfile slots are reused for loan data. Nickname holds the client id,
                    // address the full name, cardId the type > department > city path, name the
                    // next installment and tag the balance.
                    cliente.setNickname(clienteInfo.getString("clntePrsnaId"));
                    // A null surname is replaced by a blank, so the name always ends in a space.
                    String razonSocial = clienteInfo.getString("prsnaNmbre") + " " + (clienteInfo.isNull("prsnaAplldo")? " " : Utilities
                            .trimToEmpty(clienteInfo.getString("prsnaAplldo")));
                    cliente.setAddress(razonSocial);
                    cliente.setClientTypeCompanyId(clienteInfo.getString("tipoClnteEmprsaEmprsaId"));
                    cliente.setCompanyId(clienteInfo.getString("tipoClnteEmprsaEmprsaId"));
                    String clasificacion = clienteInfo.getString("tpoNmbre") +" > " +
                            (clienteInfo.isNull("prsnaDprtmntoNombre")? "" : clienteInfo.getString("prsnaDprtmntoNombre")) +
                            " > " + (clienteInfo.isNull("prsnaCdadNombre")? "" : clienteInfo.getString("prsnaCdadNombre"));
                    cliente.setCardId(clasificacion);
                    // Money fields are read as strings and parsed to double before formatting; a
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch does not handle.
                    String proximaCuota =  Utilities.formatMoney(Double.parseDouble(clienteInfo.getString("proximaCuota")));
                    cliente.setName(proximaCuota);
                    String saldo =  Utilities.formatMoney(Double.parseDouble(clienteInfo.getString("saldo")));
                    cliente.setTag(saldo);
                    cliente.setFirstName(clienteInfo.getString("prsnaCmpo3"));
                    cliente.setEmail(clienteInfo.getString("prsnaDrccion"));
                    cliente.setStatusCode(0);
                    cliente.setUrl(clienteInfo.getString("vencidas"));
                    String capitalRestante =  Utilities.formatMoney(Double.parseDouble(clienteInfo.getString("capitalRestante")));
                    String capitalIntereses = Utilities.formatMoney(Double.parseDouble(clienteInfo.getString("capitalInetereses")));
                    String capitalPagado = Utilities.formatMoney(Double.parseDouble(clienteInfo.getString("capitalPagado")));
                    String multa = Utilities.formatMoney(Double.parseDouble(clienteInfo.getString("multa")));
                    String mora =  Utilities.formatMoney(Double.parseDouble(clienteInfo.getString("mora")));

                    cliente.setArrears(mora);
                    // Remaining mappings: observations holds paid capital, arrears and mail both
                    // hold mora, lastName the fine, location capital plus interest, and mobile the
                    // remaining capital.
                    cliente.setObservations(capitalPagado); // Abonos
                    cliente.setMail(mora);
                    cliente.setLastName(multa);
                    cliente.setLocation(capitalIntereses);
                    cliente.setMobile(capitalRestante);

                    added++;
                    this.clientes.add(cliente);
                    if (added > itemLimit) {
                        break;
                    }
                }

                totalAbonos.setText(Utilities.formatMoney(montos));

                // The summary card is shown only after at least one row was parsed.
                cardRating.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* Ventana de diálogo para confirmar la recuperación del cliente */
    void showConfirmDialog(String mensaje) {

        // The dialog is kept in a field so the restore success handler can dismiss it.
        dialog = new Dialog(activity, R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportes);

        // A fully transparent window background lets the custom layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button btnAceptar = dialog.findViewById(R.id.send_button);
        btnAceptar.setText(activity.getString(R.string.aceptar));
        Button btnCancelar = dialog.findViewById(R.id.cancel_button);
        btnCancelar.setText(R.string.cancelar);


        // Both buttons take the session's primary colour.
        btnAceptar.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
        btnCancelar.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        TextView titulo = dialog.findViewById(R.id.editText3);
        titulo.setText(mensaje);


        // Accept starts the restore and leaves the dialog open until the reply succeeds.
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                recuperarCliente();
            }
        });


        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Hides the soft keyboard using the window token of the currently focused view; with no
     * focused view it does nothing.
     */
    public void hideKeyboard() {
        //Find the currently focused view, so we can grab the correct window token from it.
        if(activity.getCurrentFocus() != null) {
            // The null check uses the stored activity while the lookup uses getActivity(); both
            // refer to the same host while attached.
            View view = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Required by ProgressListener; it does nothing here.
     */
    @Override
    public void onCallAction(int page) {

    }

    /**
     * The deprecated Activity overload also routes to attachActivity, so the host is stored
     * whichever overload the platform calls.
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

    /**
     * An IllegalStateException from super.onResume is printed and swallowed, so the fragment keeps
     * running.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (java.lang.IllegalStateException error) {
            error.printStackTrace();
        }
    }

}
