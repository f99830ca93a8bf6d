/*
 * Shows a searchable client list: once attached, the fragment keeps its host activity, builds its
 * views and a RemoteApi service in onCreateView, then immediately searches with the title passed
 * in its arguments. The search call runs asynchronously; its response is parsed into UserProfile
 * items placed in a fresh adapter, and tapping one opens the detail activity with the client id.
 * updateFilterVisibility ties the filter bar and empty-state view to the adapter and is rerun on
 * each response and on every start, resume, pause and stop. Reaching the bottom of the scroll view
 * only toggles the loading flag and the spinner.
 */
package com.velvavio.movil.clientes.lista;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.api.RemoteApi;

import android.content.Intent;
import android.widget.Toast;

import com.velvavio.movil.ui.subcategoria.SubCategoryAdapter;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.model.UserProfile;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment {

    RecyclerView recyclerView;
    NestedScrollView scrollView;
    ProgressBar progressBar;
    /**
     * Set by attachActivity; onCreateView and the callbacks use it for views, settings and toasts,
     * so it must be set before onCreateView runs.
     */
    private Activity activity;
    SessionManager settings;

    // flag to check data loading
    boolean loadingMore = false;
    /**
     * Starts false, and onBottomReached shows the spinner only when this is true and no load is
     * already marked in progress.
     */
    boolean canLoadMore = false;

    //filter items :
    LinearLayout filterLayout;


    private String tag = this.getClass().getSimpleName();
    /**
     * The page counters are only written to the log in the scroll listener.
     */
    int pageIndex = 1;

    int pageCount = 0;
    RemoteApi service;
    /**
     * Set from the "requestFrom" argument; the value "Home" (after trimming) hides the spinner.
     */
    String requestSource = "";
    Spinner filterSpinner;
    RelativeLayout emptyStateLayout;

    /**
     * Search text, taken from the "ad_title" argument and empty when the fragment has no
     * arguments.
     */
    String adTitle = "";

    /** Lists the clients whose name or identification matches the text (lista_clientes). */
    private void search(String text) throws UnsupportedEncodingException {
        // All values but the show-all flag are URL-encoded as UTF-8 here, so "Ana María" is sent
        // as "Ana+Mar%C3%ADa"; the show-all value is only trimmed to empty.
        Map<String, String> params = new HashMap<>();
        params.put(Keys.userUserKey, URLEncoder.encode(settings.getUser(), "UTF-8"));
        params.put(Keys.userPasswordKey, URLEncoder.encode(settings.getPassword(), "UTF-8"));
        params.put(Keys.companySlugKey, URLEncoder.encode(settings.getCompanySlug(), "UTF-8"));
        params.put(Keys.showAllKey, Utilities.trimToEmpty(settings.getString(Keys.showAllKey)));
        params.put("texto", URLEncoder.encode(text, "UTF-8"));
        params.put("ordenar", URLEncoder.encode(settings.getString(Keys.sorterKey), "UTF-8"));
        // The spinner stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        service.lista_clientes(QueryBuilder.build(params), ServiceFactory.buildHeaders(activity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                // A new adapter per response replaces the previous list instead of adding to it.
                SubCategoryAdapter adapter = new SubCategoryAdapter(activity, new ArrayList<UserProfile>(), null);
                try {
                    // A missing body, bad JSON or a missing field throws into the catch below,
                    // which shows a toast but still installs the adapter holding the clients
                    // parsed before the failure.
                    JSONArray clientes = new JSONObject(response.body().string()).getJSONArray("clientes");
                    for (int i = 0; i < clientes.length(); i++) {
                        JSONObject cliente = clientes.getJSONObject(i);
                        UserProfile profile = new UserProfile();
                        profile.setNickname(cliente.getString("clntePrsnaId"));
                        // The surname is optional: name "Ana" with a null surname gives "Ana "
                        // with a trailing space.
                        profile.setAddress(cliente.getString("prsnaNmbre") + " " + (cliente.isNull("prsnaAplldo") ? "" : cliente.getString("prsnaAplldo")));
                        profile.setCardId(cliente.getString("tpoNmbre"));
                        profile.setEmail(cliente.getString("prsnaDrccion"));
                        profile.setTag(Utilities.formatMoney(cliente.getDouble("saldo")));
                        profile.setUrl(cliente.getString("vencidas"));
                        adapter.addItem(profile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
                }
                // The item's nickname, set above from clntePrsnaId, is passed as the "adId" extra.
                adapter.setListener(item -> startActivity(new Intent(activity, Ad_detail_activity.class).putExtra("adId", item.getNickname())));
                recyclerView.setAdapter(adapter);
                // Runs after setAdapter so the filter and empty-state views reflect the new item
                // count.
                updateFilterVisibility();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
            }
        });
    }

    public SearchFragment() {
        Calendar.getInstance();
    }

    void updateFilterVisibility() {
        try {
            // An item count is never negative, so this branch is taken whenever an adapter exists;
            // before the first response the adapter is null and the filter stays hidden.
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() >= 0) {
                filterLayout.setVisibility(View.VISIBLE);
                if (recyclerView.getAdapter().getItemCount() == 0) {
                    // Zero clients shows the empty-state layout alongside the filter.
                    emptyStateLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyStateLayout.setVisibility(View.GONE);
                }
            } else {
                filterLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception here, such as a view that was not found, is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateFilterVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFilterVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();

        updateFilterVisibility();
    }

    @Override
    public void onStop() {
        super.onStop();

        updateFilterVisibility();
    }

    /**
     * Shared by both onAttach overloads; a non-Activity context leaves activity unchanged.
     */
    private void attachActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        try {
            // Looked up in the host activity, not in this fragment's view; any exception in this
            // block skips the rest of the setup, including the service and the first search, and
            // the bare view is still returned.
            scrollView = activity.findViewById(R.id.scrollView);
            progressBar = view.findViewById(R.id.progressBar2);
            progressBar.setVisibility(View.GONE);
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                adTitle = bundle.getString("ad_title", "");
                requestSource = bundle.getString("requestFrom", "");
            }
            settings = new SessionManager(activity);

            LinearLayout linearhide = view.findViewById(R.id.linearhide);
            filterLayout = view.findViewById(R.id.filter_layout);
            TextView textViewFilter = view.findViewById(R.id.textViewFilter);

            //Spinner
            filterSpinner = view.findViewById(R.id.spinner);

            emptyStateLayout = view.findViewById(R.id.rel1);
            //Custom Search and Reset
            LinearLayout customOptionLayout = view.findViewById(R.id.customOptionLL);
            TextView txtNAResult = view.findViewById(R.id.textView6);

            recyclerView = view.findViewById(R.id.recycler_view);
            // Nested scrolling is off so the outer NestedScrollView does the scrolling, and its
            // listener detects the bottom.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            scrollView.setOnScrollChangeListener(new ScrollListener() {
                @Override
                public void onBottomReached() {

                    // With no more pages allowed, reaching the bottom just hides the spinner.
                    if (!canLoadMore) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (!loadingMore) {
                            // The flag keeps repeated bottom events from showing the spinner again
                            // while it is set.
                            loadingMore = true;
                            progressBar.setVisibility(View.VISIBLE);
                            Log.d("heeeeeeelo", pageIndex + "==" + pageCount);
                        }
                    }

                }


            });

            JSONObject jsonRequest = new JSONObject();

            // Local sessions get a plain service; otherwise the service is built with the stored
            // user and password.
            if (settings.isLocal()) {
                service = ServiceFactory.createService(RemoteApi.class);
            } else {
                service = ServiceFactory.createAuthenticatedService(
                        RemoteApi.class,
                        settings.getUser(),
                        settings.getPassword(),
                        activity);
            }

            // ACTION : EL Spinner se oculta.
            if (requestSource.trim().equals("Home")) {
                filterSpinner.setVisibility(View.GONE);
            }
            // Runs only after service and settings are set, since search reads both.
            search(adTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
