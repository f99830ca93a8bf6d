/*
 * Fragment with a company sign-up form. The register button first runs validate, which stops at
 * the first empty required field or at mismatched passwords. It then runs register, which checks
 * the network, builds URL-encoded parameters and enqueues one Retrofit call. The response callback
 * shows the server's message and, on the accepted outcome, stores the company slug in the session
 * and pops the fragment. The activity field set in onAttach is shared by every step and is checked
 * for null inside the callbacks.
 */
package com.velvavio.movil.vista.autenticacion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.AesCrypto;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.api.RemoteApi;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates a company account with its first user (ws_usuario/v1/registro_empresa), opened from
 * the login screen's "Crear cuenta". The password goes encrypted, as the login sends it. On
 * success the login screen comes back, and the new company is the one it fills in from then on.
 */
public class SignUpFragment extends Fragment {

    /**
     * Tag for log lines and for the network check.
     */
    private static final String TAG = SignUpFragment.class.getSimpleName();

    /**
     * Set in onAttach only when the context is an Activity. Otherwise it stays null, which the
     * response callbacks check before showing anything.
     */
    private Activity activity;
    private SessionManager session;
    private EditText companyNameField, companySlugField, nameField, surnameField, emailField, phoneField,
            userField, passwordField, confirmField;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        // Needs activity, which onAttach has set before onCreateView runs in the fragment
        // lifecycle.
        session = new SessionManager(activity);
        companyNameField = view.findViewById(R.id.editNombreEmpresa);
        companySlugField = view.findViewById(R.id.editCodigoEmpresa);
        nameField = view.findViewById(R.id.editNombres);
        surnameField = view.findViewById(R.id.editApellidos);
        emailField = view.findViewById(R.id.editCorreo);
        phoneField = view.findViewById(R.id.editCelular);
        userField = view.findViewById(R.id.editUsuario);
        passwordField = view.findViewById(R.id.editClave);
        confirmField = view.findViewById(R.id.editConfirmarClave);
        Button register = view.findViewById(R.id.btnRegistrarEmpresa);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check in validate passes.
                if (validate()) {
                    register();
                }
            }
        });
        view.findViewById(R.id.textVolverLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without sending, going back to the screen below on the back stack.
                getParentFragmentManager().popBackStack();
            }
        });
        return view;
    }

    private static String text(EditText field) {
        // Trimming makes a field of only spaces count as empty, and the same trimmed text is what
        // gets sent. For example, " ana " becomes "ana".
        return field.getText().toString().trim();
    }

    /** Marks the first empty required field; the passwords must match. */
    private boolean validate() {
        // Surname and phone are not in this list, so they may be left blank. The fields are
        // checked in this order; only the first empty one gets the error and focus, and the rest
        // are not checked.
        EditText[] required = {companyNameField, companySlugField, nameField, emailField, userField, passwordField, confirmField};
        for (EditText field : required) {
            if (text(field).isEmpty()) {
                field.setError(getString(R.string.campo_requerido));
                field.requestFocus();
                return false;
            }
        }
        // Both values are compared after trimming, so "clave1 " and "clave1" count as equal.
        if (!text(passwordField).equals(text(confirmField))) {
            confirmField.setError(getString(R.string.claves_no_coinciden));
            confirmField.requestFocus();
            return false;
        }
        return true;
    }

    private void register() {
        // Checked before anything is built or shown, so offline the user only gets the toast and
        // no progress indicator.
        if (!SessionManager.isNetworkAvailable(activity, TAG)) {
            Toast.makeText(activity, getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Final so the response callback can store the same slug that was sent.
            final String slug = text(companySlugField);
            String user = text(userField);
            Map<String, String> params = new HashMap<>();
            // Each value is URL-encoded as UTF-8 before QueryBuilder joins them. For example, "Ana
            // María" becomes "Ana+Mar%C3%ADa".
            params.put(Keys.companyNameKey, URLEncoder.encode(text(companyNameField), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(slug, "UTF-8"));
            params.put(Keys.personNameKey, URLEncoder.encode(text(nameField), "UTF-8"));
            params.put(Keys.personSurnameKey, URLEncoder.encode(text(surnameField), "UTF-8"));
            params.put(Keys.personEmailKey, URLEncoder.encode(text(emailField), "UTF-8"));
            params.put(Keys.personMobilePhoneKey, URLEncoder.encode(text(phoneField), "UTF-8"));
            params.put(Keys.userUserKey, URLEncoder.encode(user, "UTF-8"));
            // The password is encrypted with the user name passed as the first argument, and the
            // result is URL-encoded like the other values.
            params.put(Keys.userPasswordKey, URLEncoder.encode(AesCrypto.encryptWithPaddedKey(user, text(passwordField)), "UTF-8"));
            // Shown only after every parameter is built. Each path after this point, whether
            // response, failure or exception, calls hideProgress.
            SessionManager.showProgress(activity);
            // The query string comes from the parameter map, and the headers come from
            // ServiceFactory for this activity.
            Call<ResponseBody> call = ServiceFactory.createService(RemoteApi.class).registro_empresa(QueryBuilder.build(params), ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Hidden first, whatever the response holds, so a failed parse below cannot
                    // leave the indicator on screen.
                    SessionManager.hideProgress();
                    try {
                        // A non-2xx reply or a detached fragment ends here silently, with no toast
                        // and the form left as it is.
                        if (!response.isSuccessful() || activity == null) {
                            return;
                        }
                        // The body can be read only once, so it is kept as a string and used both
                        // for the JSON message and for parseFlagTwo.
                        String body = response.body().string();
                        JSONObject json = new JSONObject(body);
                        // A missing or null "mensaje" falls back to the generic wrong-information
                        // text.
                        String message = json.isNull("mensaje") ? getString(R.string.informacion_incorrecta) : json.getString("mensaje");
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        // The toast is shown in either case. Only when parseFlagTwo(body) is false
                        // is the slug saved and the screen closed; otherwise the form stays
                        // filled.
                        if (!ResponseParser.parseFlagTwo(body)) {
                            session.setCompanySlug(slug);
                            getParentFragmentManager().popBackStack();
                        }
                    } catch (Exception e) {
                        // Covers JSON parse errors and a null body, which are logged without
                        // telling the user.
                        Log.w(TAG, e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport-level failure, such as no connection or a timeout, as opposed to a
                    // server reply.
                    SessionManager.hideProgress();
                    Log.w(TAG, t);
                    if (activity != null) {
                        Toast.makeText(activity, activity.getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            // Reached if encoding, encryption or building the call throws. hideProgress is called
            // even if the indicator was never shown.
            SessionManager.hideProgress();
            Log.w(TAG, e);
        }
    }
}
