/*
 * Fills the fields once in onCreateView from the login JSON kept in the session, as parsed by
 * ResponseParser. The save button runs saveProfile only when the name is not blank. saveProfile
 * sends the session credentials with the five trimmed fields. When the answer reports success, its
 * callback passes those same captured values to keepProfile, so the kept JSON and the drawer show
 * what was sent, not the fields as they are now. Progress is hidden in both callbacks and in the
 * catch.
 */
package com.velvavio.movil.ficha;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velvavio.movil.R;
import com.velvavio.movil.user.User;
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
 * The logged-in user's profile (drawer "Mi perfil"): names, email, mobile and address, read from
 * the login answer kept in the session and saved with ws_usuario/v1/actualizar_perfil. On success
 * the kept answer and the drawer's name follow the new values.
 */
public class ModificarPerfilFragment extends Fragment {

    private static final String TAG = ModificarPerfilFragment.class.getSimpleName();

    /**
     * Set in onAttach when the context is an Activity. It is used for the title, the Toasts and
     * the drawer header lookup.
     */
    private Activity activity;
    private SessionManager session;
    private EditText nameField, surnameField, emailField, phoneField, addressField;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modificar_perfil, container, false);
        activity.setTitle(getString(R.string.mi_perfil));
        session = new SessionManager(activity);
        TextView userText = view.findViewById(R.id.textUsuarioPerfil);
        nameField = view.findViewById(R.id.editNombres);
        surnameField = view.findViewById(R.id.editApellidos);
        emailField = view.findViewById(R.id.editCorreo);
        phoneField = view.findViewById(R.id.editCelular);
        addressField = view.findViewById(R.id.editDireccion);

        userText.setText(session.getUser());
        // A missing or blank kept login leaves all five fields empty without parsing. Only the
        // username text above is filled in that case.
        String login = session.getJsonLogin();
        if (login != null && !login.trim().isEmpty()) {
            User user = new ResponseParser(activity, null).parseUsuario(login, false);
            nameField.setText(user.getPersonName());
            surnameField.setText(user.getPersonLastName());
            emailField.setText(user.getPersonEmail());
            phoneField.setText(user.getPersonPhone());
            addressField.setText(user.getPersonAddress());
        }

        Button save = view.findViewById(R.id.btnGuardarPerfil);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required, and the other fields may be sent empty. A blank name
                // puts the error on the field and moves focus there, with no network call.
                if (nameField.getText().toString().trim().isEmpty()) {
                    nameField.setError(getString(R.string.campo_requerido));
                    nameField.requestFocus();
                } else {
                    saveProfile();
                }
            }
        });
        return view;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void saveProfile() {
        // With no network, only a toast is shown and nothing is sent. Progress has not been shown
        // yet, so nothing needs hiding.
        if (!SessionManager.isNetworkAvailable(activity, TAG)) {
            Toast.makeText(activity, getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The values are captured as finals, so the callback uses what was typed when the call
            // was sent, even if the user edits the fields while the call runs.
            final String name = text(nameField), surname = text(surnameField), email = text(emailField),
                    phone = text(phoneField), address = text(addressField);
            Map<String, String> params = new HashMap<>();
            // Each value is URL-encoded as UTF-8 before the map goes to QueryBuilder.build. An
            // encoding failure ends in the outer catch.
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            params.put(Keys.personNameKey, URLEncoder.encode(name, "UTF-8"));
            params.put(Keys.personSurnameKey, URLEncoder.encode(surname, "UTF-8"));
            params.put(Keys.personEmailKey, URLEncoder.encode(email, "UTF-8"));
            params.put(Keys.personMobilePhoneKey, URLEncoder.encode(phone, "UTF-8"));
            params.put(Keys.personAddressKey, URLEncoder.encode(address, "UTF-8"));
            SessionManager.showProgress(activity);
            Call<ResponseBody> call = ServiceFactory.createService(RemoteApi.class).actualizar_perfil(QueryBuilder.build(params), ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    SessionManager.hideProgress();
                    try {
                        // A non-successful HTTP answer is dropped here. The user sees nothing
                        // apart from the progress indicator going away.
                        if (!response.isSuccessful() || activity == null) {
                            return;
                        }
                        String body = response.body().string();
                        JSONObject json = new JSONObject(body);
                        // A false parseFlagTwo counts as success: the profile is kept locally and
                        // the server's "mensaje" is shown. If "mensaje" is null or absent (isNull
                        // is true for both), perfil_actualizado is shown instead. Otherwise
                        // nothing is kept, and the fallback text is informacion_incorrecta.
                        if (!ResponseParser.parseFlagTwo(body)) {
                            keepProfile(name, surname, email, phone, address);
                            Toast.makeText(activity, json.isNull("mensaje") ? getString(R.string.perfil_actualizado) : json.getString("mensaje"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, json.isNull("mensaje") ? getString(R.string.informacion_incorrecta) : json.getString("mensaje"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // A null body or a body that is not JSON ends here. It is only logged, and
                        // the user gets no message.
                        Log.w(TAG, e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    // A network failure is only logged, and the user sees no message.
                    Log.w(TAG, t);
                }
            });
        } catch (Exception e) {
            // Reached if encoding or building the call throws. Hiding progress here also covers
            // the case where showProgress has already run.
            SessionManager.hideProgress();
            Log.w(TAG, e);
        }
    }

    /** Writes the saved values into the kept login answer and the drawer header. */
    private void keepProfile(String name, String surname, String email, String phone, String address) {
        try {
            // The new values are written into the "usuario" object of the kept login answer, so a
            // later onCreateView parses and shows them. For example, name "Ana" and surname "Ruiz"
            // set prsnaNmbre to "Ana" and prsnaAplldo to "Ruiz".
            JSONObject login = new JSONObject(session.getJsonLogin());
            JSONObject user = login.getJSONObject("usuario");
            user.put("prsnaNmbre", name);
            user.put("prsnaAplldo", surname);
            user.put("prsnaCrreoElctrnco", email);
            user.put("prsnaTlfnoCllar", phone);
            user.put("prsnaDrccion", address);
            session.saveUserJson(login.toString());
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        // Runs even when the JSON update above failed, so the drawer name can change while the
        // kept answer still holds the old values. For example, "Ana" and "Ruiz" become "Ana Ruiz".
        session.setUserName(name + " " + surname);
        // The header is looked up in the host activity. If no R.id.textView is found, only the
        // header text update is skipped.
        TextView header = activity.findViewById(R.id.textView);
        if (header != null) {
            header.setText(session.getDisplayName());
        }
    }
}
