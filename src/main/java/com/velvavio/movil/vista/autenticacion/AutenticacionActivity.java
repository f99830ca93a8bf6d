/*
 * Entry screen for login. onCreate shows LoginFragment on a fresh start, asks Firebase Messaging
 * for the device token in the background, and then runs initConfig, which ends by calling
 * checkSession. initConfig pins the font scale, initialises Firebase, seeds preference flags and
 * clears the stored user JSON on the first launch. checkSession reads the last saved login
 * response: with none, the login screen stays; with a failure flag, the session is logged out and
 * the server's message is shown; with an id, HomeActivity opens and the login is repeated in the
 * background.
 */
package com.velvavio.movil.vista.autenticacion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.AesCrypto;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.util.Locale;

import org.json.JSONObject;

public class AutenticacionActivity extends AppCompatActivity {
    private static FragmentManager fragmentManager;
    SessionManager prefs;
    private String tag;

    public AutenticacionActivity() {
        // The log tag is the upper-cased simple class name, here "AUTENTICACIONACTIVITY".
        this.tag = this.getClass().getSimpleName().toUpperCase();
    }

    private void checkSession() {
        String language;
        try {
            // Language code passed to Utilities.login, for example "en" on an English-locale
            // device; "es" is used if the lookup throws.
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
            language = "es";
        }
        try {
            String basicData = this.prefs.getString("DATOS_BASICOS");
            // No stored response means no earlier login, so the method returns and LoginFragment
            // remains the visible screen.
            if ((basicData == null || basicData.isEmpty())) {
                return;
            } else if (ResponseParser.parseFlagTwo(basicData)) {
                // A failed login was stored last: the session ends and the login screen stays,
                // with the server's message.
                this.prefs.setLoggedIn(false);
                Toast.makeText(this, new JSONObject(basicData).optString("mensaje", getString(R.string.informacion_incorrecta)), Toast.LENGTH_LONG).show();
                return;
            } else {
                // The result is discarded, but getInt throws JSONException when "id" is missing or
                // cannot be read as an int. The outer catch then swallows it before HomeActivity
                // starts, so the user stays on the login screen.
                new JSONObject(basicData).getInt("id");
                SharedPreferences.Editor edit = this.getSharedPreferences("com.velvavio.movil", 0).edit();
                edit.putString("isSocial", "false");
                edit.apply();
                // HomeActivity is started before the background login below, so a failure in the
                // later steps no longer keeps the user on this screen.
                Intent e = new Intent(this, HomeActivity.class);
                e.putExtra(Keys.skipCustomerQueryKey, true);
                this.startActivity(e);
                String login = this.prefs.getUser();
                String enc = this.prefs.getString(Keys.passwordKey);
                String getId = this.prefs.getCompanySlug();
                // Trims the stored user and password, passes them through
                // AesCrypto.encryptWithPaddedKey and then calls Utilities.login. A null user or
                // password makes trim throw NullPointerException, which the outer catch logs after
                // HomeActivity has already been launched.
                Utilities.login(login, AesCrypto.encryptWithPaddedKey(login.trim(), enc.trim()), getId, this, true, this.prefs, language);
                Log.i("Utilidad", "CONTINUA LUEGO SPLASH");
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void initConfig() {
        try {
            Resources activity = this.getResources();
            Configuration configuration = activity.getConfiguration();
            // Fixing fontScale at 1.0 makes scaledDensity equal density (a density of 2.75 stays
            // 2.75), so text sizes in the resources updated here ignore the system font-size
            // setting.
            configuration.fontScale = 1.0f;
            FirebaseApp.initializeApp(this.getBaseContext());
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale;
            this.getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // A missing key reads as false, so the saved user JSON is emptied only on the first
            // run after install or after app data is cleared; the flag is then set to true.
            if ((!preferences.getBoolean("firstTime", false))) {
                prefs.saveUserJson("");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("firstTime", true);
                editor.apply();
            }

            // showAll is seeded only when blank, so an existing value is kept, while
            // companyHideCharge below is reset to "false" on every start.
            if ((Utilities.isNullOrBlank(prefs.getString(Keys.showAllKey)))) {
                prefs.putString(Keys.showAllKey, "true");
            }

            prefs.putString(Keys.companyHideChargeKey, "false");
            getSupportActionBar();
            checkSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLoginFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.left_enter, R.anim.right_out);
        fragmentTransaction.replace(R.id.frameContainer, new com.velvavio.movil.vista.autenticacion.LoginFragment(), "Login_Fragment").commit();
    }

    @Override
    public void onBackPressed() {
        Fragment signUpFragment = fragmentManager.findFragmentByTag("SignUp_Fragment");
        Fragment forgotPasswordFragment = fragmentManager.findFragmentByTag("ForgotPassword_Fragment");
        Fragment verifyAccountFragment = fragmentManager.findFragmentByTag("VerifyAccount_Fragment");

        if ((signUpFragment != null) || (forgotPasswordFragment != null) || (verifyAccountFragment != null)) {
            showLoginFragment();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_enter, R.anim.right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_autenticacion);
        prefs = new SessionManager(this);

        fragmentManager = getSupportFragmentManager();
        if ((savedInstanceState == null)) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frameContainer, new LoginFragment(), "Login_Fragment").commit();
        }

        try {
            // The token arrives asynchronously and may be saved after initConfig and checkSession
            // have run; if the request fails, nothing is stored and only a warning is logged.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(tag, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            String token = task.getResult();
                            Log.i(tag, "FCM registration token received");
                            prefs.saveFcmToken(token);
                        }
                    });
        } catch (Exception e) {
            Log.i(tag, e.getMessage());
        }

        // Runs after prefs and the login fragment are set up, because initConfig and checkSession
        // both read and write prefs.
        initConfig();
    }

}
