/*
 * Shows the signed-in user's clients in a draggable list and sends that list back to the server as
 * a route. onCreateView sets up the screen, turns off the host's swipe refresh, clears two stored
 * session entries and calls loadClients, which posts the session credentials with paging and sort
 * parameters to the client-list endpoint. A successful reply goes to parseClients, which fills
 * both the UserProfile list and the clientNames strings and then attaches the drag adapter built
 * over clientNames. The floating button calls saveRoute, which sends clientNames joined into one
 * string to the position endpoint. Both requests use the activity captured on attach and the
 * session and apiService set in onCreateView, so the view must be created before either runs.
 */
package com.velvavio.movil.vista.enrrutar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lunger.draglistview.DragListView;
import com.velvavio.movil.R;
import com.velvavio.movil.ui.subcategoria.SubCategoryAdapter;
import com.velvavio.movil.ordenador.OrdenadorClienteDao;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.ItemClickListener;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.UserProfile;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class ClientRouteFragment extends Fragment implements Listeners.ProgressListener {
    /**
     * Log tag for this fragment, taken from the runtime simple class name.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Host activity stored by captureActivity; onCreateView and every callback dereference it, so
     * an attach to an Activity must come before the view is created.
     */
    private Activity activity;
    private DragListView dragListView;
    /**
     * One "cardId;id;type" string per parsed client, null until parseClients first runs; the drag
     * adapter and saveRoute both read it.
     */
    private ArrayList<String> clientNames;
    SessionManager session;
    TextView clientsTitle;
    RemoteApi apiService;
    ProgressBar progressBar;
    /**
     * Profiles from the latest load; parseClients clears and refills this same list in place.
     */
    ArrayList<UserProfile> clients = new ArrayList<UserProfile>();
    SubCategoryAdapter clientAdapter;
    /**
     * Sent as the "pagina" parameter of the client-list request; nothing in this fragment changes
     * it.
     */
    int page = 10;

    /**
     * Both onAttach overloads route here; a Context that is not an Activity leaves the activity
     * field as it was, null on a first attach.
     */
    private void captureActivity(Context activity) {
        Log.i(tag, "-onAttach------------> ");
        if (activity instanceof Activity) this.activity = (Activity) activity;
    }


    /**
     * Each overload stores the host through captureActivity, so if both run the field is only
     * assigned the same host again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        captureActivity(activity);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        captureActivity(activity);
    }

    /**
     * Order matters: session and apiService must exist before loadClients is called, and bindViews
     * must run first so the reply can reach setupDragList with dragListView set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_enrrutar, container, false);
        // activity comes from onAttach; a null here throws before any view is returned.
        activity.setTitle(activity.getString(R.string.enrrutar));
        OrdenadorClienteDao iDao= new OrdenadorClienteDao(activity);

        NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);
        progressBar = rootView.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);
        session = new SessionManager(activity);
        LinearLayout linearLayout = rootView.findViewById(R.id.linearLayout);
        LinearLayout filter = rootView.findViewById(R.id.filter_layout);
        TextView textViewFilter = rootView.findViewById(R.id.textViewFilter);
        RelativeLayout relativeLayout = rootView.findViewById(R.id.rel1);
        LinearLayout customOptionLayout = rootView.findViewById(R.id.customOptionLL);
        clientsTitle = rootView.findViewById(R.id.textView6);
        clientsTitle.setText(activity.getString(R.string.mis_clientes));

        clientsTitle.setVisibility(View.GONE);
        apiService = ServiceFactory.createService(RemoteApi.class);
        // The refresh layout belongs to the host activity and may be absent, hence the null check;
        // pull-to-refresh stays off while this screen shows.
        SwipeRefreshLayout swipeRefreshLayout = getActivity().findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
        // The fab is also looked up in the host activity but used without a null check, and
        // Color.parseColor throws IllegalArgumentException if the stored primary color is not a
        // valid color string.
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRoute();
            }
        });
        // Removes the stored show-all and sorter entries before loading; the request in
        // loadClients sends its own show-all flag and sort order.
        session.remove(Keys.showAllKey);
        session.remove(Keys.sorterKey);
        bindViews(rootView);
        loadClients();

        return rootView;
    }

    /**
     * Every value is URL-encoded before QueryBuilder joins them into params. Any exception thrown
     * while building the request, including a null clientNames when no load has run, is caught at
     * the end and only printed, so no request is sent and no message is shown.
     */
    private void saveRoute() {
        try {
            if (!SessionManager.isNetworkAvailable(activity, "")) {
                Toast.makeText(activity, activity.getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
                return;
            }
            if (session.getUser().equals("USUARIO")) {
                activity.finish();
            }
            Map<String, String> headersList = new HashMap<>();

            headersList.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            headersList.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            headersList.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            // ArrayList.toString joins entries as "[a, b]", e.g. two clients give "[T > R >
            // C;12;3, T > R > D;15;3]" before encoding; parseClients strips commas from each
            // entry's cardId part.
            headersList.put("clientes", URLEncoder.encode(clientNames.toString(), "UTF-8"));
            String params = QueryBuilder.build(headersList);
            // Every callback path below hides this progress again.
            com.velvavio.movil.utilidad.SessionManager.showProgress(activity);
            Call<ResponseBody> call = apiService.actualizar_posicion_v2(params, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Timeout, socket-timeout and null-pointer failures get a toast; any other
                    // throwable only hides the progress and is logged, with no message to the
                    // user.
                    if (t instanceof TimeoutException) {
                        Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_LONG).show();
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    }
                    if ((t instanceof SocketTimeoutException) || (t instanceof NullPointerException)) {
                        Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_LONG).show();
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    }

                    // These three types return after logging; a NullPointerException has already
                    // had its toast in the branch above.
                    if ((t instanceof NullPointerException) || (t instanceof UnknownError) || (t instanceof NumberFormatException)) {
                        Log.d("info MenuSearch ", "NullPointert Exception" + t.getLocalizedMessage());
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                        return;
                    }
                    com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    Log.d("info MenuSearch err", String.valueOf(t));
                    Log.d("info MenuSearch err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));

                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        // A non-successful HTTP status shows nothing and only hides the progress.
                        if (response.isSuccessful()) {
                            String json = response.body().string();
                            JSONObject responseObject = new JSONObject(json);
                            Toast toast;
                            // When the flag check is false, getString("mensaje") throws
                            // JSONException if the key is missing, which lands in the catch below
                            // with the generic error toast.
                            if (ResponseParser.parseFlagTwo(json)) {
                                toast = Toast.makeText(activity, responseObject.isNull("mensaje") ? activity.getString(R.string.error_procesando_registro) + " +570000000000 " : responseObject.getString("mensaje") + " +570000000000", Toast.LENGTH_LONG);
                            } else {
                                toast = Toast.makeText(activity, responseObject.getString("mensaje"), Toast.LENGTH_LONG);
                            }
                            toast.show();
                        }
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    } catch (JSONException e) {
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.error_procesando_registro) + " +570000000000 ", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(activity, activity.getString(R.string.error_procesando_registro) + " +570000000000 ", Toast.LENGTH_LONG).show();
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    // hideProgress runs once more after the try whatever the outcome, even when a
                    // catch has already called it.
                    com.velvavio.movil.utilidad.SessionManager.hideProgress();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the full client list: show-all "true", empty search text, page 10, ordered by
     * clntePosicion ascending. A session user of "USUARIO" finishes the host activity and returns
     * before any request is built.
     */
    private void loadClients() {
        try {
            if (!SessionManager.isNetworkAvailable(activity, "")) {
                Toast.makeText(activity, activity.getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
                return;
            }
            if (session.getUser().equals("USUARIO")) {
                activity.finish();
                return;
            }
            Map<String, String> headersList = new HashMap<>();

            headersList.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            headersList.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            headersList.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            headersList.put(Keys.showAllKey, "true");
            headersList.put("texto", URLEncoder.encode("", "UTF-8"));
            headersList.put("pagina", URLEncoder.encode(String.valueOf(page), "UTF-8"));
            // The sort clause is sent as literal text, and its leading space is encoded along with
            // it.
            headersList.put("ordenar", URLEncoder.encode(" v.clntePosicion asc", "UTF-8"));

            String params = QueryBuilder.build(headersList);
            com.velvavio.movil.utilidad.SessionManager.showProgress(activity);
            Call<ResponseBody> call = apiService.lista_clientes(params, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A NullPointerException matches both this branch and the next, so it gets a
                    // toast and then returns there. Throwables not listed here get the same toast
                    // and are logged.
                    if (t instanceof TimeoutException) {
                        Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_LONG).show();
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    }
                    if ((t instanceof SocketTimeoutException) || (t instanceof NullPointerException)) {
                        Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_LONG).show();
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    }

                    if ((t instanceof NullPointerException) || (t instanceof UnknownError) || (t instanceof NumberFormatException)) {
                        Log.d("info MenuSearch ", "NullPointert Exception" + t.getLocalizedMessage());
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                        return;
                    }
                    // Timeout and socket-timeout failures already got a toast above, so they are
                    // skipped here; an IOException, for example, reaches this line and gets its
                    // only toast.
                    if (!(t instanceof TimeoutException) && !(t instanceof SocketTimeoutException)) {
                        Toast.makeText(activity, session.getString("internetMessage"), Toast.LENGTH_LONG).show();
                    }
                    com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    Log.d("info MenuSearch err", String.valueOf(t));
                    Log.d("info MenuSearch err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));

                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        if (response.isSuccessful()) {
                            String json = response.body().string();
                            JSONObject responseObject = new JSONObject(json);
                            // If the flag check is false, the "clientes" array is parsed; a
                            // missing key throws JSONException into the catch below.
                            if (ResponseParser.parseFlagTwo(json)) {
                                Toast toast = Toast.makeText(activity, responseObject.isNull("mensaje") ? activity.getString(R.string.error_procesando_registro) + " +570000000000 " : responseObject.getString("mensaje") + " +570000000000", Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                parseClients(responseObject.getJSONArray("clientes"));
                                // The adapter wraps the same clients list that parseClients has
                                // just filled; a click opens the detail screen for that client.
                                clientAdapter = new SubCategoryAdapter(activity, clients, null);
                                clientAdapter.setListener(new ItemClickListener() {
                                    @Override
                                    public void onItemClick(UserProfile selectedUser) {
                                        // The extras read UserProfile fields as parseClients
                                        // filled them: nickname holds clntePrsnaId, rate holds
                                        // clnteLngtud, amount holds clnteLttud and postal code
                                        // holds prsnaTlfnoCllar, so each extra carries the JSON
                                        // value of the same name.
                                        Intent mIntents = new Intent(activity, Ad_detail_activity.class);
                                        mIntents.putExtra("adId", selectedUser.getNickname());
                                        mIntents.putExtra("clnteLngtud", selectedUser.getRate());
                                        mIntents.putExtra("clnteLttud", selectedUser.getAmount());
                                        mIntents.putExtra("prsnaTlfnoCllar", selectedUser.getPostalCode());

                                        activity.startActivity(mIntents);
                                    }
                                });
                            }
                        }
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                    } catch (JSONException e) {
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.error_procesando_registro) + " +570000000000 ", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(activity, activity.getString(R.string.error_procesando_registro) + " +570000000000 ", Toast.LENGTH_LONG).show();
                        com.velvavio.movil.utilidad.SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    com.velvavio.movil.utilidad.SessionManager.hideProgress();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the drag list is kept as a field; it must be bound before setupDragList runs.
     */
    private void bindViews(View rootView) {
        dragListView = rootView.findViewById(R.id.lv);
    }

    /**
     * Builds a new drag adapter over the current clientNames after each parse that is not empty.
     * Rows are dragged by their iv_move view and drawn in float_color at alpha 0.65 while moving.
     * The drag-finish callback does nothing, so reordering sends no request until the fab calls
     * saveRoute.
     */
    private void setupDragList() {
        dragListView.setDragListAdapter(new ClientListAdapter(activity, clientNames));
        dragListView.setDragger(R.id.iv_move);
        dragListView.setItemFloatColor(activity.getString(R.string.float_color));
        dragListView.setItemFloatAlpha(0.65f);
        dragListView.setMyDragListener(new DragListView.MyDragListener() {
            @Override
            public void onDragFinish(int oldPosition, int newPosition) {
            }
        });
    }

    /**
     * No extra work on detach; the activity field keeps its last value.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item id is read and discarded; every item is passed on to the superclass.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        try {
            // A new SessionManager built from getContext replaces the one from onCreateView on
            // each resume; an IllegalStateException from this block is printed and not rethrown.
            session = new SessionManager(getContext());
            super.onResume();
        } catch (java.lang.IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ProgressListener callback; no action is taken here.
     */
    @Override
    public void onCallAction(int position) {

    }

    /**
     * As an inner class it reads the fragment's clientNames field directly rather than the list
     * given to the constructor.
     */
    class ClientListAdapter extends com.lunger.draglistview.DragListAdapter {

        public ClientListAdapter(Context context, ArrayList<String> names) {
            super(context, names);
        }

        @Override
        public int getCount() {
            // The count follows the fragment's clientNames, and the item id is just the position.
            return clientNames.size();
        }

        @Override
        public Object getItem(int position) {
            return clientNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView.
            View view = LayoutInflater.from(activity).inflate(R.layout.drag_list_item, null);
            ((TextView) view.findViewById(R.id.tv_name)).setText(clientNames.get(position).split(";")[0]);

            return view;
        }
    }

    /**
     * Clears clients in place and starts a new clientNames, then builds one UserProfile and one
     * name string per element. setupDragList is called only when the array has elements and every
     * element parsed; an empty array or a failure leaves the drag adapter as it was.
     */
    void parseClients(JSONArray array) {
        clients.clear();
        clientNames = new ArrayList<String>();
        try {
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    UserProfile client = new UserProfile();
                    JSONObject jsonObject = array.getJSONObject(i);
                    client.setNickname(jsonObject.getString("clntePrsnaId"));
                    // Address is the first name, a space, then the trimmed surname, or a single
                    // extra space when the surname is null, leaving two trailing spaces.
                    client.setAddress(jsonObject.getString("prsnaNmbre") + " " + (jsonObject.isNull("prsnaAplldo") ? " " : Utilities.trimToEmpty(jsonObject.getString("prsnaAplldo"))));
                    // typeId and companyId both hold tipoClnteEmprsaEmprsaId.
                    client.setTypeId(jsonObject.getString("tipoClnteEmprsaEmprsaId"));
                    client.setCompanyId(jsonObject.getString("tipoClnteEmprsaEmprsaId"));
                    String region = jsonObject.isNull("prsnaDprtmntoNombre") ? "" : jsonObject.getString("prsnaDprtmntoNombre");
                    String city = jsonObject.isNull("prsnaCdadNombre") ? "" : jsonObject.getString("prsnaCdadNombre");
                    // cardId joins type, region and city with " > "; a null region or city becomes
                    // empty, e.g. "T >  > C".
                    client.setCardId(jsonObject.getString("tpoNmbre") + " > " + region + " > " + city);
                    // These money fields must be numeric strings. A NumberFormatException from
                    // parseDouble is caught by this method's catch and stops parsing at that client.
                    client.setInstallment(Utilities.formatMoney(Double.parseDouble(jsonObject.getString("proximaCuota"))));
                    client.setTag(Utilities.formatMoney(Double.parseDouble(jsonObject.getString("saldo"))));
                    client.setFirstName(jsonObject.getString("prsnaCmpo3"));
                    client.setEmail(jsonObject.getString("prsnaDrccion"));
                    client.setIndex(0);
                    client.setUrl(jsonObject.getString("vencidas"));

                    // Each money value is read as a string, parsed to double and passed through
                    // Utilities.formatMoney before it is stored.
                    String cuotasRestantes = Utilities.formatMoney(Double.parseDouble(jsonObject.getString("capitalRestante")));
                    String capitalInetereses = Utilities.formatMoney(Double.parseDouble(jsonObject.getString("capitalInetereses")));
                    String capitalPagado = Utilities.formatMoney(Double.parseDouble(jsonObject.getString("capitalPagado")));
                    String multa = Utilities.formatMoney(Double.parseDouble(jsonObject.getString("multa")));
                    String mora = Utilities.formatMoney(Double.parseDouble(jsonObject.getString("mora")));

                    // mora is stored in both arrears and mail; the other money values go to
                    // observations, last name, location and mobile.
                    client.setArrears(mora);
                    client.setObservations(capitalPagado);
                    client.setMail(mora);
                    client.setLastName(multa);
                    client.setLocation(capitalInetereses);
                    client.setMobile(cuotasRestantes);
                    // getDouble sums the two discounts before formatting, e.g. 1500.0 and 250.0
                    // give formatMoney(1750.0).
                    client.setName(Utilities.formatMoney(jsonObject.getDouble("descuentoInteres") + jsonObject.getDouble("descuentoMora")));
                    // Missing coordinates default to 0.00, so the detail intent always gets a
                    // number.
                    client.setAmount((jsonObject.isNull("clnteLttud") ? 0.00 : jsonObject.getDouble("clnteLttud")));
                    client.setRate(jsonObject.isNull("clnteLngtud") ? 0.00 : jsonObject.getDouble("clnteLngtud"));
                    client.setPostalCode(jsonObject.isNull("prsnaTlfnoCllar") ? "" : jsonObject.getString("prsnaTlfnoCllar"));


                    // Active when Keys.flagsById has an entry for this client's id read as an int;
                    // getInt throws JSONException if the id is not numeric, which stops the parse.
                    client.setActive(com.velvavio.movil.utilidad.Keys.flagsById.get(jsonObject.getInt("clntePrsnaId")) != null);
                    // Commas are removed only from the cardId part, and ";" separates the fields
                    // so getView can split off the display text.
                    clientNames.add(client.getCardId().replaceAll(",", "") + ";" + client.getNickname() + ";" + jsonObject.getString("tipoClnteEmprsaEmprsaId"));
                    clients.add(client);
                }
                // Runs only after every element has parsed.
                setupDragList();
            }
        } catch (JSONException | NumberFormatException e) {
            // Parsing stops at the failing element; elements before it stay in clients and
            // clientNames, and the error toast is shown.
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.error_procesando_registro) + " +570000000000 ", Toast.LENGTH_LONG).show();
        }
    }
}
