/*
 * Lets the session change the password of one user account, whose name and id arrive as fragment
 * arguments. onCreateView reads those arguments, colors the button and the host activity's banner
 * views from session settings, builds the API service, and wires the button so that modificarClave
 * runs only after validarCampos passes. modificarClave shows a progress indicator, URL-encodes the
 * session credentials with the target user and new password into a query, and enqueues the
 * change-password call; a successful response is shown as a toast of its "mensaje" field. The
 * Activity captured in onAttach is the context for every step, so attachment must come first.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

public class CambiarClaveFragment extends Fragment implements Serializable, ProgressListener {
    private String tag = this.getClass().getSimpleName();
    /**
     * Set only when the attached context is an Activity; onCreateView, validarCampos and the
     * request callbacks all use it as context.
     */
    private Activity actividad;
    SessionManager sesion;
    TextView vistaMensaje;
    TextView vistaLlamada;
    TextView botonModificar;
    Dialog dialogo;
    RemoteApi servicioApi;
    TextView campoClave;
    TextView confirmarClave;
    /**
     * Both stay null when the fragment has no arguments bundle, and URLEncoder.encode on a null
     * usuarioModificar throws, so modificarClave's outer catch hides the indicator and no request
     * is sent.
     */
    private String usuarioModificar;
    private String idUsuario   ;

    public CambiarClaveFragment() {
        Calendar mes = Calendar.getInstance();

    }

    private void setActividad(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.actividad = (Activity) context;
        }
    }
    /**
     * Returns before the server answers; the progress indicator is the only sign of the pending
     * call until a callback hides it.
     */
    private void modificarClave()  {
        try {

            SessionManager.showProgress(actividad);

            Map<String, String> parametros = new HashMap<>();
            // Session user, session password under the token key and company slug under the
            // device-id key are each UTF-8 URL-encoded before QueryBuilder joins the map into the
            // query string.
            parametros.put(Keys.USERNAME, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            parametros.put(Keys.TOKEN, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            parametros.put(Keys.DEVICE_ID, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            parametros.put("usrio_usrio_modificar", URLEncoder.encode(usuarioModificar, "UTF-8"));
            // This sends the trimmed text, which validarCampos compares and the login sends.
            parametros.put("usrio_usrio_clave", URLEncoder.encode(campoClave.getText().toString().trim()));
            parametros.put("usrio_usrio_id", idUsuario);

            String query = QueryBuilder.build(parametros);
            // enqueue does not block, and Retrofit runs exactly one of the two callbacks below for
            // each call.
            servicioApi.cambiar_clave(query, ServiceFactory.buildHeaders(actividad)).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable errorCausa) {
                    // A transport failure only hides the indicator and logs the throwable; the
                    // user gets no message.
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(errorCausa));
                    Log.d("info AdDetails error", String.valueOf(errorCausa.getMessage() + errorCausa.getCause() + errorCausa.fillInStackTrace()));

                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> respuesta) {
                    try {
                        if (respuesta.isSuccessful()) {
                            String respuestaCuerpo = respuesta.body().string();
                            JSONObject respuestaJSON = new JSONObject(respuestaCuerpo);
                            // Whatever parseFlagTwo returns, the toast built here shows the
                            // server's "mensaje" field for LENGTH_LONG; a non-2xx response skips
                            // the toast entirely.
                            Toast mensajeToast = !ResponseParser.parseFlagTwo(respuestaCuerpo) ?
                                    Toast.makeText(actividad, respuestaJSON.getString("mensaje"), Toast.LENGTH_LONG) : Toast.makeText(actividad, respuestaJSON.getString("mensaje"), Toast.LENGTH_LONG);
                            mensajeToast.show();
                        }
                        SessionManager.hideProgress();
                    } catch (Exception e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }
    /**
     * Checks run in order and stop at the first failure: empty new password, empty confirmation,
     * then a mismatch after trimming both. For example "abc1 " and "abc1" match, while "abc1" and
     * "abc2" raise the confirmar_clave toast.
     */
    private boolean validarCampos(){

        if(Utilities.isTextViewEmpty(campoClave)) {
            campoClave.setError("!");
            campoClave.requestFocus();
            return  false;
        }

        if(Utilities.isTextViewEmpty(confirmarClave)) {
            confirmarClave.setError("!");
            confirmarClave.requestFocus();
            return  false;
        }
        if(!campoClave.getText().toString().trim().equals(confirmarClave.getText().toString().trim())){
            Toast.makeText(actividad, getString(R.string.confirmar_clave), Toast.LENGTH_LONG).show();
            return false;
        }


        return true;
    }
    @Override
    public void onCallAction(int progreso) {
        cerrarDialogo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.setActividad(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.setActividad(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflador, ViewGroup contenedor, Bundle instanceState) {
        View vistaFragmento = inflador.inflate(R.layout.fragment_modificar_clave, contenedor, false);



        sesion = new SessionManager(actividad);
        Bundle argumentos = getArguments();
        if (argumentos != null) {
            // A bundle without these keys yields "0" for each, which modificarClave then sends as
            // target user and id.
            this.usuarioModificar = argumentos.getString(Keys.USERNAME, "0");
            this.idUsuario = argumentos.getString(Keys.ID, "0");
        }
        actividad.setTitle(getString(R.string.cambiar_clave));

        RadioGroup grupo = vistaFragmento.findViewById(R.id.radiogroup);
        botonModificar = vistaFragmento.findViewById(R.id.btnModificar);
        // The one session button color is passed as both colors of createButtonDrawable;
        // Color.parseColor throws IllegalArgumentException on a malformed value, aborting view
        // creation.
        botonModificar.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getButtonColor()), Color.parseColor(sesion.getButtonColor())));
        campoClave = vistaFragmento.findViewById(R.id.textClave);
        confirmarClave = vistaFragmento.findViewById(R.id.textConfirmarClave);
        botonModificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validarCampos()){
                    modificarClave();
                }

            }
        });

        // These views are looked up in the host activity's layout, not this fragment's, and may be
        // absent, hence the null checks.
        vistaMensaje = actividad.findViewById(R.id.message);
        vistaLlamada = actividad.findViewById(R.id.call);
        if (vistaMensaje != null) {
            vistaMensaje.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        }
        if (vistaLlamada != null) {
            vistaLlamada.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        }

        final RatingBar ratingBar = vistaFragmento.findViewById(R.id.ratingBar);
        final CardView tarjetaRating = vistaFragmento.findViewById(R.id.card_viewRating);
        LinearLayoutManager manejadorDiseno = new LinearLayoutManager(actividad);
        manejadorDiseno.setOrientation(LinearLayoutManager.VERTICAL);

        // isLocal selects a plain service or an authenticated one built from the session base URL
        // and password; it is assigned before the view and its button reach the user.
        servicioApi = sesion.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, sesion.getBaseUrl(), sesion.getPassword(), actividad);

        return vistaFragmento;
    }


    @Override
    public void onResume() {
        // An IllegalStateException from the superclass is printed and not rethrown.
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void cerrarDialogo() {
        if (dialogo != null) {
            dialogo.dismiss();
        }
    }


}
