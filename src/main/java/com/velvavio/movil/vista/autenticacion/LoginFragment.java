/*
 * Drives the login screen: it binds the form, pre-fills it from SessionManager preferences, and
 * offers three ways in, which are email and password, Google sign-in and Facebook login. The email
 * route validates the fields and then either reuses a cached server response stored under
 * DATOS_BASICOS or calls Utilities.login. The Google and Facebook routes collect an email, an
 * account id and a display name and post them through sendLoginRequest, whose reply is parsed into
 * local data and session preferences before HomeActivity starts. The activity captured in onAttach
 * and the sessionPrefs created in onCreateView are shared by most methods, so onCreateView must
 * have run before clicks and callbacks arrive.
 */
package com.velvavio.movil.vista.autenticacion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvavio.movil.R;
import com.velvavio.movil.user.User;
import com.velvavio.movil.user.UserDao;
import com.velvavio.movil.utilidad.AdManager;
import com.velvavio.movil.utilidad.AesCrypto;
import com.velvavio.movil.utilidad.BorderedShapeDrawable;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so one instance is shared by every LoginFragment; bindViews loads it before the
     * auto-login check that may call startAnimation with it.
     */
    private static Animation shakeAnimation;
    Button facebookButton;
    EditText emailField;
    EditText passwordField;
    Button loginButton;
    Button gmailButton;
    EditText companyField;
    Button exploreButton;
    LinearLayout loginLayout;
    TextView forgotPasswordView;
    View rootView;
    TextView createAccountView;
    TextView sendWhatsappView;
    TextView sendEmailView;
    SessionManager sessionPrefs;
    LinearLayout logoLayout;
    private Activity activity;
    private GoogleApiClient googleApiClient;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Upper-cased simple class name, giving "LOGINFRAGMENT" for this class; used as the log tag
     * and passed to SessionManager.isNetworkAvailable.
     */
    private String TAG = getClass().getSimpleName().toUpperCase();
    /**
     * The first Google tap in a fragment instance opens the interactive sign-in screen; every
     * later tap tries a silent sign-in instead.
     */
    private boolean firstSignInAttempt = true;


    /**
     * Posts social-login credentials to the autenticacion_social endpoint. For Google the secret
     * is the account id, and for Facebook it is the Graph user id. Each user field is URL-encoded
     * before QueryBuilder.build joins the map, while the Firebase token read from sessionPrefs
     * goes in unencoded under two keys. The reply is handled in the Retrofit callback, so this
     * method returns before the login completes.
     */
    private void sendLoginRequest(final String email, final String secret, final String name) {
        try {


            // Without a network the progress dialog is hidden and a toast is shown, and no request
            // is built.
            if (SessionManager.isNetworkAvailable(activity, TAG)) {
                SessionManager.showProgress(activity);
                String refreshedToken = sessionPrefs.getFirebaseToken();

                Log.i(TAG, "refreshedToken: " + refreshedToken);

                Map<String, String> param = new HashMap<>();

                param.put(Keys.userEmailKey, URLEncoder.encode(email, "UTF-8"));
                param.put(Keys.passwordKey, URLEncoder.encode(secret, "UTF-8"));
                param.put(Keys.userNameKey, URLEncoder.encode(name, "UTF-8"));
                param.put(Keys.phoneKey, URLEncoder.encode("3199999999", "UTF-8"));
                // getDeviceId returns ANDROID_ID, or a random UUID if reading it throws, so the
                // value may differ between calls in that case.
                param.put(Keys.androidIdKey, URLEncoder.encode(getDeviceId(), "UTF-8"));

                param.put(Keys.versionKey, "1.8.8");

                param.put("_usrio_token_firebase", refreshedToken);
                param.put("_usrio_token_inapp_messaging", refreshedToken);
                String JSONParams = QueryBuilder.build(param);


                Call<ResponseBody> call = ServiceFactory.createService(RemoteApi.class).autenticacion_social(JSONParams, ServiceFactory.buildHeaders(activity));
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A transport failure only hides the progress and logs; the user sees no
                        // message.
                        SessionManager.hideProgress();
                        Log.d("info LoginPost error", String.valueOf(t));
                        Log.d("info LoginPost error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                        try {

                            if (response.isSuccessful()) {
                                // The body is read once into a string, which is parsed here and
                                // also stored raw under DATOS_BASICOS for loginWithSavedSession to
                                // reuse later. It is stored even when the login is rejected, but
                                // the reuse check tests parseFlagTwo again, so a rejected response
                                // is never replayed.
                                String userResponse = response.body().string();
                                JSONObject jsonResponseObject = new JSONObject(userResponse);


                                sessionPrefs.putString("DATOS_BASICOS", userResponse);
                                // A false result from parseFlagTwo is treated as a successful
                                // login. True goes to the else branch, which clears the logged-in
                                // flag and shows the server's mensaje, or "Informacion incorrecta"
                                // when mensaje is null.
                                if (!ResponseParser.parseFlagTwo(userResponse)) {
                                    // The numeric id keys every ResponseParser built below. A
                                    // missing or non-numeric id makes getInt throw JSONException,
                                    // which ends in the generic "Informacion incorrecta" toast.
                                    int data = jsonResponseObject.getInt("id");
                                    Toast.makeText(activity, jsonResponseObject.getString("mensaje"), Toast.LENGTH_LONG).show();
                                    // Each call builds a fresh ResponseParser over the same
                                    // response string and stores one section of it. parseUsuario
                                    // comes last and returns the User whose fields fill the
                                    // session preferences that follow.
                                    new ResponseParser(getContext(), data).saveMenus(userResponse);
                                    new ResponseParser(getContext(), data).saveClientesAsync(userResponse, sessionPrefs);
                                    new ResponseParser(getContext(), data).saveTiposClientes(userResponse);
                                    new ResponseParser(getContext(), data).saveOrdenadores(userResponse);
                                    new ResponseParser(getContext(), data).saveModalidadesPago(userResponse);
                                    new ResponseParser(getContext(), data).saveValorizadores(userResponse);
                                    new ResponseParser(getContext(), data).saveFavoritos(userResponse);
                                    new ResponseParser(getContext(), data).saveTiposSolicitud(userResponse);
                                    new ResponseParser(getContext(), data).parseRutas(userResponse);
                                    new ResponseParser(getContext(), data).parseTiposGasto(userResponse);
                                    new ResponseParser(getContext(), data).parseTiposNota(userResponse);
                                    new ResponseParser(getContext(), data).parseTiposAdicionales(userResponse);
                                    new ResponseParser(getContext(), data).parseOrigenesTransaccion(userResponse);
                                    User currentUser = new ResponseParser(getContext(), data).parseUsuario(userResponse, true);

                                    sessionPrefs.setLoggedIn(true);
                                    sessionPrefs.setUserName(currentUser.getPersonName() + " " + currentUser.getPersonLastName());
                                    sessionPrefs.setUsername(currentUser.getPersonEmail());
                                    sessionPrefs.putString("rol", "" + currentUser.getUserRoleId());
                                    sessionPrefs.putString("tiempoAds", String.valueOf(currentUser.getAdsTime()));

                                    // The password preference holds the secret encrypted by
                                    // AesCrypto.encryptWithPaddedKey with the trimmed email as
                                    // key. userPasswordKey keeps the trimmed secret itself, and
                                    // bindViews uses it both to pre-fill the password field and as
                                    // the condition for auto-login.
                                    sessionPrefs.setPassword(AesCrypto.encryptWithPaddedKey(email.trim(), secret.trim()));
                                    sessionPrefs.putString(Keys.userPasswordKey, secret.trim());
                                    sessionPrefs.setCompanySlug(currentUser.getCompanySlug());
                                    // Each of the five theme colors falls back to #3498db when the
                                    // key is missing or null. Otherwise a # is prefixed, so a
                                    // server value of 2ecc71 is stored as #2ecc71.
                                    sessionPrefs.setColor1(jsonResponseObject.isNull("color") ? "#3498db" : ("#" + jsonResponseObject.getString("color")));
                                    sessionPrefs.setColor2(jsonResponseObject.isNull("color2") ? "#3498db" : ("#" + jsonResponseObject.getString("color2")));
                                    sessionPrefs.setColor3(jsonResponseObject.isNull("color3") ? "#3498db" : ("#" + jsonResponseObject.getString("color3")));
                                    sessionPrefs.setColor4(jsonResponseObject.isNull("color4") ? "#3498db" : ("#" + jsonResponseObject.getString("color4")));
                                    sessionPrefs.setColor5(jsonResponseObject.isNull("color5") ? "#3498db" : ("#" + jsonResponseObject.getString("color5")));

                                    sessionPrefs.putString(Keys.companyHideChargeKey, String.valueOf(currentUser.getEnabled()));

                                    // Starting HomeActivity is the only navigation on success; the
                                    // progress dialog is hidden after the if block.
                                    Intent intent = new Intent(activity, HomeActivity.class);
                                    startActivity(intent);

                                } else {
                                    sessionPrefs.setLoggedIn(false);
                                    Toast.makeText(activity, jsonResponseObject.isNull("mensaje") ? "Informacion incorrecta" : jsonResponseObject.getString("mensaje"), Toast.LENGTH_SHORT).show();
                                }

                            }
                            // Reached for every HTTP reply. A non-2xx response does nothing else,
                            // so it only hides the progress with no message.
                            SessionManager.hideProgress();

                        } catch (JSONException e) {

                            // A body that is not a JSON object, or a success reply missing id,
                            // mensaje or another required field, ends here.
                            SessionManager.hideProgress();
                            Toast.makeText(activity, "Informacion incorrecta", Toast.LENGTH_SHORT).show();

                            e.printStackTrace();
                        } catch (IOException e) {

                            // An IOException comes from reading the body stream; only the progress
                            // is hidden.
                            SessionManager.hideProgress();

                            e.printStackTrace();
                        }
                    }
                });

            } else {
                SessionManager.hideProgress();

                Toast.makeText(activity, "Internet error", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the email and password route after validateAndAutoLogin. If a stored response exists,
     * is non-empty and parseFlagTwo accepts it, HomeActivity opens straight from that cache with
     * no network call and isSocial is set to false. Otherwise, or if anything throws,
     * replaceFragmentForLogin validates the fields and logs in through Utilities.login.
     */
    private void loginWithSavedSession() {
        try {
            SessionManager.showProgress(activity);
            String previousSessionLastResponse = sessionPrefs.getString("DATOS_BASICOS");
            if (previousSessionLastResponse != null && !previousSessionLastResponse.isEmpty() && !ResponseParser.parseFlagTwo(previousSessionLastResponse)) {
                // The parse acts as a check: a cached string that is not a JSON object throws
                // JSONException, and the catch falls back to a full login.
                JSONObject userResponse = new JSONObject(previousSessionLastResponse);

                // The isSocial flag in the com.velvavio.movil preferences file records the login
                // route: "false" here, and "true" in the Google and Facebook handlers.
                SharedPreferences sharedPref = activity.getSharedPreferences("com.velvavio.movil", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("isSocial", "false");
                editor.apply();
                Intent intent = new Intent(activity, HomeActivity.class);
                startActivity(intent);
            } else {
                // Also reached when the cache is empty or was a rejected response.
                replaceFragmentForLogin();
            }
            SessionManager.hideProgress();
        } catch (Exception e) {
            try {
                replaceFragmentForLogin();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }


    }

    private void startExploreMode() {

    }

    /**
     * Initializes the Facebook SDK and registers a callback that sends a successful LoginManager
     * result to handleFacebookToken; cancel and error are ignored. callbackManager must exist
     * before onActivityResult runs, because that method forwards every result to it.
     */
    private void initFacebookLogin() {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

        callbackManager = CallbackManager.Factory.create();


        // The tracker reacts to no token change; onDestroyView stops it.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // AccessToken is the new one
            }
        };

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookToken(loginResult.getAccessToken());
            }

            @Override
            public void onError(FacebookException error) {

            }


        });


    }

    private void setupMisc() {


    }

    /**
     * On success, marks the session as social, stores the account photo URL or an empty string,
     * and sends the email, Google account id and display name to sendLoginRequest. On failure it
     * signs the client out and discards the sign-out status.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Status status = result.getStatus();
        status.getStatusCode();
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();


            SharedPreferences.Editor editor = activity.getSharedPreferences("com.velvavio.movil", Context.MODE_PRIVATE).edit();
            editor.putString("isSocial", "true");
            editor.apply();
            try {


                // If reading the photo URL throws, the avatar is also set to empty rather than
                // stopping the login.
                if (acct.getPhotoUrl() != null) {
                    sessionPrefs.setAvatarUrl(acct.getPhotoUrl().toString());
                } else {
                    sessionPrefs.setAvatarUrl("");
                }
            } catch (Exception e) {

                sessionPrefs.setAvatarUrl("");
            }
            sendLoginRequest(acct.getEmail(), acct.getId(), acct.getDisplayName());
        } else {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                        }
                    });
        }
    }

    /**
     * Asks only for the public_profile and email read permissions. The result returns through
     * onActivityResult to callbackManager and then to the callback registered in
     * initFacebookLogin.
     */
    private void loginWithFacebook() {
        if (SessionManager.isNetworkAvailable(activity, TAG)) {

            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } else {

            Toast.makeText(activity, "Sorry .No internet connectivity found.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Every control routes to onClick, which switches on the view id. The fields are only set in
     * bindViews, so bindViews must run first.
     */
    private void setClickListeners() {
        loginButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        createAccountView.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        exploreButton.setOnClickListener(this);
        sendEmailView.setOnClickListener(this);
        sendWhatsappView.setOnClickListener(this);
        gmailButton.setOnClickListener(this);

    }

    /**
     * Request code 0 is the value onActivityResult matches for the Google result.
     */
    private void signInWithGoogle() {
        if (firstSignInAttempt) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, 0);
            firstSignInAttempt = false;

        } else {
            // A cached result is handled at once; otherwise handleGoogleSignInResult runs when the
            // pending silent sign-in completes.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
            if (opr.isDone()) {
                Log.d("s", "Got cached sign-in");
                GoogleSignInResult result = opr.get();
                handleGoogleSignInResult(result);
            } else {

                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        handleGoogleSignInResult(googleSignInResult);
                    }
                });
            }
        }

    }

    /**
     * Called from bindViews when the session is flagged logged in and a password is stored, right
     * after the fields were pre-filled from preferences. The first check only marks errors for an
     * empty password. The chain after it stops at the first empty field, email before password.
     * Only when both are filled is the password saved again and loginWithSavedSession tried. For
     * example, with both fields empty, both get "!", the layout shakes twice, and focus goes to
     * the email field.
     */
    private void validateAndAutoLogin() {
        String getEmailId = emailField.getText().toString().trim();
        String getPassword = passwordField.getText().toString();
        String getCompanyName = companyField.getText().toString();
        Pattern emailPattern = Pattern.compile("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b");

        Matcher fromEmail = emailPattern.matcher(getEmailId);

        if (getPassword.equals("") && getPassword.length() == 0) {
            loginLayout.startAnimation(shakeAnimation);
            if (getEmailId.length() == 0) {
                emailField.setError("!");
            }
            passwordField.setError("!");

        }
        if (getEmailId.equals("") && getEmailId.length() == 0) {
            loginLayout.startAnimation(shakeAnimation);
            emailField.requestFocus();
            emailField.setError("!");
            return;
        } else if (getPassword.equals("") && getPassword.length() == 0) {
            loginLayout.startAnimation(shakeAnimation);
            passwordField.setError("!");
            passwordField.requestFocus();
            return;
        } else {

            // Stored before the cached-session attempt, so bindViews can pre-fill the password on
            // a later start even if this login does not finish.
            sessionPrefs.putString(Keys.userPasswordKey, getPassword.trim());
            loginWithSavedSession();
        }
    }

    /**
     * Validates the form the same way validateAndAutoLogin does, but without returning early. When
     * both fields are filled, it calls Utilities.login with the trimmed email, the password
     * encrypted with the email as key, the company field as typed, and the device language, which
     * stays "es" if Locale lookup throws.
     */
    private void replaceFragmentForLogin() {
        String lang = "es";

        try {
            lang = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The email is trimmed only when it is passed on, so a value of only spaces counts as
        // filled here.
        String getEmailId = emailField.getText().toString();
        String getPassword = passwordField.getText().toString();
        String getCompanyName = companyField.getText().toString();

        Pattern emailPattern = Pattern.compile("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b");

        Matcher fromEmail = emailPattern.matcher(getEmailId);

        if (getPassword.equals("") && getPassword.length() == 0) {
            loginLayout.startAnimation(shakeAnimation);
            if (getEmailId.length() == 0) {
                emailField.setError("!");
            }
            passwordField.setError("!");
        }
        if (getEmailId.equals("") && getEmailId.length() == 0) {
            loginLayout.startAnimation(shakeAnimation);
            emailField.requestFocus();
            emailField.setError("!");
        } else if (getPassword.equals("") && getPassword.length() == 0) {
            loginLayout.startAnimation(shakeAnimation);
            passwordField.setError("!");
            passwordField.requestFocus();
        } else {
            sessionPrefs.putString(Keys.userPasswordKey, getPassword.trim());
            Utilities.login(getEmailId.trim(), AesCrypto.encryptWithPaddedKey(getEmailId.trim(), getPassword.trim()), getCompanyName, activity, false, sessionPrefs, lang);
        }
    }

    /**
     * Both onAttach overloads come here. activity is set only when the context is an Activity, and
     * most methods use it without a null check.
     */
    private void handleAttach(Context context) {
        Log.i(TAG, "-onAttach------------> ");
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    /**
     * Must run after rootView is inflated and sessionPrefs is created, as onCreateView does.
     * Besides finding views, it pre-fills the email, company and password fields from preferences.
     * It copies localized messages and ad ids into preferences and themes the two buttons with the
     * stored primary color. It may also start an auto-login before the rest of onCreateView runs.
     */
    private void bindViews() {
        emailField = rootView.findViewById(R.id.login_emailid);
        passwordField = rootView.findViewById(R.id.login_password);
        companyField = rootView.findViewById(R.id.login_empresa);

        sendEmailView = rootView.findViewById(R.id.enviarcorreo);
        sendWhatsappView = rootView.findViewById(R.id.enviarwhatsapp);
        gmailButton = rootView.findViewById(R.id.gmailLogin);


        emailField.setText(sessionPrefs.getUser());
        companyField.setText(sessionPrefs.getCompanySlug());
        passwordField.setText(sessionPrefs.getString(Keys.userPasswordKey));
        loginButton = rootView.findViewById(R.id.loginBtn);
        exploreButton = rootView.findViewById(R.id.startExplore);


        forgotPasswordView = rootView.findViewById(R.id.forgot_password);
        createAccountView = rootView.findViewById(R.id.createAccount);
        facebookButton = rootView.findViewById(R.id.fbLogin);
        loginLayout = rootView.findViewById(R.id.login_layout);
        TextView welcomeTextView = rootView.findViewById(R.id.welcomeTV);
        ImageView logoImageView = rootView.findViewById(R.id.logoimage);
        logoLayout = rootView.findViewById(R.id.logo);


        sessionPrefs.putString("waitMessage", activity.getString(R.string.espere_por_favor));
        sessionPrefs.putString("internetMessage", activity.getString(R.string.revise_conexion_internet));

        sessionPrefs.setAnalyticsId(activity.getString(R.string.google_analytics));
        sessionPrefs.setBannerId(activity.getString(R.string.banner_id));
        sessionPrefs.setInterstitialId(activity.getString(R.string.interstitial_id));

        setupMisc();
        logoLayout.setBackgroundColor(getResources().getColor(R.color.white));


        // The stored primary color must be a string that Color.parseColor accepts, such as
        // #3498db; a parse failure here is not caught.
        loginButton.setTextColor(Color.parseColor(sessionPrefs.getPrimaryColor()));
        loginButton.setBackground(BorderedShapeDrawable.createRoundRectSelector(3, 3, 3, 3, sessionPrefs.getPrimaryColor(), "#00000000", sessionPrefs.getPrimaryColor(), 2));

        exploreButton.setTextColor(Color.parseColor(sessionPrefs.getPrimaryColor()));
        exploreButton.setBackground(BorderedShapeDrawable.createRoundRectSelector(3, 3, 3, 3, sessionPrefs.getPrimaryColor(), "#00000000", sessionPrefs.getPrimaryColor(), 2));


        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
        // The text_selector resource is parsed into a ColorStateList for the two link texts. A
        // parse failure leaves their default colors, and the parser is closed in either case.
        XmlResourceParser colorStatesXml = getResources().getXml(R.drawable.text_selector);
        try {
            ColorStateList colors = ColorStateList.createFromXml(getResources(), colorStatesXml);
            forgotPasswordView.setTextColor(colors);
            createAccountView.setTextColor(colors);
        } catch (Exception e) {
        } finally {
            colorStatesXml.close();
        }
        // Auto-login needs both the logged-in flag and a stored password that is still non-empty
        // after Utilities.trimToEmpty.
        if (sessionPrefs.isLoggedIn() && !Utilities.trimToEmpty(sessionPrefs.getString(Keys.userPasswordKey)).isEmpty()) {

            validateAndAutoLogin();
        }


        // Scheduled whether or not auto-login ran.
        scheduleGuestAnimation();


    }

    /**
     * The progress dialog is shown and then hidden around a synchronous text update.
     */
    void initUi() {
        SessionManager.showProgress(activity);
        setButtonTexts();

        SessionManager.hideProgress();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Requests the Graph "me" fields for the token. On completion it marks the session social,
     * stores a large picture URL built from the user id, and logs in with the email, id and first
     * plus last name. If the user object is null or any of those fields is absent, the exception
     * is only printed and no login request is sent.
     */
    public void handleFacebookToken(AccessToken token) {

        final GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {


                try {

                    SharedPreferences sharedPref = activity.getSharedPreferences("com.velvavio.movil", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("isSocial", "true");
                    editor.apply();
                    sessionPrefs.setAvatarUrl("https://graph.facebook.com/" + user.getString("id") + "/picture?type=large");

                    sendLoginRequest(user.getString("email"), user.getString("id"), user.getString("first_name") + " " + user.getString("last_name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onConnected(Bundle arg0) {

    }

    /**
     * Starts from a random UUID, which is kept if reading ANDROID_ID throws, for example when
     * getContext() returns null after detach.
     */
    public String getDeviceId() {
        String deviceId = UUID.randomUUID().toString();
        try {
            deviceId = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Swaps the fragment in frameContainer with slide animations and adds the transaction to the
     * back stack, so Back returns to this login screen.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_enter, R.anim.left_out,
                R.anim.left_enter, R.anim.right_out);
        transaction.replace(R.id.frameContainer, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspension.
        googleApiClient.connect();
    }

    /**
     * new Handler() binds to the calling thread's Looper, which is the main thread when called
     * from bindViews, so the banner load runs there 1500 ms later.
     */
    public void scheduleGuestAnimation() {

        Handler handler = new Handler();

// Define the code block to be executed
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                animateGuestLayout();
            }
        };
// Run the above code block on the main thread after 1.5 seconds
        handler.postDelayed(runnableCode, 1500);

    }

    /**
     * Every result goes to the Facebook callbackManager first. Request code 0 is then treated as
     * the Google sign-in result started in signInWithGoogle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handleAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        handleAttach(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.enviarcorreo:

                // Opens a chooser for an email draft whose subject carries whatever is typed in
                // the email field.
                Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "soporte@ayuda.example", null));
                sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Soporte " + emailField.getText().toString());
                sendEmailIntent.putExtra(Intent.EXTRA_TEXT, "...");
                startActivity(Intent.createChooser(sendEmailIntent, "Enviando correo..."));

                break;

            case R.id.enviarwhatsapp:
                Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
                whatsappIntent.setAction(Intent.ACTION_VIEW);
                whatsappIntent.setPackage("com.whatsapp");
                // The link is built from two string resources, and the intent is pinned to the
                // com.whatsapp package. It starts only if an activity resolves it, so the tap does
                // nothing when no such app is installed.
                whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + activity.getString(R.string.escribenos_whatsapp) + "&text=" + activity.getString(R.string.estoy_interesado)));
                if (whatsappIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(whatsappIntent);
                }
                break;
            case R.id.fbLogin:

                loginWithFacebook();

                break;
            case R.id.startExplore:
                startExploreMode();

                break;

            case R.id.loginBtn:

                // The keyboard is hidden after the login flow starts, using the clicked button's
                // window token.
                replaceFragmentForLogin();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                break;

            case R.id.gmailLogin:

                signInWithGoogle();

                break;

            case R.id.createAccount:


                replaceFragment(new SignUpFragment(), "SignUp_Fragment");

                break;
        }

    }

    /**
     * Order matters here. sessionPrefs must exist before bindViews reads and writes preferences,
     * and the views must be bound before initUi sets texts and setClickListeners attaches
     * listeners. The GoogleApiClient built here is connected in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.login_layout, container, false);
        sessionPrefs = new SessionManager(activity);

        UserDao userDao = new UserDao(getContext());


        bindViews();

        initUi();
        initFacebookLogin();

        setClickListeners();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        GoogleApiClient.Builder t = new GoogleApiClient.Builder(activity);
        t.addOnConnectionFailedListener(this);
        t.addConnectionCallbacks(this);
        t.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        googleApiClient = t.build();
        try {


            // The FCM token arrives asynchronously and is saved through saveFcmToken; a failed
            // fetch only logs a warning.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    String token = task.getResult();

                    Log.i(TAG, token);

                    sessionPrefs.saveFcmToken(token);
                }
            });
        } catch (Exception e) {

            Log.i(TAG, e.getMessage());


        }


        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the case where the view is destroyed before initFacebookLogin ran.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only a connected client, matching the connect in onStart.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }


    /**
     * Loads a banner ad into guestLayout, which is looked up in the activity's view tree rather
     * than rootView; any failure is printed and ignored.
     */
    public void animateGuestLayout() {

        try {

            LinearLayout guestLayout = activity.findViewById(R.id.guestLayout);
            AdManager.loadBanner(activity, guestLayout);


        } catch (Exception e1) {
            e1.printStackTrace();
        }


    }

    /**
     * The login label comes from a string resource, while the recovery text is a fixed Spanish
     * literal.
     */
    public void setButtonTexts() {


        loginButton.setText(activity.getString(R.string.ingresar));


        forgotPasswordView.setText("Recuperar clave");
    }
}
