/*
 * Manages locally saved user accounts: it lists them from LocalAccountDao in a RecyclerView and
 * adds one after checking its credentials with the server. The register button validates the two
 * text fields, encrypts the password with AesCrypto and calls sendLogin. sendLogin posts the login
 * form through a fresh unauthenticated RemoteApi; when ResponseParser.parseFlagTwo reports false,
 * the fields are stored as a LocalAccount and loadAccounts redraws the list. Tapping a listed
 * account opens Ad_detail_activity with that account's identifier. The session, DAO and views are
 * set in onCreateView, so the other methods expect it to have run first.
 */
package com.velvavio.movil.account2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.account.LocalAccount;
import com.velvavio.movil.account.LocalAccountDao;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.utilidad.AesCrypto;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.AccountsAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;
import com.velvavio.movil.vista.autenticacion.AutenticacionActivity;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the ProgressListener passed to AccountsAdapter; its onCallAction is empty, so adapter
 * calls through it have no effect here.
 */
public class AccountFragment extends Fragment implements Serializable, Listeners.ProgressListener{
    private String logTag = getClass().getSimpleName();
    TextView usernameInput, passwordInput, registerButton;
    public SessionManager session;
    RemoteApi apiService;
    RecyclerView recyclerView;
    NestedScrollView scrollView;
    private Calendar calendar =Calendar.getInstance();
    /**
     * Replaced wholesale by each loadAccounts call with the DAO's current rows; the adapter
     * receives this list object.
     */
    private List<LocalAccount>accounts=new   ArrayList<LocalAccount>();
    AccountsAdapter adapter;
    private LocalAccountDao accountDao;

    CardView cardView;

    public AccountFragment() {
    }


    /**
     * Shared by both onAttach overloads; here it only logs, since the cast Activity is not kept.
     */
    private void logAttach(Context context) {
        Log.i(logTag, "-onAttach------------> ");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        logAttach(activity);
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        logAttach(context);
    }
    @Override
    public void onCallAction(int position) {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cuentas, container, false);
        // The session must exist before the button background and the API choice below, because
        // both read it.
        session = new SessionManager(getActivity());
        getActivity().setTitle(getString(R.string.cuentas_usuarios));
        accountDao=new LocalAccountDao(getContext());
        Context ctx=getActivity();

