/*
 * Shows a paged, searchable list of clients read from the local repository, and in parallel
 * fetches the client list from the server into the session. onCreateView binds the views and picks
 * the API service, then runs the local search and the remote request; the search button repeats
 * both. Search results are kept in clientes and turned into UserProfile rows in items, capped at
 * limit. Each time the scroll view reaches its bottom, limit grows by 10 and the rows are rebuilt
 * from the last results without a new query. Tapping a row opens ClienteOfflineActivity with that
 * client's record and coordinates.
 */
package com.velvavio.movil.vista.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.clientes.lista.ClientListFragment;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.datos.ClienteRepository;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.recaudo.PagosOfflineFragment;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.CarteraAdapter;
import com.velvavio.movil.utilidad.adapters.ItemClickListener;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.utilidad.model.UserProfile;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressListener only with an empty onCallAction; paging is driven by the scroll
 * listener set in onCreateView instead.
 */
public class OfflineClientesFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    SessionManager prefs;
    private Activity activity;
    private String tag = getClass().getSimpleName();
    /**
     * Rows backing the adapter; both builders clear and refill this same list in place, so after
     * each rebuild it holds at most limit entries.
     */
    ArrayList<UserProfile> items = new ArrayList<>();
    CarteraAdapter adapter;
    RemoteApi apiService;
    /**
     * Stays true in this class, so every bottom-reached event grows the page.
     */
    boolean hasMore=true;
    /**
     * Maximum number of rows shown; starts at 10 and rises by 10 on each scroll to the bottom (10,
     * 20, 30...), and a new search does not reset it.
     */
    int limit=10;
    EditText searchText, textFechaDesde, textFechaHasta;
    TextView callButton, btnBuscar, totalAbonos, btnRevisarPagos;
    RecyclerView recyclerView;
    CardView cardRating;
    private String mensaje = "";
    private String selectedClienteId;
    NestedScrollView scrollView;
    /**
     * Records from the last repository search; paging re-reads this list through
     * cargarClientesIniciales, so a larger page shows more of the same results rather than running
     * a new query.
     */
    private List<CreditRecord> clientes;
    /**
     * Static, so the ids read from the arguments in onCreateView are shared by every instance of
     * this fragment.
     */
    public static String idPrestamo;
    public static String idCliente;
    private ClienteRepository dbHelper;
    private ArrayList<ClientRecord> filtros = new ArrayList<>();

    public OfflineClientesFragment() {
    }

    /**
     * Requests the client list from the server and stores the response in the session.
     */
    private void cargarClientesRemotos() {
        // Credentials and company slug are URL-encoded as UTF-8 before QueryBuilder joins the map
        // into the query string; the "pagina" and "ordenar" values are sent as they stand.
        try {
            Map<String, String> options = new HashMap<String, String>();
            options.put(Keys.userUserKey,URLEncoder.encode(prefs.getUser(), "UTF-8"));
            options.put(Keys.userPasswordKey, URLEncoder.encode(prefs.getPassword(), "UTF-8"));
            options.put(Keys.companySlugKey,URLEncoder.encode(prefs.getCompanySlug(), "UTF-8"));
            options.put("pagina","300");
            options.put("ordenar","v.clntePosicion asc");
            String query = QueryBuilder.build(options);
            Call<ResponseBody> apiCall = apiService.solicitudes_background(query, ServiceFactory.buildHeaders(activity));
            // enqueue runs the call asynchronously, so this method returns before any response and
            // callers continue at once; the callbacks arrive later.
            apiCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A SocketTimeoutException shows the internet message and then falls to the
                    // else branch, which hides the progress; a NullPointerException shows the same
                    // message but only logs, leaving the progress as it was.
                    if (t instanceof TimeoutException) {
                        Toast.makeText(activity, prefs.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                    }
                    if (t instanceof SocketTimeoutException || t instanceof NullPointerException) {
                        Toast.makeText(activity, prefs.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                    }
                    if (t instanceof NullPointerException || t instanceof UnknownError || t instanceof NumberFormatException) {
                        Log.d("info MenuSearch ", "NullPointert Exception" + t.getLocalizedMessage());
                    } else {
                        SessionManager.hideProgress();
                        Log.d("info MenuSearch err", String.valueOf(t));
                        Log.d("info MenuSearch err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // string() consumes the body, so it can be read once; the raw text is
                            // saved in the session, and the list on screen is not rebuilt from it
                            // here.
                            mensaje = response.body().string();
                            prefs.saveResponse(mensaje);
                        }
                        // Progress is hidden whether or not the response was successful.
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                        Toast.makeText(activity, getString(R.string.error_procesando_registro) + " +570000000000 ", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from the scroll listener after limit has grown; it parses the stored login JSON
     * first, and a parse failure ends in the JSONException catch with nothing redrawn.
     */
    private void mostrarClientes() {
        try {
            prefs = new SessionManager(activity);
            String jsonLogin = prefs.getJsonLogin();
            JSONObject obj = new JSONObject(jsonLogin);
            if (jsonLogin != null && !jsonLogin.trim().isEmpty()) {
                // Rebuilds items from the existing clientes with the new limit, then installs a
                // fresh adapter over it.
                cargarClientesIniciales();
                adapter = new CarteraAdapter(activity, items);
                // Uses the fragment tagged "FragmentCatSubNSearch" as presenter; if no fragment
                // has that tag the presenter is null, and a fragment of another type throws
                // ClassCastException, which the outer catch handles.
                adapter.setPresenter((ClientListFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("FragmentCatSubNSearch"));
                recyclerView.setAdapter(adapter);
                adapter.setListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(UserProfile item) {
                        // The nickname holds the client's day count as text (set by the builders)
                        // and goes out as "adId"; rate and amount carry longitude and latitude,
                        // and postal code carries the status.
                        selectedClienteId = item.getNickname();
                        Intent i = new Intent(activity, ClienteOfflineActivity.class);
                        i.putExtra("adId", item.getNickname());
                        i.putExtra(Keys.customersKey, item.getTask());
                        i.putExtra("clnteLngtud", item.getRate());
                        i.putExtra("clnteLttud", item.getAmount());
                        i.putExtra("prsnaTlfnoCllar", item.getPostalCode());

                        activity.startActivity(i);
                    }
                });
            } else {
                Toast.makeText(activity, obj.get("message").toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs a new repository search from the search box and rebuilds the rows; items is cleared
     * before the login check, so with an empty stored login items ends up empty and no adapter is
     * set.
     */
    private void filtrarClientesLocales() {
        try {
            prefs = new SessionManager(activity);
            String jsonLogin = prefs.getJsonLogin();
            items.clear(); // limpiar lista
            if (!jsonLogin.trim().isEmpty()) {
                // Upper-cases the query and folds accented vowels and Ñ to plain letters before
                // the repository lookup, e.g. "Peña Álvarez" becomes "PEÑA ÁLVAREZ" and then "PENA
                // ALVAREZ".
                String searchString = searchText.getText().toString().toUpperCase()
                        .replaceAll("\u00c1", "A")
                        .replaceAll("\u00c9", "E")
                        .replaceAll("\u00cd", "I")
                        .replaceAll("\u00d3", "O")
                        .replaceAll("\u00da", "U")
                        .replaceAll("\u00d1", "N");
                clientes = dbHelper.buscarClientes(searchString);
                int index = 0;
                for (CreditRecord cliente : clientes) {
                    UserProfile user = new UserProfile();
                    // Each CreditRecord is flattened into the UserProfile fields the adapter
                    // reads: the record itself goes in task, and a Keys.flagsById entry for its
                    // day count marks the row active.
                    user.setStreet(cliente.getCustomerType());
                    user.setTask(cliente);
                    user.setNickname(""+cliente.getDayCount());
                    user.setAddress(cliente.getCode());
                    user.setInstallments(""+cliente.getInstallments());
                    user.setPendingInstallments(""+cliente.getInstallments());
                    user.setCardId("");
                    user.setLateFee(Utilities.formatMoney(cliente.getLateFee()));
                    user.setTag(Utilities.formatMoney(cliente.getInterestDue()));
                    user.setFirstName(cliente.getCity());
                    user.setEmail(cliente.getNeighborhood());
                    user.setPriority(0);
                    user.setUrl(""+cliente.getSequence());
                    // The three money values are formatted here: total due goes to mobile, the
                    // capital-interest amount to location, and capital paid to observations.
                    String max = Utilities.formatMoney(cliente.getTotalDue());
                    String compensatedValue = Utilities.formatMoney(cliente.getCapitalInterest());
                    String address = Utilities.formatMoney(cliente.getCapitalPaid());
                    user.setReference("");
                    user.setObservations(address);
                    user.setMail("");
                    user.setLastName("0");
                    user.setLocation(compensatedValue);
                    user.setMobile(max);
                    user.setName("");
                    user.setAmount(cliente.getLatitude());
                    user.setRate(cliente.getLongitude());
                    user.setPostalCode(cliente.getStatus());
                    user.setActive(Keys.flagsById.get(cliente.getDayCount()) != null);
                    items.add(user);
                    index++;
                    // stop once 'limit' clients were added
                    if (index >= limit) {
                        break;
                    }
                }
                // A new adapter is created on every search rather than notifying the old one, so
                // the presenter and click listener must be set again each time.
                adapter = new CarteraAdapter(activity, items);
                adapter.setPresenter((ClientListFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("FragmentCatSubNSearch"));
                recyclerView.setAdapter(adapter);
                adapter.setListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(UserProfile item) {
                        selectedClienteId = item.getNickname();
                        Intent i = new Intent(activity, ClienteOfflineActivity.class);
                        i.putExtra("adId", item.getNickname());
                        i.putExtra(Keys.customersKey, item.getTask());
                        i.putExtra("clnteLngtud", item.getRate());
                        i.putExtra("clnteLttud", item.getAmount());
                        i.putExtra("prsnaTlfnoCllar", item.getPostalCode());

                        activity.startActivity(i);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the item list from the loaded clients, up to the current limit.
     */
    void cargarClientesIniciales() {
        // Rows are cleared and the total reset to zero before the try, so a failure below still
        // leaves an empty list and a zero total.
        items.clear();
        totalAbonos.setText(Utilities.formatMoney(0d));
        try {
            String searchString = searchText.getText().toString().toUpperCase()
                    .replaceAll("\u00c1", "A")
                    .replaceAll("\u00c9", "E")
                    .replaceAll("\u00cd", "I")
                    .replaceAll("\u00d3", "O")
                    .replaceAll("\u00da", "U")
                    .replaceAll("\u00d1", "N");

            // When the last search returned no records, nothing is added and the rating card keeps
            // its current visibility.
            if (!clientes.isEmpty() && clientes.size() > 0) {
                int index = 0;
                for (CreditRecord cliente : clientes) {
                    UserProfile user = new UserProfile();
                    user.setTask(cliente);
                    user.setStreet(cliente.getCustomerType());
                    user.setNickname(""+cliente.getDayCount());
                    user.setAddress(cliente.getCode());
                    user.setInstallments(""+cliente.getInstallments());
                    user.setPendingInstallments(""+cliente.getInstallments());
                    user.setCardId("");
                    user.setLateFee(Utilities.formatMoney(cliente.getLateFee()));
                    user.setTag(Utilities.formatMoney(cliente.getInterestDue()));
                    user.setFirstName(cliente.getCity());
                    user.setEmail(cliente.getNeighborhood());
                    user.setPriority(0);
                    user.setUrl(""+cliente.getSequence());
                    String max = Utilities.formatMoney(cliente.getTotalDue());
                    String compensatedValue = Utilities.formatMoney(cliente.getCapitalInterest());
                    String address = Utilities.formatMoney(cliente.getCapitalPaid());
                    user.setReference("");
                    user.setObservations(address);
                    user.setMail("");
                    user.setLastName("0");
                    user.setLocation(compensatedValue);
                    user.setMobile(max);
                    user.setName("");
                    user.setAmount(cliente.getLatitude());
                    user.setRate(cliente.getLongitude());
                    user.setPostalCode(cliente.getStatus());
                    user.setActive(Keys.flagsById.get(cliente.getDayCount()) != null);
                    items.add(user);
                    index++;
                    // With 35 stored results and limit 20, the loop adds the first 20 records and
                    // stops.
                    if (index >= limit) {
                        break;
                    }
                }
                totalAbonos.setText(Utilities.formatMoney(0d));
                // The rating card is shown only once at least one record exists.
                cardRating.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no view has focus; otherwise hides the soft keyboard for the focused
     * view's window.
     */
    public void ocultarTeclado() {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Swaps frameContainer for the given fragment under tag and records it on the back stack so
     * Back returns here; errors from the transaction are printed, not rethrown.
     */
    public void reemplazarFragment(Fragment fragemnt, String tag) {
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
            fragmentTransaction.replace(R.id.frameContainer,fragemnt,
                    tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both attach overloads feed attachActivity so activity is set before onCreateView, which
        // uses it immediately.
        attachActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachActivity(context);
    }

    private void attachActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        // A non-Activity context leaves activity unchanged.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }


    @Override
    public void onCallAction(int page) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offline_cliente,
                container, false);
        // prefs must exist before the color lookups below; Color.parseColor throws
        // IllegalArgumentException for a malformed color string, and nothing in this method
        // catches it.
        prefs = new SessionManager(activity);
        InstallmentDao gestorCuotas = new InstallmentDao(activity);
        activity.setTitle(getString(R.string.clientes_sin_internet));
        // Starts empty rather than null so cargarClientesIniciales can check it before any search
        // has run.
        clientes = new ArrayList<>();
        textFechaDesde = rootView.findViewById(R.id.textFechaDesde);
        textFechaHasta = rootView.findViewById(R.id.textFechaHasta);
        // The call button is looked up in the activity's layout, not this view, so it may be
        // absent and is null-checked.
        callButton = activity.findViewById(R.id.call);
        dbHelper = new ClienteRepository(activity);
        if(callButton!=null)
            callButton.setBackgroundColor(Color.parseColor(prefs.getAccentColor()));
        TextView text = rootView.findViewById(R.id.nombre_cliente);
        TextView numero = rootView.findViewById(R.id.capital);
        TextView idprestamo = rootView.findViewById(R.id.idprestamo);
        totalAbonos = rootView.findViewById(R.id.totalAbonos);
        TextView fecha = rootView.findViewById(R.id.fecha);
        TextView prestamo = rootView.findViewById(R.id.prestamo);
        TextView img = rootView.findViewById(R.id.modificar);
        btnBuscar = rootView.findViewById(R.id.btnBuscar);
        btnRevisarPagos = rootView.findViewById(R.id.btnRevisarPagos);
        TextView nombre = rootView.findViewById(R.id.report);
        TextView apellido = rootView.findViewById(R.id.verified);
        TextView NombreApellido = rootView.findViewById(R.id.text_viewName);
        HtmlTextView proyectoNombre = rootView.findViewById(R.id.html_text);
        TextView montoCredito = rootView.findViewById(R.id.text_view_title);
        cardRating = rootView.findViewById(R.id.card_viewRating);

        prefs.getString(Keys.routeIdKey);
        searchText = rootView.findViewById(R.id.texto);
        searchText.setText("");
        btnBuscar.setBackground(Utilities.createButtonDrawable(Color.parseColor(prefs.getButtonColor()),Color.parseColor(prefs.getButtonColor())));
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                // The remote request is only enqueued, so the local search below runs at once on
                // the repository's current data without waiting for the server.
                filtros.clear();
                cargarClientesRemotos();
                filtrarClientesLocales();
                ocultarTeclado();
            }
        });

        btnRevisarPagos.setBackground(Utilities.createButtonDrawable(Color.parseColor(prefs.getButtonColor()),Color.parseColor(prefs.getButtonColor())));
        btnRevisarPagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                PagosOfflineFragment fragment = new PagosOfflineFragment();
                reemplazarFragment(fragment, "FragmentPagosOffline");
            }
        });

        // Must be assigned before cargarClientesRemotos runs, at the end of this method or from
        // the search button; in local mode the plain service is used, otherwise the session's user
        // and password are passed in.
        apiService = prefs.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class,prefs.getUser(),prefs.getPassword(),activity);
        Bundle args = getArguments();
        if (args != null) {
            // Absent keys read as "0", so the date fields are filled in this branch only when both
            // ids were passed with values that Utilities.isNullOrBlank accepts.
            idPrestamo = args.getString(Keys.creditRequestIdKey, "0");
            idCliente = args.getString(Keys.customerPersonIdKey, "0");
            if (Utilities.isNullOrBlank(idCliente) && Utilities.isNullOrBlank(idPrestamo)) {
                textFechaHasta.setText(Utilities.formatDate(new Date(),
                        "yyyy/MM/dd"));
                textFechaDesde.setText(Utilities.formatDate(new Date(),
                        "yyyy/MM/dd"));
            }
        } else {
            textFechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            textFechaDesde.setText(Utilities.formatDate(new Date(),
                    "yyyy/MM/dd"));
        }
        scrollView = rootView.findViewById(R.id.scrollView);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Nested scrolling is off so the NestedScrollView handles all scrolling and its listener
        // can detect the bottom.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        scrollView = rootView.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new ScrollListener(){
            @Override
            public void onBottomReached(){
                // The scroll view is disabled while rows are rebuilt and re-enabled after; e.g.
                // the first bottom reach sets limit to 20 and redraws up to 20 rows from clientes.
                scrollView.setEnabled(false);
                if(hasMore) {
                    limit += 10;
                    mostrarClientes();
                    scrollView.setEnabled(true);
                }
            }});
        // Runs after recyclerView, totalAbonos and cardRating are bound, since the builders write
        // to them; this first local search uses the search box just set to empty.
        filtrarClientesLocales();
        cargarClientesRemotos();
        return rootView;
    }
}
