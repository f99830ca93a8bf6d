/*
 * Android form fragment that registers a new client or edits one passed in its arguments, then
 * sends the data to the server with the session credentials. onCreateView binds the views, copies
 * any passed CreditRecord into the fields and state strings, then fills the day checkboxes from a
 * server call and the type and route spinners from local data. Tapping the photo leads through a
 * camera or gallery chooser to onActivityResult, which uploads the image and keeps its generated
 * name in imagenNombre. Send runs validarFormulario and then guardarCliente, which reads the
 * shared state (tipoProductoId, codigoRuta, clienteId, imagenNombre, opcionesSeleccionadas) and
 * afterwards opens RegistrarPrestamoFragment for a new client or goes back after an edit.
 */
package com.velvavio.movil.ficha;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.gson.Gson;
import com.velvavio.movil.R;
import com.velvavio.movil.clienttype.ClientType;
import com.velvavio.movil.clienttype.ClientTypeCache;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.datos.IdTextoActivo;
import com.velvavio.movil.location.LocationRepository;
import com.velvavio.movil.ruta.Ruta;
import com.velvavio.movil.ruta.RutaDao;
import com.velvavio.movil.user.UserDao;
import com.velvavio.movil.utilidad.ImagePayload;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.ClientSpinnerAdapter;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.KeyValuePair;
import com.velvavio.movil.vista.principal.HomeActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistroClienteFragment extends Fragment implements Listeners.ProgressListener {

    /**
     * Bound in onCreateView; guardarCliente reads their text as request values, and some are
     * upper-cased first.
     */
    TextView correoText, posicionText, celularText, nombreText, direccionText, apellidoText, empresaText;
    TextView documentoText, campoDepartamento;
    TextView campoReferencia; // no se enlaza con ninguna vista
    TextView botonEnviar;

    /**
     * Record received in the arguments; it stays null when the form creates a client, and
     * guardarCliente checks this to choose between opening the loan screen and going back.
     */
    CreditRecord cliente;

    ImageView fotoImagen;
    LinearLayout layoutPerfil;
    Spinner tipoProductoSpinner, rutaSpinner;
    LinearLayout contenedorOpciones;
    TextView botonCancelar;
    Dialog dialogoMensaje;
    /**
     * Supplies the client types shown in tipoProductoSpinner.
     */
    ClientTypeCache departamentoRepo;
    UserDao tipoProductoRepo;
    RutaDao rutaRepo;
    /**
     * Built with this fragment as its ProgressListener, so its callbacks reach onCallAction.
     */
    Listeners permissionHelper;

    /**
     * Taken from cliente.getEmail(); guardarCliente sends it as the department value, or the
     * campoDepartamento text when it is blank.
     */
    String departamentoCodigo;
    /**
     * Taken from cliente.getDocumentNumber() and sent as the city value, or an empty string when
     * blank.
     */
    String referenciaCliente;
    /**
     * Type id sent with the client; cargarTiposProducto defaults it to the first type and the
     * spinner listener replaces it on each selection.
     */
    String tipoProductoId;
    /**
     * Name of the client image: the stored one from cliente.getCity(), or the timestamp name set
     * by subirImagen; sent as field 3.
     */
    String imagenNombre;
    /**
     * Id of the edited client from getDayCount(); it stays null when creating, and guardarCliente
     * passes it through trimToEmpty.
     */
    private String clienteId;
    /**
     * Log tag, the simple class name in upper case.
     */
    private String etiqueta = this.getClass().getSimpleName().toUpperCase();
    /**
     * Route id sent with the client; set from the record's getPaymentCount() and then by the route
     * spinner listener.
     */
    String codigoRuta;

    SessionManager sesion;

    /*******************************************************************************************************************
     * ESTADOS
     ******************************************************************************************************************/
    private Activity actividad;
    /**
     * Checkbox option id mapped to its checked state; cargarOpciones seeds every option, clicks
     * update it, and serializarOpciones turns it into the days value.
     */
    Map<Integer, Boolean> opcionesSeleccionadas = new HashMap<>();
    /**
     * Request codes that tell camera and gallery results apart in onActivityResult, so the two
     * values must differ.
     */
    private int requestCaptura = 0;
    private int requestGaleria = 1;

    /**
     * Public no-argument constructor, needed because the fragment manager recreates fragments
     * through it.
     */
    public RegistroClienteFragment() {

    }

    /**
     * Parses the server response into options and adds one checkbox per option to
     * contenedorOpciones; an empty list adds nothing, and any exception is printed while boxes
     * already added stay.
     */
    private void cargarOpciones(String respuesta) {
        try {
            ResponseParser utilerias = new ResponseParser(getContext(), null);
            List<IdTextoActivo> opciones = utilerias.parseEstados(respuesta);
            if (!opciones.isEmpty()) {
                ScrollView scrollView = new ScrollView(getContext());
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(linearLayout);
                for (int i = 0; i < opciones.size(); i++) {
                    final IdTextoActivo opcion = opciones.get(i);
                    CheckBox checkBox = new CheckBox(getContext());
                    checkBox.setId(opcion.getId());
                    checkBox.setText(opcion.getNombre());
                    // The option rides on the view tag so the shared click listener can read its
                    // id back.
                    checkBox.setTag(opcion);
                    checkBox.setChecked(opcion.getActivo());
                    // Every option is put in the map with its initial state, so unchanged boxes
                    // are sent with what the server returned.
                    if (opcion.getActivo()) {
                        opcionesSeleccionadas.put(opcion.getId(), true);
                    } else {
                        opcionesSeleccionadas.put(opcion.getId(), false);
                    }
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IdTextoActivo checkOpcion = (IdTextoActivo)v.getTag();
                            // The checkbox has already toggled when the click arrives, so
                            // isChecked gives the new state.
                            if (((CheckBox)v).isChecked()) {
                                opcionesSeleccionadas.put(checkOpcion.getId(), true);
                            } else {
                                opcionesSeleccionadas.put(checkOpcion.getId(), false);
                            }
                        }
                    });
                    contenedorOpciones.addView(checkBox);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server for the client's day options, sending the session credentials and the client
     * id ("-1" when creating), then passes the body to cargarOpciones.
     */
    private void cargarDetalleCliente(final String clienteId) {
        try {
            SessionManager.showProgress(actividad);
            Map<String, String> parametros = new HashMap<>();
            parametros.put(Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            parametros.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            parametros.put(Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            // Unlike the credentials, the id goes in without URL encoding.
            parametros.put("clienteid", clienteId);
            String body = QueryBuilder.build(parametros);
            Call<ResponseBody> call = ServiceFactory.createService(RemoteApi.class).clienteDias(body, ServiceFactory.buildHeaders(
                    actividad));
            // Asynchronous; Retrofit on Android runs the callback on the main thread, which
            // cargarOpciones needs because it adds views.
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        // A non-2xx response loads no options; the progress indicator is hidden on
                        // each path.
                        if (response.isSuccessful()) {
                            String respuesta = response.body().string();
                            cargarOpciones(respuesta);
                        }
                        SessionManager.hideProgress();
                    } catch (Exception ex) {
                        SessionManager.hideProgress();
                        ex.printStackTrace();
                    }
                    SessionManager.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf((t.getMessage() + t.getCause() + t.fillInStackTrace())));
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Fills rutaSpinner with the local routes, keyed by route id, and selects the passed route if
     * one is given.
     */
    private void cargarRutas(String rutaSeleccionada) {
        final List<Ruta> rutas = rutaRepo.findAll();
        ArrayList<KeyValuePair> lista = new ArrayList<>();
        for (int i = 0; i < rutas.size(); i++) {
            // When a route was passed, codigoRuta is first set to the first route's id; the
            // listener replaces it once the selection below is delivered.
            if (i == 0) {
                if (rutaSeleccionada != null && !rutaSeleccionada.trim().isEmpty()) {
                    codigoRuta = String.valueOf(rutas.get(i).getRutaId());
                }
            }
            KeyValuePair registro = new KeyValuePair();
            registro.setKey(String.valueOf(rutas.get(i).getRutaId()));
            registro.setValue(rutas.get(i).getNombreRuta());
            lista.add(registro);
        }
        OptionSpinnerAdapter adaptador = new OptionSpinnerAdapter(actividad, lista, true);
        rutaSpinner.setAdapter(adaptador);
        rutaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes rutas directly, which holds because lista is built from rutas
                // in the same order.
                codigoRuta = String.valueOf(rutas.get(position).getRutaId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Keys are compared as strings; for routes with ids 2, 4 and 9 and rutaSeleccionada "4",
        // the match is position 1 and the listener then sets codigoRuta to "4".
        if ((!Utilities.isNullOrBlank(rutaSeleccionada))) {
            for (int i = 0; i < lista.size(); i++) {
                if (lista.get(i).getKey().equals(String.valueOf(rutaSeleccionada))) {
                    Log.i(etiqueta, "------>" + rutaSeleccionada);
                    rutaSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Fills tipoProductoSpinner with the client types and selects the passed type when its id
     * matches a key.
     */
    private void cargarTiposProducto(String tipoSeleccionado) {
        final List<ClientType> tiposProducto = departamentoRepo.getAllClientTypes();
        ArrayList<KeyValuePair> lista = new ArrayList<>();
        for (int i = 0; i < tiposProducto.size(); i++) {
            if (i == 0) {
                // The field is overwritten here, but the passed value survives as the
                // tipoSeleccionado parameter and is restored through the selection below.
                tipoProductoId = String.valueOf(tiposProducto.get(i).getClientTypeId());
            }
            KeyValuePair registro = new KeyValuePair();
            registro.setKey(String.valueOf(tiposProducto.get(i).getClientTypeId()));
            registro.setValue(tiposProducto.get(i).getTypeName());
            lista.add(registro);
        }
        OptionSpinnerAdapter adaptador = new OptionSpinnerAdapter(actividad, lista, true);
        tipoProductoSpinner.setAdapter(adaptador);
        tipoProductoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tipoProductoId = String.valueOf(tiposProducto.get(position).getClientTypeId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Only null skips the search; a value with no matching key leaves the first type selected.
        if (tipoSeleccionado != null) {
            for (int i = 0; i < lista.size(); i++) {
                if (lista.get(i).getKey().equals(String.valueOf(tipoSeleccionado))) {
                    tipoProductoSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Uploads the bitmap as base64 under a timestamp name, sending it with the session
     * credentials.
     */
    private void subirImagen(Uri imageUri, Bitmap bitmap) {
        SessionManager.showProgress(actividad);
        try {
            String nombreArchivo = String.valueOf(System.currentTimeMillis());
            ImagePayload payload = new ImagePayload();
            // Opening the stream throws when the uri can't be read, which ends in the outer catch
            // before any request is sent; try-with-resources closes the stream.
            try (InputStream imageStream = actividad.getContentResolver().openInputStream(imageUri)) {
                BitmapFactory.decodeStream(imageStream);
            }
            payload.setBase64(Utilities.bitmapToBase64(bitmap));
            payload.setName(nombreArchivo);
            // Set before the request is sent, so a save made right after choosing an image sends
            // this name whether or not the upload has finished.
            imagenNombre = nombreArchivo;
            Gson gson = new Gson();
            String cuerpo = gson.toJson(payload);
            Map<String, String> parametros = new HashMap<>();
            parametros.put(Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            parametros.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            parametros.put(Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            // The base64 text is URL-encoded like the other values because QueryBuilder receives
            // the values as given.
            parametros.put(Keys.imageKey, URLEncoder.encode(payload.getBase64(), "UTF-8"));
            parametros.put(Keys.nameKey, nombreArchivo);
            String body = QueryBuilder.build(parametros);
            Call<ResponseBody> call = ServiceFactory.createService(RemoteApi.class).subirImagen(body, ServiceFactory.buildHeaders(actividad));
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String respuesta = response.body().string();
                            JSONObject cuerpo = new JSONObject(respuesta);
                            ResponseParser.parseFlagTwo(respuesta);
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

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info LoginPost error", String.valueOf(t));
                    Log.d("info LoginPost error", String.valueOf((t.getMessage() + t.getCause() + t.fillInStackTrace())));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Opens a chooser for any image content; the pick returns to onActivityResult under
     * requestGaleria.
     */
    private void abrirGaleria() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), requestGaleria);
    }

    /**
     * Joins the ids of checked entries with a trailing comma each, in the map's iteration order;
     * for {3:true, 5:false, 7:true} the result is "3,7,", and an empty or all-false map gives "".
     */
    public static String serializarOpciones( Map<Integer, Boolean> mapeo) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Integer, Boolean> campo: mapeo.entrySet()
             ) {
            if (campo.getValue()) {
                builder.append(campo.getKey()).append(',');
            }
        }
        return builder.toString();
    }

    /**
     * Camera result without an output uri: the small bitmap in the "data" extra is written as PNG
     * to the cache dir, decoded again, given a uri, uploaded and shown.
     */
    private void procesarCaptura(Intent data) {
        try {
            File archivo = new File(getContext().getCacheDir(), String.valueOf(System.currentTimeMillis()) + ".png");
            archivo.createNewFile();
            // A missing extras bundle throws here and is only printed, so neither the upload nor
            // the preview happens.
            Bitmap imagenPequena = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            imagenPequena.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(archivo);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
            Uri myuri = SessionManager.getImageUri(actividad, bitmap);
            bos.close();
            subirImagen(myuri, bitmap);
            fotoImagen.setImageBitmap(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the picked image at full size, uploads it and shows it; with null data the preview is
     * cleared to no image.
     */
    private void procesarGaleria(Intent data) {
        Bitmap bitmap = null;
        Uri myuri = null;
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(actividad.getContentResolver(), data.getData());
                myuri = SessionManager.getImageUri(actividad, bitmap);
                // The file is built only to log its size next to the uri.
                File file = new File(SessionManager.getRealPath(actividad, myuri));
                Log.d("imageval", ""+ file.length());
                Log.d("imageval", ""+myuri.toString());
                subirImagen(myuri, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        fotoImagen.setImageBitmap(bitmap);
    }

    /**
     * Sends the form with the session credentials and the shared state; name, surname, address and
     * company are upper-cased, and every value except the days list and the empty office is
     * URL-encoded.
     */
    private void guardarCliente() {
        try {
            SessionManager.showProgress(actividad);
            Map<String, String> parametros = new HashMap<>();
            parametros.put(Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            parametros.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            parametros.put(Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            parametros.put(Keys.personEmailKey, URLEncoder.encode(correoText.getText().toString(), "UTF-8"));
            parametros.put(Keys.personMobilePhoneKey, URLEncoder.encode(celularText.getText().toString(), "UTF-8"));
            parametros.put(Keys.personIdNumberKey, URLEncoder.encode(documentoText.getText().toString(), "UTF-8"));
            parametros.put(Keys.personAddressKey, URLEncoder.encode(direccionText.getText().toString().toUpperCase(), "UTF-8"));
            parametros.put(Keys.personOfficeKey, "");
            parametros.put(Keys.clientPositionKey, URLEncoder.encode(posicionText.getText().toString(), "UTF-8"));
            parametros.put(Keys.personWorkCompanyKey, URLEncoder.encode(empresaText.getText().toString().toUpperCase(), "UTF-8"));
            parametros.put(Keys.customerTypeIdKey, URLEncoder.encode(Utilities.trimToEmpty(tipoProductoId), "UTF-8"));
            parametros.put(Keys.personNameKey, URLEncoder.encode(nombreText.getText().toString().toUpperCase(), "UTF-8"));
            parametros.put(Keys.personSurnameKey, URLEncoder.encode(apellidoText.getText().toString().toUpperCase(), "UTF-8"));
            parametros.put(Keys.personCityKey, URLEncoder.encode(Utilities.isNullOrBlank(referenciaCliente) ? "" : referenciaCliente, "UTF-8"));
            // Prefers the stored department code and falls back to the visible department text.
            parametros.put(Keys.personDepartmentKey, URLEncoder.encode(Utilities.isNullOrBlank(departamentoCodigo) ? campoDepartamento.getText().toString() : departamentoCodigo, "UTF-8"));
            parametros.put(Keys.personField1Key, URLEncoder.encode(Utilities.getTextOrEmpty(campoReferencia), "UTF-8"));
            parametros.put(Keys.personField3Key, URLEncoder.encode(Utilities.trimToEmpty(imagenNombre), "UTF-8"));
            parametros.put(Keys.customerPersonIdKey, URLEncoder.encode(Utilities.trimToEmpty(clienteId), "UTF-8"));
            parametros.put(Keys.customerRouteIdKey, URLEncoder.encode(Utilities.trimToEmpty(codigoRuta), "UTF-8"));
            // Not URL-encoded, so the commas from serializarOpciones go into the body as they are.
            parametros.put(Keys.customerDaysKey, serializarOpciones(opcionesSeleccionadas));
            String body = QueryBuilder.build(parametros);
            // el cuerpo lleva las credenciales, no se registra
            Log.i(etiqueta, "BODY enviado");
            Call<ResponseBody> call = ServiceFactory.createService(RemoteApi.class).registrar_cliente(body, ServiceFactory.buildHeaders(actividad));
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String respuesta = response.body().string();
                            JSONObject cuerpo = new JSONObject(respuesta);
                            // A true flag means the server rejected the data: its "mensaje" text
                            // is shown and the form stays open for correction.
                            if (ResponseParser.parseFlagTwo(respuesta)) {
                                mostrarMensaje(cuerpo.getString("mensaje"));
                            } else {
                                ResponseParser utilerias = new ResponseParser(getContext(), null);
                                CreditRecord cliente = utilerias.parseCliente(respuesta);
                                Toast.makeText(actividad, "Registro Almacenado correctamente", Toast.LENGTH_SHORT).show();
                                SessionManager.hideProgress();
                                // The outer field, not the freshly parsed local, tells creating
                                // from editing; in both cases the session entry
                                // "FragmentClienteDetalle" plus the id is cleared to an empty
                                // string.
                                if (RegistroClienteFragment.this.cliente == null) {
                                    sesion.putString("FragmentClienteDetalle" + cliente.getDayCount(), "");
                                    // After creating, the loan screen opens with "finalizar" set,
                                    // the new client's id and a display name made of getCode() and
                                    // the trimmed getFirstName().
                                    Fragment fragment = new RegistrarPrestamoFragment();
                                    Bundle parametros = new Bundle();
                                    parametros.putBoolean("finalizar", true);
                                    parametros.putString(Keys.customerPersonIdKey, String.valueOf(cliente.getDayCount()));
                                    parametros.putString("prsnaNmbre", cliente.getCode() + " " + Utilities.trimToEmpty(cliente.getFirstName()));
                                    fragment.setArguments(parametros);
                                    reemplazarFragmento(fragment, "RegistroPrestamoFragment");
                                } else {
                                    sesion.putString("FragmentClienteDetalle" + cliente.getDayCount(), "");
                                    // After an edit the host goes back to the previous screen.
                                    actividad.onBackPressed();
                                }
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

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info LoginPost error", String.valueOf(t));
                    Log.d("info LoginPost error", String.valueOf((t.getMessage() + t.getCause() + t.fillInStackTrace())));
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /*******************************************************************************************************************
     * EVENTOS
     ******************************************************************************************************************/

    private void mostrarOpcionesImagen() {
        // Items 0 and 1 open the camera and the gallery; choosing any item closes the list dialog
        // by itself, so the cancel entry needs no branch.
        final CharSequence[] opciones = {
                getString(R.string.cliente_capturar_imagen),
                getString(R.string.cliente_seleccionar_imagen),
                getString(R.string.cancelar)
        };
        try {
            AlertDialog.Builder alerta = new AlertDialog.Builder(actividad);
            alerta.setTitle(getString(R.string.cliente));
            alerta.setItems(opciones, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        abrirCamara();
                    } else if (item == 1) {
                        abrirGaleria();
                    } else if (item == 3) {
                        dialog.dismiss();
                    }
                }
            });
            alerta.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean validarFormulario() {
        if (Utilities.isTextViewEmpty(correoText)) {
            // A blank email is filled with the current time in milliseconds so the request always
            // carries an email value.
            correoText.setText("" + System.currentTimeMillis());
        }
        // Required fields are checked in the order name, document, mobile, address; the first
        // empty one gets focus, an error mark and a dialog, and the rest are not checked, so with
        // the name filled and the document empty only the document is flagged.
        if (Utilities.isTextViewEmpty(nombreText)) {
            nombreText.requestFocus();
            nombreText.setError("!");
            mostrarMensaje(actividad.getString(R.string.campo_requerido) + actividad.getString(R.string.cliente_nombre));
            return false;
        }
        if (Utilities.isTextViewEmpty(documentoText)) {
            documentoText.requestFocus();
            documentoText.setError("!");
            mostrarMensaje(actividad.getString(R.string.campo_requerido) + actividad.getString(R.string.cliente_numero_documento));
            return false;
        }
        if (Utilities.isTextViewEmpty(celularText)) {
            celularText.requestFocus();
            celularText.setError("!");
            mostrarMensaje(actividad.getString(R.string.campo_requerido) + actividad.getString(R.string.cliente_celular));
            return false;
        }
        if (Utilities.isTextViewEmpty(direccionText)) {
            direccionText.setError("!");
            direccionText.requestFocus();
            mostrarMensaje(actividad.getString(R.string.campo_requerido) + actividad.getString(R.string.cliente_direccion));
            return false;
        }
        return true;
    }

    /**
     * Both onAttach overloads call this; actividad is set only when the context is an Activity,
     * and later code uses it without a null check.
     */
    private void vincularActividad(Context actividad) {
        Log.i(etiqueta, "-onAttach------------> ");
        if (actividad instanceof Activity) {
            this.actividad = (Activity) actividad;
        }
    }

    /*******************************************************************************************************************
     * CICLO DE VIDA DEL FRAGMENTO
     ******************************************************************************************************************/

    @Override
    public void onAttach(Activity actividad) {
        super.onAttach(actividad);
        vincularActividad(actividad);
    }

    @Override
    public void onAttach(Context actividad) {
        super.onAttach(actividad);
        vincularActividad(actividad);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // sesion must exist before the button colours below, and every view must be found before
        // the loaders at the end use them.
        View vista = inflater.inflate(R.layout.fragment_registrar_cliente, container, false);
        sesion = new SessionManager(actividad);
        new LocationRepository(getContext());
        departamentoRepo = new ClientTypeCache(getContext());
        tipoProductoRepo = new UserDao(getContext());
        rutaRepo = new RutaDao(getContext());
        tipoProductoRepo.findUser(1);
        actividad.setTitle(actividad.getString(R.string.cliente));
        permissionHelper = new Listeners(actividad, this);
        botonCancelar = vista.findViewById(R.id.textViewCancel);
        fotoImagen = vista.findViewById(R.id.imageSelected);
        botonEnviar = vista.findViewById(R.id.textViewSend);
        // Color.parseColor throws IllegalArgumentException when a stored colour string can't be
        // parsed, which would stop the view from being created.
        botonEnviar.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getPrimaryColor()), Color.parseColor(sesion.getSecondaryColor())));
        botonCancelar.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getCancelPrimaryColor()), Color.parseColor(sesion.getCancelPrimaryColor())));
        campoDepartamento = vista.findViewById(R.id.autoCompleteDepartamento);
        tipoProductoSpinner = vista.findViewById(R.id.spinnerTipoProducto);
        rutaSpinner = vista.findViewById(R.id.spinnerRuta);
        layoutPerfil = vista.findViewById(R.id.editProfileCustomLayout);
        layoutPerfil.setVisibility(View.INVISIBLE);
        nombreText = vista.findViewById(R.id.editTextNombre);
        apellidoText = vista.findViewById(R.id.editTextApellido);
        celularText = vista.findViewById(R.id.editTextCelular);
        correoText = vista.findViewById(R.id.editTextCorreo);
        documentoText = vista.findViewById(R.id.editTextDocumento);
        direccionText = vista.findViewById(R.id.editTexDireccion);
        posicionText = vista.findViewById(R.id.editTextPosicion);
        empresaText = vista.findViewById(R.id.editTextEmpresa);
        contenedorOpciones = vista.findViewById(R.id.llCheckBox);
        AutocompleteFilter filtro = new AutocompleteFilter.Builder().setTypeFilter(2).build();
        new ClientSpinnerAdapter(actividad, android.R.layout.simple_list_item_1, filtro);
        fotoImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure of the permission request is printed and the click carries on.
                    permissionHelper.requestStoragePermissions(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Only from API 30 does this handler show the options itself, and both branches do
                // the same; on older versions the options come from onCallAction, the other caller
                // of mostrarOpcionesImagen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        mostrarOpcionesImagen();
                    } else {
                        mostrarOpcionesImagen();
                    }
                }
            }
        });
        botonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validarFormulario()) {
                    guardarCliente();
                }
            }
        });
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actividad.onBackPressed();
            }
        });
        try {
            // The ClassCastException thrown when the host isn't a HomeActivity is swallowed, so
            // the avatar load is skipped.
            HomeActivity homeActivity = (HomeActivity) actividad;
            homeActivity.loadAvatar();
        } catch (Exception ex) {

        }
        // Turns off the host's pull-to-refresh while this form is shown, if the layout has one.
        SwipeRefreshLayout mSwipeRefreshLayout = actividad.findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
        // Local id for the day options call: "-1" when creating, otherwise it is overwritten from
        // the record below, shadowing the field of the same name.
        String clienteId = "-1";
        Bundle parametros = getArguments();
        if (parametros != null) {
            // Any arguments bundle is expected to carry a CreditRecord under customerPersonIdKey;
            // the lines below read it without a null check.
            cliente = (CreditRecord) parametros.getSerializable(Keys.customerPersonIdKey);
            campoDepartamento.setText(cliente.getCollector());
            departamentoCodigo = cliente.getEmail();
            referenciaCliente = cliente.getDocumentNumber();
            tipoProductoId = String.valueOf(cliente.getOverdueDays());
            // Record getters fill fields whose names differ, for example getCode() fills the name
            // field and getName() fills the document field; guardarCliente sends them back under
            // the matching keys.
            nombreText.setText(Utilities.trimToEmpty(cliente.getCode()));
            apellidoText.setText(Utilities.trimToEmpty(cliente.getFirstName()));
            celularText.setText(Utilities.trimToEmpty(cliente.getStatus()));
            correoText.setText(Utilities.trimToEmpty(cliente.getPhone()));
            documentoText.setText(Utilities.trimToEmpty(cliente.getName()));
            direccionText.setText(Utilities.trimToEmpty(cliente.getNeighborhood()));
            posicionText.setText("" + Utilities.nullSafeString(cliente.getInstallmentNumber()));
            empresaText.setText(Utilities.trimToEmpty(cliente.getCreditType()));
            clienteId = String.valueOf(cliente.getDayCount());
            this.clienteId = String.valueOf(cliente.getDayCount());
            codigoRuta = String.valueOf(cliente.getPaymentCount());
            Log.i(etiqueta, "codigoRuta==>" + codigoRuta + " " + codigoRuta.length());
            // Keeping the stored image name lets a save without a new photo send the same image
            // reference.
            imagenNombre = cliente.getCity();
            try {
                // Picasso shows the placeholder while loading and on error, and binds the result
                // to fotoImagen.
                RequestCreator solicitud = Picasso.get().load("https://servicio.example/crm.api/recurso?archivo=" + cliente.getCity());
                solicitud.placeholder(R.drawable.placeholder);
                solicitud.error(R.drawable.placeholder);
                solicitud.into(fotoImagen);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs after the arguments are read so the loaders receive the record's id, type and
        // route; without arguments they get "-1", null and null.
        cargarDetalleCliente(clienteId);
        cargarTiposProducto(tipoProductoId);
        cargarRutas(codigoRuta);
        return vista;
    }

    /**
     * ACCIONES
     */
    void mostrarMensaje(String mensaje) {
        // Each call builds a new dialog and replaces dialogoMensaje; both buttons only dismiss it,
        // and the transparent window background leaves the layout's own shape visible.
        dialogoMensaje = new Dialog(actividad, R.style.customDialog);
        dialogoMensaje.setCanceledOnTouchOutside(true);
        dialogoMensaje.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoMensaje.setContentView(R.layout.dialog_reportes);
        dialogoMensaje.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        Button botonEnviar, botonCancelar;
        botonEnviar = dialogoMensaje.findViewById(R.id.send_button);
        botonCancelar = dialogoMensaje.findViewById(R.id.cancel_button);
        botonEnviar.setBackgroundColor(Color.parseColor(sesion.getSecondaryColor()));
        botonCancelar.setBackgroundColor(Color.parseColor(sesion.getSecondaryColor()));
        TextView campoMensaje = dialogoMensaje.findViewById(R.id.editText3);
        campoMensaje.setText(mensaje);
        botonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogoMensaje.dismiss();
            }
        });
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogoMensaje.dismiss();
            }
        });
        dialogoMensaje.show();
    }

    /**
     * Swaps the content of frameContainer with slide animations and adds the swap to the back
     * stack, so back returns to this form.
     */
    public void reemplazarFragmento(Fragment fragmento, String etiqueta) {
        FragmentTransaction transaccion = getFragmentManager().beginTransaction();
        transaccion.setCustomAnimations(R.anim.right_enter, R.anim.left_out, R.anim.left_enter, R.anim.right_out);
        transaccion.replace(R.id.frameContainer, fragmento, etiqueta);
        transaccion.addToBackStack(null);
        transaccion.commit();
    }

    private void abrirCamara() {
        // No output uri is given, so the camera returns only a thumbnail in the "data" extra,
        // which procesarCaptura reads.
        Intent captura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(captura, requestCaptura);
    }

    @Override
    public void onResume() {
        // An IllegalStateException from the framework resume is printed instead of crashing the
        // screen.
        try {
            super.onResume();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Callback from Listeners; the request code is ignored and the image options are always shown.
     */
    @Override
    public void onCallAction(int request) {
        mostrarOpcionesImagen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored; the request code sends the result to the gallery
        // or camera handler.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestGaleria) {
                procesarGaleria(data);
            } else if (requestCode == requestCaptura) {
                procesarCaptura(data);
            }
        }
    }
}