        cardView = rootView.findViewById(R.id.card_viewRating);
        recyclerView  = rootView.findViewById(R.id.ratingRecylerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the list scrolls with the surrounding NestedScrollView
        // instead of on its own.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        Animation animationShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        scrollView = (NestedScrollView) rootView.findViewById (R.id.scrollView);
        scrollView.setOnScrollChangeListener(new ScrollListener() {
            @Override
            public void onBottomReached() {

            }
        });
        usernameInput = rootView.findViewById(R.id.textUsuario);
        passwordInput = rootView.findViewById(R.id.textClave);
        registerButton = rootView.findViewById(R.id.btnRegistrar);
        // Button colours come from the session's stored primary and secondary colour strings, and
        // Color.parseColor throws if either is not valid colour text.
        registerButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()), Color.parseColor(session.getSecondaryColor())));

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username=usernameInput.getText().toString();
                String password=passwordInput.getText().toString();
                // An empty username gets focus and an error mark, and nothing is sent; the
                // password is checked only once the username is non-empty.
                if (username.equals("")&&username.length()==0){
                    usernameInput.requestFocus();
                    usernameInput.setError("!");

                }else if(password.equals("")&&password.length()==0){
                    passwordInput.setError("!");
                    passwordInput.requestFocus();

                }else{
                    // Fields are trimmed for the request, and the password leaves the device only
                    // as AesCrypto output computed from the trimmed username and password.
                    sendLogin(usernameInput.getText().toString().trim(), AesCrypto.encryptWithPaddedKey(usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim()),usernameInput.getText().toString());
                }

            }
        });



        Bundle b = getArguments();

        // Local sessions get a plain service; otherwise the service is built with the stored user
        // and password.
        if (session.isLocal()) {
            apiService =  ServiceFactory.createService(RemoteApi.class);
        } else {
            apiService =  ServiceFactory.createAuthenticatedService(RemoteApi.class,session.getUser(), session.getPassword(), getActivity());
        }
        // The list is filled only after the card and RecyclerView above have been looked up,
        // because loadAccounts uses both.
        loadAccounts();
        return rootView;
    }

    @Override
    public void onResume() {
        // An IllegalStateException from the framework's resume is logged and swallowed so the
        // fragment keeps running.
        try {
            super.onResume();
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the given user and trimmed password in the session, blanks the basic data and route
     * code, then opens the authentication screen; any exception is only logged.
     */
    public void saveCredentials(String user, String pass) {
        try {
            session.setUsername(user);
            session.putString(Keys.PASSWORD, pass.trim());
            session.putString("DATOS_BASICOS", "");
            session.setRouteCode("");
            Intent in = new Intent(getContext(), AutenticacionActivity.class);
            startActivity(in);
        }catch (Exception e){e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list by reading every stored account and attaching a new adapter with this
     * fragment as its listener, so an insert or delete shows only after this runs again.
     */
    private void loadAccounts(){
        try {
            cardView.setVisibility(View.VISIBLE);
            accounts = accountDao.findAll();
            adapter = new AccountsAdapter(getActivity(), accounts, this);
            recyclerView.setAdapter(adapter);
            // The selection callback is attached only when at least one account exists; with an
            // empty table the card is still shown, with no rows.
            if (accounts.size() > 0 & recyclerView != null) {
                recyclerView.setAdapter(adapter);
                adapter.setCallback(new SelectionListener(){
                    @Override
                    public void onSelected(ClientRecord account) {
                        Intent in = new Intent(getActivity(), Ad_detail_activity.class);
                        // The target screen receives the selected record's identifier under the
                        // extra key adId.
                        in.putExtra("adId", account.getIdentifier());
                        getActivity().startActivity(in);
                    }
                });}
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stored rows for this user id and then reloads, so the adapter shows the
     * remaining accounts.
     */
    public void removeAccount(String userid){
        try {
            accountDao.deleteByUserId(userid);
            loadAccounts();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the platform ANDROID_ID; the random UUID is returned only when that lookup throws,
     * and a new one is made on each call.
     */
    public String deviceId(){
        String deviceId= UUID.randomUUID().toString();
        try {
            deviceId= Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){e.printStackTrace();}
        return deviceId;
    }



    /**
     * Verifies credentials with the server before saving an account. The request is asynchronous,
     * and the failure, success and parse-error paths each hide the progress dialog shown here.
     */
    public void sendLogin(String user, String pass, final String userId) {
        try {
            if (SessionManager.isNetworkAvailable(getActivity(),logTag)) {
                SessionManager.showProgress(getActivity());

                final String refreshedToken =  session.getFirebaseToken();

                Map<String, String> params = new HashMap<>();
                // Values are URL-encoded because QueryBuilder joins them into a form body; the
                // version is a fixed string and the device id comes from deviceId.
                params.put(Keys.USERNAME, URLEncoder.encode(user, "UTF-8"));
                params.put(Keys.PASSWORD, URLEncoder.encode(pass, "UTF-8"));
                params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
                params.put(Keys.versionKey, "1.8.8");
                params.put(Keys.androidIdKey, URLEncoder.encode(deviceId(), "UTF-8"));
                params.put("_usrio_token_firebase", refreshedToken);
                String body = QueryBuilder.build(params);
                // A new unauthenticated service is built for this call regardless of the session's
                // local flag.
                ServiceFactory.createService(RemoteApi.class).autenticacion(body,ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        SessionManager.hideProgress();
                        Log.d("info LoginPost error", String.valueOf(t));
                        Log.d("info LoginPost error", String.valueOf(t.getMessage()+t.getCause()+t.fillInStackTrace()));

                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {

                            if (response.isSuccessful()) {
                                String res =response.body().string();
                                // Constructing the JSONObject rejects a body that is not JSON,
                                // which lands in the JSONException handler without saving
                                // anything.
                                JSONObject jRes = new JSONObject(res);
                               // A false flag counts as success and saves the account; true shows
                               // the wrong-password message instead.
                               boolean requiresPass= ResponseParser.parseFlagTwo(res);
                              if(!requiresPass){
                                  Toast.makeText(getActivity(), getString(R.string.guardado), Toast.LENGTH_LONG).show();
                                  LocalAccount newAccount=new LocalAccount();
                                  // The values are read from the fields when the reply arrives,
                                  // not from sendLogin's arguments: the id is the trimmed username
                                  // and the name is the trimmed password field text.
                                  newAccount.setUserId(usernameInput.getText().toString().trim());
                                  newAccount.setName(passwordInput.getText().toString().trim());
                                  // Deleting by user id before inserting keeps at most one stored
                                  // row per user id, so saving an account again replaces it.
                                  accountDao.deleteByUserId(usernameInput.getText().toString().trim());
                                  accountDao.insert(newAccount);
                                  loadAccounts();

                              }else{
                                  Toast.makeText(getActivity(), getString(R.string.clave_incorrecta), Toast.LENGTH_LONG).show();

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

                    }
                });


            } else {
                // Without network nothing is sent; the dialog is hidden in case one is open, and a
                // short error toast appears.
                SessionManager.hideProgress();
                Toast.makeText(getActivity(), "Internet error", Toast.LENGTH_SHORT).show();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
