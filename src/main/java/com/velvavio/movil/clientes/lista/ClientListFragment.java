/*
 * Shows a paged list of loan clients in a RecyclerView, filled from three sources: cached JSON
 * held by SessionManager, a local repository search, or the remote lista_clientes endpoint.
 * onCreateView wires the views, the sort spinner, the route dialog, the host activity's search
 * listener and scroll paging, then loads either the cache or a search. appendClients is the common
 * sink that turns JSON client objects into UserProfile rows; it filters them by route and by
 * clients hidden today, and deduplicates them through seenIds. The paging fields, clients, seenIds
 * and adsAdapter are shared state that every fresh load resets together. The public methods are
 * entry points that other components can call, and the adapter is built with this fragment.
 */
package com.velvavio.movil.clientes.lista;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvavio.movil.R;
import com.velvavio.movil.ui.subcategoria.SubCategoryAdapter;
import com.velvavio.movil.recaudo.PagoDetalleFragment;
import com.velvavio.movil.datos.ClienteOmitido;
import com.velvavio.movil.datos.ClienteRepository;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.ordenador.OrdenadorCliente;
import com.velvavio.movil.ordenador.OrdenadorClienteDao;
import com.velvavio.movil.ruta.Ruta;
import com.velvavio.movil.ruta.RutaDao;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.ItemClickListener;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.KeyValuePair;
import com.velvavio.movil.utilidad.model.UserProfile;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;
import com.velvavio.movil.vista.offline.ClienteOfflineActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ClientListFragment extends Fragment implements Listeners.ProgressListener {

    /**
     * Sort expression sent as "ordenar". It is read from Keys.sorterKey in onCreateView, set to
     * the first sorter's valor when none is stored, and replaced when the user picks another
     * sorter.
     */
    private String orderId;
    /**
     * Route chosen in the dialog spinner. It reaches the session only when the dialog's save
     * button is pressed.
     */
    private String selectedRouteId;
    private String tag = getClass().getSimpleName();

    private ClienteRepository clienteRepository;
    private OrdenadorClienteDao sorterDao;

    List<Ruta> routes;
    RutaDao routeDao;
    SessionManager session;
    private Activity activity;
    Listeners permissionHelper;

    /**
     * Replaced with a new instance on every reset, so each method that fills it must attach it to
     * adsList again.
     */
    SubCategoryAdapter adsAdapter;
    /**
     * Kept in step with adsAdapter: each add or remove is done on both, so positions match between
     * the two.
     */
    ArrayList<UserProfile> clients = new ArrayList<>();
    /**
     * Lets anonymous callbacks pass the fragment to new SubCategoryAdapter instances, because
     * inside them `this` is the callback object.
     */
    private ClientListFragment self;
    boolean loading = true, sortChanged;

    // Number of clients added to the list so far.
    int currentPage = 0;

    // Total number of items per page.
    int pageSize = 20;
    // Number of clients in the last processed response.
    int totalCount = 0;
    /**
     * Index in the last JSON clientes array where appendClients resumes. It is forced back to 0
     * whenever currentPage is 0.
     */
    int offset;

    NestedScrollView scrollView;
    ProgressBar progressBar;
    Spinner routeSpinner, sortSpinner;
    RecyclerView adsList;
    Dialog routeDialog;
    TextView routeButton;

    String searchText;
    CheckBox showAllCheckBox;
    /**
     * Holds "true" or "false". loadReceipt sends it under Keys.showAllKey, and the checkbox
     * listener persists it.
     */
    String showAllFlag;

    /**
     * Keys are clntePrsnaId values. A client already present is skipped by addClientOnce, so
     * repeated loads from the same array add no duplicates.
     */
    HashMap<String, String> seenIds = new HashMap<String, String>();
    RemoteApi apiService;

    /**
     * Set only by a real touch on the sort spinner, and cleared after every selection event.
     */
    private boolean userTouchedSpinner = false;

    /**
     * Requests up to 300 clients ordered by position from solicitudes_background and stores the
     * raw body with saveResponse. On success it writes today's stamp to Keys.offlineClientsKey.
     * onCreateView compares that stamp to skip this sync for the rest of the day; a failed call
     * writes no stamp, so the sync is retried.
     */
    private void syncClients() {
        try {

            Map<String, String> params = new HashMap();

            // Credentials and company are URL-encoded before QueryBuilder joins them. An encoding
            // error, or a null session value, ends in the outer catch and no request is sent.
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            // "pagina" carries the number of rows requested. Here it is 300; searchClients sends
            // pageSize under the same key.
            params.put("pagina", "300");
            params.put("ordenar", "v.clntePosicion asc");
            String payload = QueryBuilder.build(params);

            apiService.solicitudes_background(payload, ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // A NullPointerException matches both the toast check and the first logging
                    // branch below. Progress is hidden here only for failures outside the
                    // NullPointerException, UnknownError and NumberFormatException group.
                    if (t instanceof TimeoutException) {
                        Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                    }
                    if (t instanceof SocketTimeoutException || t instanceof NullPointerException) {
                        Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_SHORT).show();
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

                            String str = response.body().string();
                            session.saveResponse(str);
                            session.putString(Keys.offlineClientsKey, Utilities.formatDate(new Date(), "YYYYMMDD"));

                        }


                        // Runs for both successful and unsuccessful responses, so the progress
                        // dialog closes either way.
                        SessionManager.hideProgress();


                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }

                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Online, it first fills the list from the local repository through loadLocalClients so
     * results appear at once, then posts the query to lista_clientes and rebuilds the list from
     * the answer. Offline, only the local results are shown and a connectivity toast appears.
     * progressBar is hidden synchronously at the end, before any response arrives.
     */
    private void searchClients() {

        try {

            if (SessionManager.isNetworkAvailable(activity, "")) {

                loadLocalClients();

                if(session.getUser().equals("USUARIO")){
                    Log.i(tag, "cierra_abrutamente");
                }


                Map<String, String> params = new HashMap();


                params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
                params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
                params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
                // The show-all value is trimmed but, unlike the other values, not URL-encoded.
                params.put(Keys.showAllKey, Utilities.trimToEmpty(session.getString(Keys.showAllKey)));
                params.put("rtaId", URLEncoder.encode(session.getRouteCode(), "UTF-8"));
                // searchText and orderId must be non-null here. URLEncoder.encode throws on null,
                // the outer catch takes over, and the remote request is skipped.
                params.put("texto", URLEncoder.encode(searchText, "UTF-8"));
                params.put("pagina", URLEncoder.encode(String.valueOf(pageSize), "UTF-8"));
                params.put("ordenar", URLEncoder.encode(orderId, "UTF-8"));


                // The Firebase token is added only when the session holds a non-empty one.
                if (session.getFirebaseToken() != null && !session.getFirebaseToken().isEmpty()) {
                    params.put("_usrio_token_firebase", URLEncoder.encode(session.getFirebaseToken(), "UTF-8"));
                }

                String payload = QueryBuilder.build(params);
                // Captured so the callback judges the text that was sent, even if searchText
                // changes before the response comes back.
                final String search = searchText;


                // The blocking progress dialog appears only for full-list loads; typed searches
                // run without it.
                if (search.trim().isEmpty()) {
                    SessionManager.showProgress(activity);
                }

                apiService.lista_clientes(payload, ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        if (t instanceof TimeoutException) {
                            Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_LONG).show();
                            SessionManager.hideProgress();
                        }
                        if (t instanceof SocketTimeoutException || t instanceof NullPointerException) {
                            Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_LONG).show();
                            SessionManager.hideProgress();
                        }


                        if (t instanceof NullPointerException || t instanceof UnknownError || t instanceof NumberFormatException) {
                            Log.d("info MenuSearch ", "NullPointert Exception" + t.getLocalizedMessage());
                            SessionManager.hideProgress();
                        } else {
                            SessionManager.hideProgress();
                            Log.d("info MenuSearch err", String.valueOf(t));
                            Log.d("info MenuSearch err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                        }

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {

                            // Default for tiempoAds when the response leaves that field null.
                            final int TIEMPO_DEFECTO = 120;

                            if (response.isSuccessful()) {

                                String str = response.body().string();

                                // Full-list responses are also stored under the user's name as the
                                // key.
                                if (search.trim().isEmpty()) {
                                    session.putString(session.getUser(), str);
                                }

                                JSONObject jsonBuscar = new JSONObject(str);


                                // When parseFlagTwo holds, the cached client JSON is cleared and
                                // only tiempoAds is stored; the visible list is not rebuilt.
                                // Otherwise payment modes and valorizadores are saved and the list
                                // is rebuilt from "clientes".
                                if (ResponseParser.parseFlagTwo(str)) {

                                    session.saveClientesJson("");

                                    int time = jsonBuscar.isNull("tiempoAds") ? TIEMPO_DEFECTO : jsonBuscar.getInt("tiempoAds");

                                    session.putString("tiempoAds", String.valueOf(time));
                                } else {

                                    new ResponseParser(activity, null).saveModalidadesPago(str);

                                    new ResponseParser(activity, null).saveValorizadores(str);

                                    int time = jsonBuscar.isNull("tiempoAds") ? TIEMPO_DEFECTO : jsonBuscar.getInt("tiempoAds");
                                    session.putString("tiempoAds", String.valueOf(time));
                                    if (Utilities.isNullOrBlank(searchText)){
                                        new ResponseParser(activity, null).saveClientesAsync(str,session);
                                    }



                                    // loadCachedClients later reads from whichever cache is
                                    // written here: saveClientesJson for the full list, or
                                    // setBusquedaJson for search results. Scroll paging therefore
                                    // continues over the same response.
                                    if (search.trim().isEmpty()) {
                                        session.saveClientesJson(str);
                                    } else {
                                        session.setBusquedaJson(str);
                                    }


                                    // The full reset, including offset and a new seenIds, makes
                                    // appendClients start at index 0 of the new array and accept
                                    // every id in it.
                                    clients.clear();
                                    adsAdapter = new SubCategoryAdapter(activity, clients, self);
                                    currentPage = 0;
                                    pageSize = 20;
                                    totalCount = 0;
                                    offset = 0;
                                    seenIds = new HashMap<>();

                                    JSONArray jsonArray = jsonBuscar.getJSONArray("clientes");
                                    appendClients(jsonArray);

                                }
                            }

                            SessionManager.hideProgress();
                        } catch (JSONException e) {
                            SessionManager.hideProgress();
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getString(R.string.error_procesando_registro) + " +570000000000 ", Toast.LENGTH_LONG).show();

                        } catch (IOException e) {

                            Toast.makeText(activity, activity.getString(R.string.error_procesando_registro) + " +570000000000 ", Toast.LENGTH_LONG).show();
                            SessionManager.hideProgress();
                            e.printStackTrace();
                        }
                        SessionManager.hideProgress();

                    }
                });

            } else {
                loadLocalClients();
                Toast.makeText(activity, activity.getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
                try {
                    SessionManager.hideProgress();
                } catch (Exception ex2) {
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        progressBar.setVisibility(View.GONE);
    }


    /**
     * Sends the same lista_clientes request as searchClients, without a progress dialog, without
     * the Firebase token and without touching the visible list. It only refreshes the caches:
     * saveClientesAsync and, for a blank search, saveClientesJson. Unlike searchClients, the
     * parseFlagTwo branch still calls saveClientesAsync.
     */
    private void syncInBackground() {

        try {
            if (SessionManager.isNetworkAvailable(activity, "")) {

                // When the session user is the literal "USUARIO", the host activity is finished;
                // the method still goes on and sends the request.
                if(session.getUser().equals("USUARIO")){
                    Log.i(tag, "cierra_abrutamente");
                    activity.finish();
                }



                Map<String, String> params = new HashMap();


                params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
                params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
                params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
                params.put(Keys.showAllKey, Utilities.trimToEmpty(session.getString(Keys.showAllKey)));
                params.put("rtaId", URLEncoder.encode(session.getRouteCode(), "UTF-8"));
                params.put("texto", URLEncoder.encode(searchText, "UTF-8"));
                params.put("pagina", URLEncoder.encode(String.valueOf(pageSize), "UTF-8"));
                params.put("ordenar", URLEncoder.encode(orderId, "UTF-8"));


                String payload = QueryBuilder.build(params);
                final String search = searchText;

                apiService.lista_clientes(payload, ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {


                        if (t instanceof TimeoutException) {
                        }
                        if (t instanceof SocketTimeoutException || t instanceof NullPointerException) {
                        }


                        if (t instanceof NullPointerException || t instanceof UnknownError || t instanceof NumberFormatException) {
                            Log.d("info MenuSearch ", "NullPointert Exception" + t.getLocalizedMessage());
                        } else {
                            Log.d("info MenuSearch err", String.valueOf(t));
                            Log.d("info MenuSearch err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                        }

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {

                            final int TIEMPO_DEFECTO = 120;

                            if (response.isSuccessful()) {

                                String str = response.body().string();

                                if (search.trim().isEmpty()) {
                                    session.putString(session.getUser(), str);
                                }

                                JSONObject jsonBuscar = new JSONObject(str);


                                if (ResponseParser.parseFlagTwo(str)) {

                                    session.saveClientesJson("");
                                    int time = jsonBuscar.isNull("tiempoAds") ? TIEMPO_DEFECTO : jsonBuscar.getInt("tiempoAds");
                                    session.putString("tiempoAds", String.valueOf(time));
                                    Log.d(tag, "tiempoAds background... " + session.getString("tiempoAds"));

                                    new ResponseParser(activity, null).saveClientesAsync(str, session);
                                } else {

                                    int time = jsonBuscar.isNull("tiempoAds") ? TIEMPO_DEFECTO : jsonBuscar.getInt("tiempoAds");
                                    session.putString("tiempoAds", String.valueOf(time));
                                    if (Utilities.isNullOrBlank(searchText)){
                                        Log.d(tag, "title: " + searchText);

                                        new ResponseParser(activity, null).saveClientesAsync(str, session);
                                    }



                                    // Non-blank search results are not cached here, whereas
                                    // searchClients stores them with setBusquedaJson.
                                    if (search.trim().isEmpty()) {
                                        Log.d(tag, "_busqueda: " + searchText);

                                        session.saveClientesJson(str);

                                    }

                                }
                            } else {
                                // Unsuccessful responses are only logged; no cache is changed.
                                Log.d(tag, "PPPPPP: " + response.toString());

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        } catch (IOException e) {
                            e.printStackTrace();

                        }

                    }
                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Reads the cached full-list JSON, or the cached search JSON when searchText is non-blank, and
     * passes its clientes array to appendClients. It does not reset paging itself: on the scroll
     * path it appends the next slice after offset, and callers that want a fresh list reset the
     * paging fields first.
     */
    private void loadCachedClients() {

        try {


            session = new SessionManager(activity);
            String str = session.getClientesJson();
            if (searchText != null && !searchText.trim().isEmpty()) {
                str = session.getBusquedaJson();
            }


            // The parse runs before the emptiness check, so an empty or null cache ends in the
            // catch blocks and nothing is appended.
            JSONObject jsonBuscar = new JSONObject(str);

            if (str != null && !str.trim().isEmpty()) {

                JSONArray jsonArray = jsonBuscar.getJSONArray("clientes");

                appendClients(jsonArray);
            } else {

                String mensaje = jsonBuscar.get("message").toString();
                Toast.makeText(activity, mensaje, Toast.LENGTH_SHORT).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Hides the progress bar that the scroll handler may have shown, whatever the outcome
            // of the load.
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }


        }
    }


    /**
     * Resets paging and the adapter, then lists up to pageSize matches from clienteRepository when
     * searchText is non-blank. A blank search leaves the list empty until the remote response or
     * the cache refills it. offset is not reset here; appendClients resets it itself because
     * currentPage is now 0.
     */
    private void loadLocalClients() {

        try {

            session = new SessionManager(activity);
            String str = session.getClientesJson();

            currentPage = 0;
            pageSize = 20;
            totalCount = 0;
            seenIds = new HashMap<>();
            clients.clear();
            adsAdapter = new SubCategoryAdapter(activity, clients, this);

            // The parse only validates the cached JSON. An empty or malformed cache throws here,
            // and the repository search is skipped.
            new JSONObject(str);

            if (str != null && !str.trim().isEmpty()) {
                if (!searchText.trim().isEmpty()) {
                    searchText = searchText.trim();
                    // Only uppercase accented vowels and Ñ are folded. For example "ÑOÑO" becomes
                    // "NONO", while lowercase accented letters pass through unchanged.
                    searchText = searchText.replaceAll("Á", "A");
                    searchText = searchText.replaceAll("É", "E");
                    searchText = searchText.replaceAll("Í", "I");
                    searchText = searchText.replaceAll("Ó", "O");
                    searchText = searchText.replaceAll("Ú", "U");
                    searchText = searchText.replaceAll("Ñ", "N");

                    List<CreditRecord> clientes = clienteRepository.buscarClientes(searchText);

                    int i = 0;

                    for (CreditRecord cliente : clientes) {

                        UserProfile profile = new UserProfile();
                        profile.setStreet(cliente.getCustomerType());
                        // The day count goes into nickname, which the click listener below sends
                        // as "adId".
                        profile.setNickname(cliente.getDayCount() + "");
                        profile.setAddress(cliente.getCode());
                        profile.setInstallments(cliente.getInstallments() + "");
                        profile.setPendingInstallments(cliente.getInstallments() + "");
                        profile.setCardId("");
                        profile.setLateFee(Utilities.formatMoney(cliente.getLateFee()));
                        profile.setTag(Utilities.formatMoney(cliente.getInterest()));
                        profile.setFirstName(cliente.getCity());
                        profile.setEmail(cliente.getNeighborhood());
                        profile.setPriority(0);
                        profile.setUrl(cliente.getSequence() + "");

                        String mobile = Utilities.formatMoney(cliente.getTotalDue());
                        String location = Utilities.formatMoney(cliente.getCapitalInterest());
                        String observations = Utilities.formatMoney(cliente.getCapitalPaid());

                        profile.setReference("");
                        profile.setObservations(observations);
                        profile.setMail("");
                        profile.setLastName("0");
                        profile.setLocation(location);
                        profile.setMobile(mobile);
                        profile.setName("");

                        // These calls overwrite the tag and lateFee set a few lines above, so tag
                        // ends up holding the formatted interestDue.
                        profile.setTag(Utilities.formatMoney(cliente.getInterestDue()));
                        profile.setLateFee(Utilities.formatMoney(cliente.getLateFee()));

                        profile.setAmount(cliente.getLatitude());
                        profile.setRate(cliente.getLongitude());
                        profile.setPostalCode(cliente.getStatus());

                        // The row is marked active when Keys.flagsById has an entry for the
                        // record's day count.
                        profile.setActive(Keys.flagsById.get(cliente.getDayCount()) != null);

                        clients.add(profile);

                        adsAdapter.addItem(profile);
                        i++;

                        // Stops after pageSize rows. With pageSize 20 and 45 matches, 20 are
                        // shown; later scroll paging reads the cached JSON through
                        // loadCachedClients, not the repository.
                        if (i >= pageSize) {
                            break;
                        }

                    }

                    // Attached again because a new adapter instance was created at the start of
                    // this method.
                    adsList.setAdapter(adsAdapter);


                    adsAdapter.setListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(UserProfile item) {

                            Intent intent = new Intent(activity, Ad_detail_activity.class);
                            intent.putExtra("adId", item.getNickname());
                            intent.putExtra("clnteLngtud", item.getRate());
                            intent.putExtra("clnteLttud", item.getAmount());
                            intent.putExtra("prsnaTlfnoCllar", item.getPostalCode());
                            activity.startActivity(intent);


                        }
                    });
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }


        }
    }

    /**
     * Builds the sort options from sorterDao category 1. Each option's key is ordenadorId and its
     * label is descripcion, but a selection is mapped back by position to the entry's valor, which
     * becomes orderId. When no orderId is stored, the first entry's valor is adopted and
     * persisted. Otherwise the entry whose valor matches orderId, ignoring case, is preselected.
     */
    private void setupSortSpinner() {


        List<OrdenadorCliente> ordenadores = sorterDao.findByCategoria(1);
        ArrayList<KeyValuePair> valorizadores = new ArrayList<>();
        int selectedSorter = 0;
        for (int valorizadorIndex = 0; valorizadorIndex < ordenadores.size(); valorizadorIndex++) {

            // Example: if the stored orderId equals the valor at index 2, selectedSorter becomes 2
            // and setSelection(2) runs at the end. When nothing matches, index 0 is shown.
            if (valorizadorIndex == 0 && orderId == null) {
                orderId = String.valueOf(ordenadores.get(valorizadorIndex).getValor());
                session.putString(Keys.sorterKey, orderId);
            } else {
                if (orderId != null && orderId.equalsIgnoreCase(String.valueOf(ordenadores.get(valorizadorIndex).getValor()))) {
                    selectedSorter = valorizadorIndex;
                }
            }


            KeyValuePair pair = new KeyValuePair();
            pair.setKey(String.valueOf(ordenadores.get(valorizadorIndex).getOrdenadorId()));
            pair.setValue(ordenadores.get(valorizadorIndex).getDescripcion());
            valorizadores.add(pair);
        }

        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(activity, valorizadores, true);
        sortSpinner.setAdapter(adapter);


        // Only a real touch should trigger a new search, not programmatic selection.
        sortSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("Real touch felt.");
                userTouchedSpinner = true;
                // Returning false leaves the touch to the spinner's own handling, so its dropdown
                // still opens.
                return false;
            }
        });

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // The setSelection call below also fires this callback, but the flag is false
                // then, so no search starts. Clearing the flag after every event means later
                // programmatic selections are ignored too.
                if (userTouchedSpinner) {
                    try {
                        orderId = String.valueOf(ordenadores.get(position).getValor());
                        session.putString(Keys.sorterKey, orderId);
                        sortChanged = true;
                        Log.i(tag, "SELECCIONA EL ORDENADOR   ........ ");
                        // A user's sort choice triggers a new search, which resets the list and
                        // sends the new orderId.
                        searchClients();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                userTouchedSpinner = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sortSpinner.setSelection(selectedSorter);

    }


    /**
     * Fills the route spinner in the dialog with route names keyed by rutaId. When no route is
     * stored, the first route's id is saved as the route code. A selection only updates
     * selectedRouteId; the dialog's save button persists it.
     */
    private void setupRouteSpinner(String currentRoute) {


        ArrayList<KeyValuePair> rutas = new ArrayList<>();
        int routeLocate = 0;
        for (int i = 0; i < routes.size(); i++) {

            if (i == 0 && (currentRoute == null || currentRoute.trim().isEmpty())) {

                String currRoute = String.valueOf(routes.get(i).getRutaId());
                session.setRouteCode(currRoute);
            }


            KeyValuePair pair = new KeyValuePair();
            pair.setKey(String.valueOf(routes.get(i).getRutaId()));
            pair.setValue(routes.get(i).getNombreRuta());
            rutas.add(pair);

        }

        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(activity, rutas, true);
        routeSpinner.setAdapter(adapter);


        routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedRouteId = String.valueOf(routes.get(position).getRutaId());


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The stored route is preselected by matching keys. The loop does not stop at a match, so
        // with duplicate keys the last match is the one selected.
        if (!Utilities.isNullOrBlank(currentRoute)) {
            for (int i = 0; i < rutas.size(); i++) {
                if (rutas.get(i).getKey().equals(String.valueOf(currentRoute))) {
                    routeLocate = i;
                    Log.i(tag, "SELECT CODIGORUTA ------>" + currentRoute);

                    routeSpinner.setSelection(routeLocate);
                }
            }
        }

    }


    /**
     * When no route code is stored, saves the first route's id as the current route. Only index 0
     * can act, so later iterations do nothing, and an empty routes list leaves the session
     * unchanged.
     */
    private void selectInitialRoute(String currentRoute) {

        try {

            for (int i = 0; i < routes.size(); i++) {

                if (i == 0 && (currentRoute == null || currentRoute.trim().isEmpty())) {

                    String currRoute = String.valueOf(routes.get(i).getRutaId());
                    session.setRouteCode(currRoute);
                    Log.i(tag, "CODIGORUTA_ESTABLECIDA_INCIAL: " + currRoute);
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Shows the receipt bitmap in a dialog. Its share button inserts the image into MediaStore and
     * sends an ACTION_SEND chooser with the resulting content URI and the text.
     */
    private void showShareDialog(Bitmap bm, String shareText) {


        String compartir = activity.getString(R.string.compartir);
        getString(R.string.cancelar);

        final Dialog dialogoAd = new Dialog(activity, R.style.customDialog);
        dialogoAd.setCanceledOnTouchOutside(true);
        dialogoAd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoAd.setContentView(R.layout.dialog_compartir_comprobante);
        // A fully transparent window background, so only the dialog layout's own shape is visible.
        dialogoAd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        Button btnCompartir = dialogoAd.findViewById(R.id.send_button);
        btnCompartir.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

        ImageView imagenComprobante = dialogoAd.findViewById(R.id.imagen_comprobante);
        imagenComprobante.setImageBitmap(bm);

        btnCompartir.setText(compartir);

        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Check permission
                androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String imgPath = null;
                try {
                    imgPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bm, activity.getString(R.string.compartir_extracto_prestamo), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // insertImage returns null when it cannot store the image; the user then gets an
                // error toast and no share intent is sent.
                if (imgPath == null) {
                    Toast.makeText(activity, activity.getString(R.string.error_procesando_registro), Toast.LENGTH_LONG).show();
                    return;
                }
                Uri imgUri = Uri.parse(imgPath);

                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.compartir_extracto_prestamo) + " " + shareText);
                startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.compartir_extracto_prestamo)));
            }
        });


        dialogoAd.show();

    }

    /**
     * Fetches the FCM token asynchronously and stores it with saveFcmToken on success. Failures
     * are logged and nothing is stored.
     */
    private void registerFcmToken() {

        try {
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(tag, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            Log.i(tag, "FCM registration token received");

                            session.saveFcmToken(token);
                        }
                    });
        } catch (Exception ex) {
            Log.i(tag, ex.getMessage());
        }
    }

    /**
     * Removes the same position from clients and from the adapter so the two stay aligned, then
     * attaches the adapter and its click handling again. Any exception, such as a position out of
     * range, is swallowed without notice.
     */
    private void removeClientAt(int position) {

        try {


            clients.remove(position);


            adsAdapter.removeItem(position);

            adsList.setAdapter(adsAdapter);


            adsAdapter.setListener(new ItemClickListener() {
                @Override
                public void onItemClick(UserProfile item) {
                    Log.i(tag, "PRESIONAD: " + item.getCardId());
                    Intent intent = new Intent(activity, Ad_detail_activity.class);
                    intent.putExtra("adId", item.getNickname());
                    intent.putExtra("clnteLngtud", item.getRate());
                    intent.putExtra("clnteLttud", item.getAmount());
                    intent.putExtra("prsnaTlfnoCllar", item.getPostalCode());
                    activity.startActivity(intent);


                }
            });


        } catch (Exception ex) {
        }

    }


    /**
     * The first profile seen for a nickname wins; later ones with the same id are ignored. An
     * accepted profile is added to both clients and the adapter.
     */
    private void addClientOnce(String nickname, UserProfile profile) {
        try {
            if (seenIds.get(nickname) == null || seenIds.get(nickname) == "") {
                seenIds.put(nickname, nickname);
                clients.add(profile);
                adsAdapter.addItem(profile);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Calls attachActivity only when the host is a HomeActivity; other hosts are left alone.
     */
    private void notifyHome() {
        try {
            if (activity instanceof HomeActivity)
                ((HomeActivity) activity).attachActivity(activity);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both onAttach overloads lead here. androidx's onAttach(Context) also calls the
     * onAttach(Activity) overload, so this can run twice per attach, reassigning the same activity
     * and a new session.
     */
    private void attachContext(Context context) {

        Log.i(tag, "-onAttach------------> ");

        if (context instanceof Activity) {
            this.activity = (Activity) context;
            try {
                Log.i(tag, "-RECUPERA_SETTINGS_MAIN------------> ");
                session = new SessionManager(activity);

            } catch (Exception e) {
            }
        }
    }


    /**
     * Requests storage permission, then downloads the client's receipt: the JSON field
     * "comprobante" is Base64-decoded into a bitmap and handed to showShareDialog.
     * permissionHelper is created in onCreateView, so calling this earlier ends in the outer
     * catch. The progress dialog is hidden on every path.
     */
    public void loadReceipt(String clientId, final String shareText) {
        try {

            permissionHelper.requestStoragePermissions(1);

            SessionManager.showProgress(activity);

            Map<String, String> params = new HashMap();

            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            // clientId is required; a null value makes URLEncoder throw, and the outer catch hides
            // the progress.
            params.put(Keys.customerIdKey, URLEncoder.encode(clientId, "UTF-8"));
            params.put(Keys.showAllKey, showAllFlag);


            String payload = QueryBuilder.build(params);
            apiService.descargar_comprobante_cliente(payload, ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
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

                            Bitmap bmp = null;
                            String str = response.body().string();

                            JSONObject jsonBuscar = new JSONObject(str);
                            // getString throws when "comprobante" is missing; the catch below then
                            // hides the progress and no dialog appears.
                            String imageDataBytes = jsonBuscar.getString("comprobante");
                            if (imageDataBytes != null && !imageDataBytes.trim().isEmpty()) {
                                byte[] decodedString = Base64.decode(imageDataBytes, 0);
                                // decodeByteArray returns null for undecodable data, in which case
                                // the dialog opens with an empty image.
                                bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                showShareDialog(bmp, shareText);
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


        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }


    /**
     * Opens the detail screen with the same four extras the list's click listeners send.
     */
    public void openAdDetail(UserProfile profile, int section) {
        try {
            Intent intent = new Intent(activity, Ad_detail_activity.class);
            intent.putExtra("adId", profile.getNickname());

            intent.putExtra("clnteLngtud", profile.getRate());
            intent.putExtra("clnteLttud", profile.getAmount());
            intent.putExtra("prsnaTlfnoCllar", profile.getPostalCode());
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Opens PagoDetalleFragment for a client person, with "-1" passed for the credit request and
     * account ids, and replaces this fragment on the back stack.
     */
    public void openPaymentDetail(String customerPersonId) {
        Fragment fragment = new PagoDetalleFragment();
        Bundle extras = new Bundle();
        extras.putString(Keys.creditRequestIdKey, "-1");
        extras.putString(Keys.accountIdKey, "-1");
        extras.putString(Keys.customerPersonIdKey, customerPersonId);
        fragment.setArguments(extras);
        replaceFragment(fragment, "FragmentPagoDetalle");


    }

    /**
     * Hides a client for today. Any earlier record for this person and company is deleted, then a
     * new one dated today is inserted, so exactly one remains. appendClients checks getOmitidosMap
     * for today's date, so the client stays out of unsearched lists until the date changes.
     * nickname holds clntePrsnaId; a non-numeric value throws at parseInt, and the client is
     * neither stored nor removed.
     */
    public void hideClient(UserProfile profile, int position) {
        try {


            clienteRepository.deleteOmitido(profile.getNickname(), session.getCompanySlug());
            ClienteOmitido omitido = new ClienteOmitido();
            omitido.setFecha(Utilities.formatDate(new Date(), "dd-MM-YYYY"));
            omitido.setNombre(profile.getAddress());
            omitido.setClientePersonaId(Integer.parseInt(profile.getNickname()));
            omitido.setClienteId(Integer.parseInt(profile.getNickname()));
            omitido.setEmpresaSlug(session.getCompanySlug());

            clienteRepository.insertOmitido(omitido);
            removeClientAt(position);

            Toast.makeText(activity, activity.getString(R.string.cliente_ocultado), Toast.LENGTH_LONG).show();

        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }

    }

    /**
     * Turns the JSON client array into list rows, starting at offset and stopping once pageSize
     * rows have been accepted in this call. currentPage counts accepted rows across calls.
     * Example: 100 clients, pageSize 20, all accepted; the first call reads indices 0 to 19,
     * leaving offset 20 and currentPage 20. The next scroll call keeps offset at 20, because
     * currentPage is not 0, and reads 20 to 39.
     */
    void appendClients(JSONArray response) {

        try {

            totalCount = response.length();
            // currentPage 0 marks a fresh list, so reading restarts at the start of the array.
            if (currentPage == 0) offset = 0;

            int localItems = 0;

            if (response.length() > 0) {

                for (int i = offset; i < totalCount; i++) {
                    // offset advances before the row is processed. A row that is filtered out, or
                    // one that throws and aborts the loop, is not read again on the next call.
                    offset = i + 1;
                    UserProfile profile = new UserProfile();

                    JSONObject cliente = response.getJSONObject(i);


                    profile.setStreet(cliente.isNull("css") ? null : cliente.getString("css"));
                    profile.setNickname(cliente.getString("clntePrsnaId"));
                    // Name plus surname; a null surname leaves a trailing blank instead of text.
                    profile.setAddress(cliente.getString("prsnaNmbre") + " " + (cliente.isNull("prsnaAplldo") ? " " : Utilities.trimToEmpty(cliente.getString("prsnaAplldo"))));
                    profile.setClientTypeCompanyId(cliente.getString("tipoClnteEmprsaEmprsaId"));
                    profile.setClientTypeCompanyId(cliente.getString("tipoClnteEmprsaEmprsaId"));
                    profile.setCardId(cliente.getString("tpoNmbre") + " > " + (cliente.isNull("prsnaDprtmntoNombre") ? "" : cliente.getString("prsnaDprtmntoNombre")) + " > " + (cliente.isNull("prsnaCdadNombre") ? "" : cliente.getString("prsnaCdadNombre")));
                    // Money fields arrive as strings and go through Double.parseDouble. A null or
                    // non-numeric value throws, and the rest of this call's rows are skipped by
                    // the outer catch.
                    profile.setLateFee(Utilities.formatMoney(Double.parseDouble(cliente.getString("proximaCuota"))));
                    profile.setTag(Utilities.formatMoney(Double.parseDouble(cliente.getString("saldo"))));
                    profile.setFirstName(cliente.getString("prsnaCmpo3"));
                    profile.setEmail(cliente.getString("prsnaDrccion"));
                    profile.setPriority(0);
                    profile.setUrl(cliente.getString("vencidas"));
                    profile.setDeviceName(cliente.getString("clnteFchaPrxmoPgoCss"));
                    profile.setReservedE(cliente.getString("clnteFchaPrxmoPgoCssLtras"));
                    profile.setReservedF(cliente.isNull("clnteFchaPrxmoPgoTxto") ? "" : cliente.getString("clnteFchaPrxmoPgoTxto"));

                    String mobile = Utilities.formatMoney(Double.parseDouble(cliente.getString("capitalRestante")));
                    String location = Utilities.formatMoney(Double.parseDouble(cliente.getString("capitalInetereses")));
                    String observations = Utilities.formatMoney(Double.parseDouble(cliente.getString("capitalPagado")));
                    String lastName = Utilities.formatMoney(Double.parseDouble(cliente.getString("multa")));
                    String mail = Utilities.formatMoney(Double.parseDouble(cliente.getString("mora")));

                    // mora fills both reference and mail, and multa goes into lastName.
                    profile.setReference(mail);
                    profile.setObservations(observations);
                    profile.setMail(mail);
                    profile.setLastName(lastName);
                    profile.setLocation(location);
                    profile.setMobile(mobile);
                    // name holds the combined discounts. For example, a descuentoInteres of 1500
                    // and a descuentoMora of 500 are formatted as 2000.
                    profile.setName(Utilities.formatMoney(cliente.getDouble("descuentoInteres") + cliente.getDouble("descuentoMora")));
                    profile.setAmount(cliente.isNull("clnteLttud") ? 0d : cliente.getDouble("clnteLttud"));
                    profile.setRate(cliente.isNull("clnteLngtud") ? 0d : cliente.getDouble("clnteLngtud"));
                    profile.setPostalCode(cliente.isNull("prsnaTlfnoCllar") ? "" : cliente.getString("prsnaTlfnoCllar"));

                    // The active flag comes from Keys.flagsById, keyed by the integer
                    // clntePrsnaId.
                    profile.setActive(Keys.flagsById.get(cliente.getInt("clntePrsnaId")) != null);


                    // In search mode each row is also passed to ResponseParser.parseClienteObject,
                    // and its errors are ignored.
                    if (!Utilities.isNullOrBlank(searchText)) {
                        try {
                            new ResponseParser(activity, null).parseClienteObject(cliente.toString());
                        } catch (Exception e) {
                        }
                    }

                    // Without a search, a selected route shows only its own clients not hidden today.
                    if (!session.getRouteCode().equals(Keys.noneValue) && Utilities.isNullOrBlank(searchText)) {

                        // A row is accepted only if it is not hidden today for this company and
                        // its rtaId equals the selected route code, compared as strings. The
                        // hidden-client map is fetched again for each row.
                        if (clienteRepository.getOmitidosMap(Utilities.formatDate(new Date(), "dd-MM-YYYY"), session.getCompanySlug()).get(Integer.parseInt(profile.getNickname())) == null
                                && cliente.getString("rtaId").equals(session.getRouteCode())) {
                            addClientOnce(profile.getNickname(), profile);
                            currentPage++;
                            localItems++;
                        }

                    } else if (!Utilities.isNullOrBlank(searchText)) {
                        // Search results ignore both the route filter and the hidden list.
                        addClientOnce(profile.getNickname(), profile);
                        currentPage++;
                        localItems++;
                    } else if (clienteRepository.getOmitidosMap(Utilities.formatDate(new Date(), "dd-MM-YYYY"), session.getCompanySlug()).get(Integer.parseInt(profile.getNickname())) == null) {
                        // With route Keys.noneValue and no search, every client not hidden today
                        // is accepted.
                        addClientOnce(profile.getNickname(), profile);
                        currentPage++;
                        localItems++;
                    }

                    // Only rows accepted in this call count toward the page, so a route with few
                    // matches can scan far into the array before stopping.
                    if (localItems >= pageSize) {
                        break;
                    }


                }

            }

            // Attached again because callers may have replaced adsAdapter since the last load.
            adsList.setAdapter(adsAdapter);


            adsAdapter.setListener(new ItemClickListener() {
                @Override
                public void onItemClick(UserProfile item) {

                    Intent intent = new Intent(activity, Ad_detail_activity.class);
                    intent.putExtra("adId", item.getNickname());
                    intent.putExtra("clnteLngtud", item.getRate());
                    intent.putExtra("clnteLttud", item.getAmount());
                    intent.putExtra("prsnaTlfnoCllar", item.getPostalCode());
                    activity.startActivity(intent);


                }
            });
        } catch (Exception exx) {
            exx.printStackTrace();
        }

    }

    /**
     * Swaps the container's fragment and adds the change to the back stack, then clears the list
     * and the paging counters. offset is left as it is, but currentPage 0 makes the next
     * appendClients call restart at index 0.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameContainer, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();

        clients.clear();
        adsAdapter = new SubCategoryAdapter(activity, clients, this);
        pageSize = 20;
        currentPage = 0;
        totalCount = 0;
        seenIds = new HashMap<>();

    }


    /**
     * Required by ProgressListener; this fragment takes no action on it.
     */
    @Override
    public void onCallAction(int currentPage) {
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
     * Updates only the in-memory flag. The checkbox listener set in onCreateView also persists it
     * and searches again.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.checkbox_todos:
                showAllFlag = checked ? "true" : "false";
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the screen and all of its wiring, resets the paging state, and then either loads
        // the cache or runs a search. The DAOs and the repository are created here, so the other
        // methods depend on onCreateView having run.
        View rootView = inflater.inflate(
                R.layout.fragment_cat_subcatlist, container, false);
        activity.setTitle(activity.getString(R.string.app_name));


        sorterDao = new OrdenadorClienteDao(activity);
        routeDao = new RutaDao(activity);
        clienteRepository = new ClienteRepository(activity);

        scrollView = rootView.findViewById(R.id.scrollView);
        progressBar = rootView.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);

        self = this;

        // Read the fragment arguments; only the search text is kept
        Bundle extras = getArguments();
        // Only "title" is kept, and it becomes the initial searchText; the other extras are read
        // and discarded.
        if (extras != null) {
            extras.getString("id", "");
            searchText = extras.getString("title", "");
            extras.getBoolean("favorito");
            extras.getString("ad_country", "");
        }


        // Each cast is tried separately. For a host of the other type the ClassCastException is
        // swallowed, so whichever host is present shows its action bar.
        try {
            ((HomeActivity) requireActivity()).getSupportActionBar().show();
        } catch (Exception ex) {
        }


        try {
            ((BaseActivity) requireActivity()).getSupportActionBar().show();
        } catch (Exception ex) {
        }

        session = new SessionManager(activity);
        routes = routeDao.findAll();
        // Ensures a route code exists before the route dialog or appendClients reads it.
        selectInitialRoute(session.getRouteCode());


        LinearLayout filterLayout = rootView.findViewById(R.id.filter_layout);


        sortSpinner = rootView.findViewById(R.id.spinner);


        adsList = rootView.findViewById(R.id.recycler_view);
        adsList.setHasFixedSize(true);

        // With nested scrolling off, scrolling is handled by scrollView, which carries the paging
        // listener.
        adsList.setNestedScrollingEnabled(false);


        // use a linear layout manager
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(activity);
        horizontalLayoutManagaer.setOrientation(RecyclerView.VERTICAL);
        adsList.setLayoutManager(horizontalLayoutManagaer);


        Log.i(tag, "codigoRuta: " + session.getRouteCode());

        // An unauthenticated service is used when the session is local; otherwise the service
        // authenticates with the session's user and password.
        apiService = session.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(), activity);

        loading = true;


        scrollView.setOnScrollChangeListener(new ScrollListener() {
            @Override
            public void onBottomReached() {

                loading = true;
                loading = false;
                Log.i(tag, "Scroll DOWN");
                Log.i(tag, "currentPage: " + currentPage + " nextPage: " + pageSize + " totalPage: " + totalCount + " mod: "
                        + currentPage % pageSize);

                // The page size grows by 10 once the accepted rows reach twice the current size,
                // up to 90. Example: at pageSize 20, 40 loaded rows raise it to 30; 60 rows raise
                // it to 40; after 80 it becomes 90 and stays there.
                if (currentPage >= (2 * pageSize) && pageSize <= 80) {
                    pageSize = pageSize + 10;
                }

                // The bar is shown only for the full unsearched list across all routes, and only
                // while more than one page remains. Example: totalCount 300, currentPage 40,
                // pageSize 30 gives 260 > 30, so it shows.
                if ((searchText == null || searchText.trim().isEmpty()) && session.getRouteCode().equals(Keys.noneValue) == true && totalCount - currentPage > pageSize) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // The next slice comes from the cached JSON, not the network; loadCachedClients
                // hides the bar again.
                loadCachedClients();

                scrollView.setEnabled(true);


            }
        });


        permissionHelper = new Listeners(activity, this);


        // Each supported host type gets the same listener: store the query, run searchClients,
        // which resets paging, and scroll back to the top.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setSearchListener(new HomeActivity.SearchListener() {
                @Override
                public void onSearch(String query) {
                    searchText = query;
                    searchClients();
                    scrollView.scrollTo(0, 0);
                }
            });
        } else if (activity instanceof Ad_detail_activity) {
            ((Ad_detail_activity) activity).setHomeCallback(new HomeActivity.SearchListener() {
                @Override
                public void onSearch(String query) {
                    searchText = query;
                    searchClients();
                    scrollView.scrollTo(0, 0);
                }
            });
        } else if (activity instanceof ClienteOfflineActivity) {
            ((ClienteOfflineActivity) activity).setSearchController(new HomeActivity.SearchListener() {
                @Override
                public void onSearch(String query) {
                    searchText = query;
                    searchClients();
                    scrollView.scrollTo(0, 0);
                }
            });
        }


        showAllCheckBox = rootView.findViewById(R.id.checkbox_todos);
        showAllFlag = session.getString(Keys.showAllKey);
        orderId = session.getString(Keys.sorterKey);
        session.resetSettings();

        // Keys.showAllKey is read again after resetSettings(). A blank value checks the box;
        // otherwise the flag captured before the reset decides.
        if (Utilities.isNullOrBlank(session.getString(Keys.showAllKey))) {
            showAllCheckBox.setChecked(true);
        } else {
            showAllCheckBox.setChecked(Boolean.parseBoolean(showAllFlag));
        }

        // A click persists the flag for later requests and runs a new search.
        showAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAllFlag = showAllCheckBox.isChecked() ? "true" : "false";

                session.putString(Keys.showAllKey, showAllFlag);
                searchClients();

            }
        });


        // The dialog is created once and reused. Each time the button is pressed, the spinner and
        // the buttons are bound again with the current route.
        routeDialog = new Dialog(activity, R.style.customDialog);
        routeDialog.setCanceledOnTouchOutside(true);
        routeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        routeDialog.setContentView(R.layout.dialog_mostrar_ruta);
        routeButton = rootView.findViewById(R.id.btnMostrarRuta);
        routeButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getSecondaryColor()), Color.parseColor(session.getPrimaryColor())));
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    routeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));


                    Button btnCancel = routeDialog.findViewById(R.id.cancel_button);
                    routeSpinner = routeDialog.findViewById(R.id.spinnerRuta);
                    setupRouteSpinner(session.getRouteCode());
                    btnCancel.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    btnCancel.setText(activity.getString(R.string.cancelar));
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            routeDialog.dismiss();
                        }
                    });


                    Button button = routeDialog.findViewById(R.id.send_button);
                    button.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    button.setText(activity.getString(R.string.guardar));
                    // Saving persists the chosen route, resets all paging state and reloads from
                    // the cache; appendClients then keeps only clients of that route.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            session.setRouteCode(selectedRouteId);

                            currentPage = 0;
                            pageSize = 20;
                            totalCount = 0;
                            offset = 0;
                            seenIds = new HashMap<>();
                            clients.clear();
                            adsAdapter = new SubCategoryAdapter(activity, clients, self);
                            loadCachedClients();
                            routeDialog.dismiss();


                        }
                    });


                    Button btnEliminar = routeDialog.findViewById(R.id.eliminar);
                    btnEliminar.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));
                    btnEliminar.setText(activity.getString(R.string.mostrar_todos));
                    // Clears the search and sets the route to Keys.noneValue. The reload then
                    // accepts every client not hidden today.
                    btnEliminar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchText = "";
                            session.setRouteCode(Keys.noneValue);
                            routeDialog.dismiss();

                            currentPage = 0;
                            pageSize = 20;
                            totalCount = 0;
                            offset = 0;
                            seenIds = new HashMap<>();
                            clients.clear();
                            adsAdapter = new SubCategoryAdapter(activity, clients, self);
                            loadCachedClients();


                        }
                    });

                    routeDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        // Resets the paging state before the first load.
        pageSize = 20;
        currentPage = 0;
        seenIds = new HashMap<>();
        totalCount = 0;
        adsAdapter = new SubCategoryAdapter(activity, clients, this);


        // Runs before the load so orderId is set: searchClients encodes it as "ordenar" and cannot
        // encode a null.
        setupSortSpinner();
        // a list opened with a search text (the toolbar's or the voice search from another screen) searches
        if (Utilities.isNullOrBlank(searchText)) loadCachedClients(); else searchClients();


        // Keys.lastDate is reset to now when it is null or more than 3 minutes old; between those
        // cases only a log line is written. A difference of exactly 3.0 minutes matches neither
        // branch.
        if (Keys.lastDate != null && Utilities.minutesBetween(new Date(System.currentTimeMillis()), Keys.lastDate) > 3.0f) {
            Keys.lastDate = new Date(System.currentTimeMillis());

            Log.i(tag, "SI PROCESA  EL GUARDAR CLIENTES_____");

        } else if (Keys.lastDate != null && Utilities.minutesBetween(new Date(System.currentTimeMillis()), Keys.lastDate) < 3.0f) {
            Log.i(tag, "..NO PROCESA  EL GUARDAR CLIENTES_____");

        } else if (Keys.lastDate == null) {
            Keys.lastDate = new Date(System.currentTimeMillis());

            Log.i(tag, ".NULL GUARDAR CLIENTES_____");

        }

        // The floating button lives in the host activity's layout, not in this fragment's view; it
        // is tinted with the primary color and made visible.
        FloatingActionButton actionFAB = activity.findViewById(R.id.fab);
        actionFAB.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        actionFAB.setVisibility(View.VISIBLE);


        final SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_1);
        if (swipeRefresh != null) {

            // Pull-to-refresh clears the spinner at once and runs a full search. currentPage 0
            // makes appendClients restart at the top of the new array.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    swipeRefresh.setRefreshing(false);
                    Log.i(tag, "INGRESA A REFRESCAR");

                    pageSize = 20;
                    currentPage = 0;
                    totalCount = 0;
                    seenIds = new HashMap<>();

                    searchClients();

                }
            });
        }


        try {


            // Once per day, judged against the stamp syncClients writes on success, the token is
            // registered and both syncs run. If syncClients fails, the stamp stays old and the
            // next onCreateView tries again.
            if (!session.getString(Keys.offlineClientsKey).equals(Utilities.formatDate(new Date(), "YYYYMMDD"))) {

                registerFcmToken();

                syncClients();
                syncInBackground();
            }


            // Keys.initialized acts as a one-time trigger: it is cleared here and starts one
            // background sync.
            if (Keys.initialized) {
                Log.i(tag, "Constante.OCURRE_EVENTO");
                Keys.initialized = false;
                syncInBackground();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // No menu items are handled here; every selection goes to the superclass.
        switch (menuItem.getItemId()) {
            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Recreates the session and notifies a HomeActivity host before calling super.onResume(); an
     * IllegalStateException from any of these is only printed.
     */
    @Override
    public void onResume() {
        try {
            Log.i(tag, "RESUME SEARCH");
            session = new SessionManager(activity);
            notifyHome();
            super.onResume();


        } catch (IllegalStateException e) {

            e.printStackTrace();
        }
    }


}
