/*
 * Loads the users list from the server, shows it through UserAdapter, and supports deleting a user
 * or opening the password screen for one. onCreateView wires views, records the users screen in
 * the session, builds the API service, seeds the date fields and calls cargarUsuarios at once. A
 * successful load passes the "usuarios" array to mostrarUsuarios, which rebuilds the shared list
 * and binds a new adapter that also receives this fragment. Deleting goes through
 * mostrarDialogoEliminar then eliminarUsuario, which closes the dialog and reloads on success;
 * abrirCambiarClave passes name and id to CambiarClaveFragment and swaps it in with a back-stack
 * entry.
 */
package com.velvavio.movil.recaudo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.datos.cliente.InstallmentDao;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.UserAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.Listeners.ProgressListener;
import com.velvavio.movil.utilidad.model.ClientRecord;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioFragment extends Fragment implements Serializable, ProgressListener {
    /**
     * Static, so the values are shared by every instance and outlive a single view; onCreateView
     * overwrites them only when arguments are present.
     */
    public static String filtroHasta,filtroDesde;
    private String tag = this.getClass().getSimpleName();
    private Activity actividad;
    SessionManager sesion;
    /**
     * Cleared and refilled by mostrarUsuarios; each new adapter is built over this same list
     * object.
     */
    private  ArrayList<ClientRecord> usuarios = new ArrayList<>();
    UserAdapter adaptador;
    TextView vistaLlamada;
    /**
     * Assigned only by mostrarDialogoEliminar; eliminarUsuario dismisses it after a successful
     * delete.
     */
    Dialog dialogo;
    RemoteApi servicioApi;
    EditText fechaDesde;
    EditText fechaHasta;
    CardView tarjetaRating;
    RecyclerView listaRating;

    public UsuarioFragment() {
        Calendar mes = Calendar.getInstance();
    }

    private void setActividad(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.actividad = (Activity) context;
        }
    }

    /**
     * Checks connectivity first; only then builds the credential query, shows the progress
     * indicator and enqueues the users request, whose success path feeds mostrarUsuarios.
     */
    private void cargarUsuarios() {
        try {
            if(SessionManager.isNetworkAvailable(actividad, tag)) {
                Map<String, String> parametros = new HashMap<>();
                parametros.put(Keys.USERNAME, URLEncoder.encode(sesion.getUser(), "UTF-8"));
                parametros.put(Keys.TOKEN, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
                parametros.put(Keys.DEVICE_ID, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
                String query = QueryBuilder.build(parametros);
                SessionManager.showProgress(actividad);

                servicioApi.usuarios(query, ServiceFactory.buildHeaders(actividad)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable errorCausa) {
                        // Each throwable passes through all three checks. A TimeoutException
                        // toasts in the first block; a SocketTimeoutException toasts in the second
                        // and is logged by the else branch; a NullPointerException toasts once in
                        // the second and logs in the third. Every case hides the indicator in the
                        // final if/else.
                        if (errorCausa instanceof TimeoutException) {
                            Toast.makeText(actividad, sesion.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                            SessionManager.hideProgress();
                        }
                        if (errorCausa instanceof SocketTimeoutException || errorCausa instanceof NullPointerException) {
                            Toast.makeText(actividad, sesion.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                            SessionManager.hideProgress();
                        }

                        if (errorCausa instanceof NullPointerException || errorCausa instanceof UnknownError || errorCausa instanceof NumberFormatException) {
                            Log.d("info MenuSearch ", "NullPointert Exception" + errorCausa.getLocalizedMessage());
                            SessionManager.hideProgress();
                        } else {
                            SessionManager.hideProgress();
                            Log.d("info MenuSearch err", String.valueOf(errorCausa));
                            Log.d("info MenuSearch err",String.valueOf(errorCausa.getMessage() + errorCausa.getCause() + errorCausa.fillInStackTrace()));
                        }
                    }
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> respuesta) {

                        try {
                            if (respuesta.isSuccessful()) {
                                // getJSONArray throws JSONException when "usuarios" is missing;
                                // that catch leaves the shown list as it was and only hides the
                                // indicator.
                                String respuestaCuerpo = respuesta.body().string();
                                JSONObject respuestaJSON = new JSONObject(respuestaCuerpo);

                                mostrarUsuarios(respuestaJSON.getJSONArray("usuarios"));
                            }
                            SessionManager.hideProgress();
                        } catch (JSONException errorJSON) {
                            SessionManager.hideProgress();
                            errorJSON.printStackTrace();
                        }catch (IOException e) {
                            SessionManager.hideProgress();
                            e.printStackTrace();
                        }

                        SessionManager.hideProgress();
                    }
                });
            }else{
                // No indicator was shown on this path; the user gets the revise_conexion_internet
                // toast instead of a request.
                SessionManager.hideProgress();
                Toast.makeText(actividad, getString(R.string.revise_conexion_internet), Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){
            // Errors while encoding or building the request are printed only.
            e.printStackTrace();
        }
    }
    /**
     * Sends the user id under Keys.ID with the session credentials. On a 2xx reply it toasts the
     * server "mensaje", dismisses the confirmation dialog and reloads through cargarUsuarios; it
     * needs dialogo from mostrarDialogoEliminar, the only place that assigns it.
     */
    private void eliminarUsuario(final String id) {
        try {
            SessionManager.showProgress(actividad);
            Map<String, String> parametros = new HashMap<>();
            parametros.put(Keys.USERNAME, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            parametros.put(Keys.TOKEN, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            parametros.put(Keys.DEVICE_ID, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            parametros.put(Keys.ID, URLEncoder.encode(id, "UTF-8"));
            String query = QueryBuilder.build(parametros);
            servicioApi.eliminar_usuario(query, ServiceFactory.buildHeaders(actividad)).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable errorCausa) {
                    // A transport failure hides the indicator without any message, and the
                    // confirmation dialog stays open.
                    SessionManager.hideProgress();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> respuesta) {
                    try {
                        if (respuesta.isSuccessful()) {
                            String respuestaCuerpo = respuesta.body().string();
                            JSONObject respuestaJSON = new JSONObject(respuestaCuerpo);
                            Toast.makeText(actividad, respuestaJSON.getString("mensaje"), Toast.LENGTH_LONG).show();
                            dialogo.dismiss();
                            cargarUsuarios();
                        }
                    } catch (JSONException errorJSON) {
                        SessionManager.hideProgress();
                        errorJSON.printStackTrace();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    } finally {
                        SessionManager.hideProgress();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }
    /**
     * Replaces whatever fills frameContainer with the given fragment, using the four custom
     * animations for enter, exit and their back-navigation counterparts, and records the step on
     * the back stack under the same tag so Back returns here. Any exception, such as a commit
     * after state was saved, is only printed.
     */
    public void reemplazarFragmento(Fragment instanciaFragmento, String fragmentoActivo) {
        try {
            FragmentTransaction transicionFragmento = getFragmentManager().beginTransaction();

            transicionFragmento.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
            transicionFragmento.replace(R.id.frameContainer, instanciaFragmento, fragmentoActivo);
            transicionFragmento.addToBackStack(fragmentoActivo);
            transicionFragmento.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallAction(int progreso) {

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
        View vistaFragmento = inflador.inflate(R.layout.fragment_usuario, contenedor, false);
        sesion = new SessionManager(actividad);
        InstallmentDao cuotaDao = new InstallmentDao(actividad);
        actividad.setTitle(getString(R.string.usuarios));
        fechaDesde = vistaFragmento.findViewById(R.id.textFechaDesde);
        fechaHasta = vistaFragmento.findViewById(R.id.textFechaHasta);
        vistaLlamada = actividad.findViewById(R.id.call);
        if (vistaLlamada != null) {
            vistaLlamada.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        }


        TextView nombreCliente = vistaFragmento.findViewById(R.id.nombre_cliente);
        TextView botonBuscar = vistaFragmento.findViewById(R.id.btnBuscar);
        TextView botonReportes = vistaFragmento.findViewById(R.id.report);
        tarjetaRating = vistaFragmento.findViewById(R.id.card_viewRating);
        listaRating = vistaFragmento.findViewById(R.id.ratingRecylerView);
        LinearLayoutManager manejadorDiseno = new LinearLayoutManager(actividad);
        manejadorDiseno.setOrientation(RecyclerView.VERTICAL);
        listaRating.setLayoutManager(manejadorDiseno);
        // With nested scrolling off, the RecyclerView does not take part in a parent's nested
        // scroll.
        ViewCompat.setNestedScrollingEnabled(listaRating, false);

        // Records in the session that the users screen is the current one.
        sesion.setScreen(Keys.SCREEN_USERS);
        servicioApi = sesion.isLocal() ? ServiceFactory.createService(RemoteApi.class) : ServiceFactory.createAuthenticatedService(RemoteApi.class, sesion.getBaseUrl(), sesion.getPassword(), actividad);
        Bundle argumentos = getArguments();
        if (argumentos != null) {
            // Bundle.getString returns "0" for a missing or null entry, which is not blank, so
            // with a bundle the date fields get today only when both values are blank, such as two
            // empty strings; otherwise they keep the layout's text.
            filtroDesde = argumentos.getString(Keys.DATE_FROM, "0");
            filtroHasta = argumentos.getString(Keys.DATE_TO, "0");

            if(Utilities.isNullOrBlank(filtroHasta) && Utilities.isNullOrBlank(filtroDesde)){
                fechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
                fechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            }
        }else {
            // Without any bundle both fields always start at today's date in yyyy/MM/dd form.
            fechaHasta.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
            fechaDesde.setText(Utilities.formatDate(new Date(), "yyyy/MM/dd"));
        }
        // The list reloads on every view creation; the date fields are not part of the request.
        cargarUsuarios();
        return vistaFragmento;
    }


    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list first, then maps each JSON object to a ClientRecord; an empty array leaves
     * the list empty and the card and adapter untouched. ClientRecord fields are reused: login
     * name goes to mobile, route to notes, state name to extra and role name to status.
     */
    void mostrarUsuarios(JSONArray usuariosJSON){
        usuarios.clear();
        try {
            if(usuariosJSON.length() > 0) {
                for (int i = 0; i < usuariosJSON.length(); i++) {
                    ClientRecord usuario = new ClientRecord();

                    JSONObject datosUsuarios = usuariosJSON.getJSONObject(i);

                    // getString throws JSONException when id, name, login, document or role is
                    // missing, ending the loop with a partial list and no new adapter.
                    usuario.setIdentifier(datosUsuarios.getString("id"));
                    usuario.setName(datosUsuarios.getString("prsnaNmbre"));
                    usuario.setMobile(datosUsuarios.getString("usrioUsrio"));
                    usuario.setDocument(datosUsuarios.getString("prsnaNmroIdntfccion"));
                    // isNull is true for an absent key or a JSON null, so these three optional
                    // fields become empty strings instead of failing.
                    usuario.setNotes(datosUsuarios.isNull("ruta")?"" : datosUsuarios.getString("ruta"));
                    usuario.setEmail(datosUsuarios.isNull("prsnaCrreoElctrnco")? "" : datosUsuarios.getString("prsnaCrreoElctrnco"));
                    usuario.setExtra(datosUsuarios.isNull("estdoUsrioNombre")? "" : datosUsuarios.getString("estdoUsrioNombre"));
                    usuario.setStatus(datosUsuarios.getString("rolNombre"));

                    usuarios.add(usuario);
                }
                adaptador = new UserAdapter(actividad, usuarios, UsuarioFragment.this, sesion);

                boolean banderaUsuario = (usuarios.size() > 0);

                if (banderaUsuario & listaRating != null) {
                    listaRating.setAdapter(adaptador);
                }
                // The card becomes visible only after a non-empty array has been mapped.
                tarjetaRating.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a fresh confirmation dialog on each call and stores it in dialogo, replacing any
     * earlier one; the layout's send and cancel buttons are relabelled and tinted with the session
     * primary color, and tapping outside closes it.
     */
    public void mostrarDialogoEliminar(final String id){

        dialogo = new Dialog(actividad , R.style.customDialog);
        dialogo.setCanceledOnTouchOutside(true);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setContentView(R.layout.dialog_reportes);
        // A fully transparent window background leaves only the layout's own drawn content
        // visible.
        dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        final Button aceptarBoton = ((Button) dialogo.findViewById(R.id.send_button));
        aceptarBoton.setText(actividad.getString(R.string.aceptar));
        final Button cancelarBoton = dialogo.findViewById(R.id.cancel_button);
        cancelarBoton.setText(R.string.cancelar);
        aceptarBoton.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        cancelarBoton.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        TextView confirmarLbl = dialogo.findViewById(R.id.editText3);
        confirmarLbl.setText(actividad.getString(R.string.proceder_eliminar));

        aceptarBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The dialog stays open while the request runs; eliminarUsuario closes it only after
              // a 2xx response.
              eliminarUsuario(id);
            }
        });
        cancelarBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogo.dismiss();
            }
        });

        dialogo.show();
    }

    /**
     * Puts the user name under Keys.USERNAME and the id under Keys.ID, the keys
     * CambiarClaveFragment reads in onCreateView; "FragmentCambiarClave" serves as both fragment
     * tag and back-stack name.
     */
    public void abrirCambiarClave(String usuario, String id){
        Fragment fragmento = new CambiarClaveFragment();
        Bundle argumentos = new Bundle();
        argumentos.putString(Keys.USERNAME,usuario);
        argumentos.putString(Keys.ID,id);
        fragmento.setArguments(argumentos);
        reemplazarFragmento(fragmento,"FragmentCambiarClave");
    }


}
