/*
 * Shows a form for registering a user with a name, document number, password, phone, email,
 * address, route, user type and an optional profile photo, and fills it in when a User arrives in
 * the fragment arguments. Tapping the photo goes through the permission helper to onCallAction,
 * then a camera-or-gallery choice, then onActivityResult, and finally subirFoto, which uploads the
 * image and keeps the server's reply in fotoUrl. Tapping send runs validarFormulario and then
 * registrarUsuario, which posts a form-encoded body. The server's flag then decides between a
 * message dialog and the credentials dialog with its copy and share buttons. The host Activity is
 * stored in onAttach and is used throughout onCreateView, and the spinner listeners update the
 * code fields that registrarUsuario reads when it sends.
 */
package com.velvavio.movil.ficha;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.velvavio.movil.R;
import com.velvavio.movil.clienttype.ClientTypeCache;
import com.velvavio.movil.location.LocationRepository;
import com.velvavio.movil.ruta.Ruta;
import com.velvavio.movil.ruta.RutaDao;
import com.velvavio.movil.user.User;
import com.velvavio.movil.user.UserDao;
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

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Listeners.ProgressListener so that the Listeners helper built in onCreateView can
 * call back into onCallAction once a permission request is handled.
 */
public class RegistroUsuarioFragment extends Fragment implements Listeners.ProgressListener {
    TextView enviarButton;
    /**
     * Holds the raw text body returned by a successful photo upload. It stays null until then, and
     * registrarUsuario turns null into an empty value through trimToEmpty.
     */
    String fotoUrl;
    AutoCompleteTextView departamentoInput;
    AutoCompleteTextView municipioInput;
    /**
     * These department and city codes are copied from the argument User when one is supplied and
     * are sent as-is with the registration.
     */
    String departamentoCodigo;
    String municipioCodigo;
    /**
     * Starts as the id of the first stored route, set in cargarRutas, and follows the route
     * spinner after that.
     */
    String rutaCodigo;
    private String tipoDocumentoCodigo;
    SessionManager preferencias;
    private Spinner tipoUsuarioSpinner;
    /**
     * Holds the key of the chosen user type. It is preset to "10" and then kept in step with the
     * user-type spinner.
     */
    private String tipoUsuarioCodigo;
    /**
     * Assigned in onAttach, so every use in onCreateView and in the callbacks assumes the fragment
     * is already attached to an Activity.
     */
    private Activity actividad;
    ImageView fotoImage;
    Spinner rutaSpinner;
    TextView nombreInput;
    TextView documentoInput;
    TextView celularInput;
    TextView correoInput;
    TextView direccionInput;
    TextView claveInput;
    TextView cancelarButton;
    private String logTag = getClass().getSimpleName().toUpperCase();
    /**
     * The request codes tell camera results (0) apart from gallery results (1) in
     * onActivityResult, so the two values must stay different.
     */
    private int requestCamara = 0;
    private int requestGaleria = 1;
    /**
     * Rebuilt on each mostrarDialogo call, so the field always points at the most recent message
     * dialog.
     */
    Dialog reporteDialog;
    /**
     * Built once in onCreateView and reused after every registration that reaches the credentials
     * branch.
     */
    Dialog gestionDialog;
    TextView usuarioLabel;
    TextView claveLabel;
    /**
     * Filled from the registration response and read by the copy and share buttons in the
     * credentials dialog.
     */
    String credencialesTexto;
    /**
     * Constructed with this fragment as its listener, which is how onCallAction is reached after a
     * storage permission request.
     */
    Listeners permissionHelper;
    /**
     * Supplies the route list that fills the route spinner.
     */
    RutaDao clienteRepository;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstaceState) {
        // The view is inflated without attaching it to the parent, because the fragment manager
        // adds the returned root itself.
        View rootView = inflater.inflate(R.layout.fragment_registrar_usuario, parent, false);
        // Needs actividad, so it only works once onAttach has stored the host Activity.
        preferencias = new SessionManager(actividad);
        new LocationRepository(getContext());
        new ClientTypeCache(actividad);
        new UserDao(getContext());
        clienteRepository = new RutaDao(getContext());
        actividad.setTitle(getString(R.string.usuario));


        tipoUsuarioSpinner = rootView.findViewById(R.id.spinnerFiltro);
        permissionHelper = new Listeners(actividad, this);
        cancelarButton = rootView.findViewById(R.id.textViewCancel);
        fotoImage = rootView.findViewById(R.id.imageSelected);
        enviarButton = rootView.findViewById(R.id.textViewSend);
        // The button backgrounds come from color strings kept in the session, and Color.parseColor
        // throws IllegalArgumentException if a stored value is not a valid color.
        enviarButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(preferencias.getPrimaryColor()), Color.parseColor(preferencias.getButtonColor())));
        cancelarButton.setBackground(Utilities.createButtonDrawable(Color.parseColor(preferencias.getCancelPrimaryColor()), Color.parseColor(preferencias.getSecondaryColor())));
        departamentoInput = rootView.findViewById(R.id.autoCompleteDepartamento);
        municipioInput = rootView.findViewById(R.id.autoCompleteMunicipio);
        Spinner tipoDocumentoSpinner = rootView.findViewById(R.id.spinnerTipoProducto);
        rutaSpinner = rootView.findViewById(R.id.spinnerRuta);
        nombreInput = rootView.findViewById(R.id.editTextNombre);
        celularInput = rootView.findViewById(R.id.editTextCelular);
        correoInput = rootView.findViewById(R.id.editTextCorreo);
        documentoInput = rootView.findViewById(R.id.editTextDocumento);
        direccionInput = rootView.findViewById(R.id.editTexDireccion);
        claveInput = rootView.findViewById(R.id.editTextClave);

        // The credentials dialog is built and wired here once, so its labels and buttons can be
        // filled again after each registration without creating them anew.
        gestionDialog = new Dialog(actividad, R.style.customDialog);
        gestionDialog.setCanceledOnTouchOutside(true);
        gestionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gestionDialog.setContentView(R.layout.dialog_gestionar_usuario);
        usuarioLabel = gestionDialog.findViewById(R.id.textUsuario);
        claveLabel = gestionDialog.findViewById(R.id.textClave);
        Button copiarButton = gestionDialog.findViewById(R.id.copiar_button);
        copiarButton.setBackgroundColor(Color.parseColor(preferencias.getButtonColor()));
        Button compartirButton = gestionDialog.findViewById(R.id.compartir_button);
        compartirButton.setBackgroundColor(Color.parseColor(preferencias.getButtonColor()));
        AutocompleteFilter.Builder filterBuilder = new AutocompleteFilter.Builder();
        filterBuilder.setTypeFilter(2);

        new ClientSpinnerAdapter(actividad, android.R.layout.simple_list_item_1, filterBuilder.build());


        fotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The storage permission request goes through the helper, which holds this
                // fragment as its ProgressListener and reaches the photo options through
                // onCallAction.
                permissionHelper.requestStoragePermissions(1);
            }
        });
        enviarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first because it can write placeholder values into the optional
                // inputs, which registrarUsuario then reads.
                if (!validarFormulario()) {
                    return;
                }
                registrarUsuario();
            }
        });
        copiarButton.setText(getString(R.string.copiar));
        compartirButton.setText(getString(R.string.compartir));
        copiarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Copies the credential text from the last registration response to the system
                    // clipboard as plain text.
                    ClipData clip = ClipData.newPlainText("Intent", credencialesTexto);
                    ClipboardManager clipboard = (ClipboardManager) actividad.getSystemService(actividad.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(actividad, actividad.getString(R.string.copiado), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        compartirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    // These storage checks only log their result, and the share intent below is
                    // started whatever they return.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()){
                            Log.i(logTag, "Environment true --------->");
                        } else {
                            Log.i(logTag, "Environment false --------->");

                        }
                    } else {
                        //below android 11=======
                        androidx.core.content.ContextCompat.checkSelfPermission(actividad, "android.permission.WRITE_EXTERNAL_STORAGE");
                        Log.i(logTag, "Environment false false --------->");

                    }
                    // Sends the credential text as a plain-text ACTION_SEND wrapped in a chooser,
                    // so the user picks the target app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, credencialesTexto);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, actividad.getString(R.string.compartir_extracto_prestamo)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling hands off to the Activity's back handling rather than closing the
                // fragment directly.
                actividad.onBackPressed();
            }
        });

        // The cast fails when the host is not a HomeActivity, and the empty catch lets the form
        // work in other hosts.
        try {
            HomeActivity homeActivity = ((HomeActivity) actividad);
            homeActivity.loadAvatar();
        } catch (Exception ex) {
        }
        // Turns off the host's pull-to-refresh while the form is shown, and the null check covers
        // hosts whose layout lacks that view.
        SwipeRefreshLayout refreshLayout = actividad.findViewById(R.id.swipe_refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }

        Bundle bundle = this.getArguments();
        // With arguments present, the form is filled from the User stored under Keys.USUARIO, and
        // each text passes through Utilities.trimToEmpty before it is displayed.
        if (bundle != null) {
            User usuario = (User) bundle.getSerializable(Keys.USUARIO);
            departamentoInput.setText("");
            municipioInput.setText("");
            municipioCodigo = usuario.getPersonCity();
            departamentoCodigo = usuario.getPersonDepartment();
            this.nombreInput.setText(Utilities.trimToEmpty(usuario.getPersonName()));
            celularInput.setText(Utilities.trimToEmpty(usuario.getPersonPhone()));
            correoInput.setText(Utilities.trimToEmpty(usuario.getPersonEmail()));
            documentoInput.setText(Utilities.trimToEmpty(usuario.getPersonIdNumber()));
            direccionInput.setText(Utilities.trimToEmpty(usuario.getPersonAddress()));
            try {
                // Picasso loads the existing photo by the user's third person field and shows the
                // placeholder both while loading and when the load fails.
                RequestCreator request = Picasso.get()
                        .load("https://app.example/crm.api/recurso?archivo=" + usuario.getPersonField3());
                request.placeholder(R.drawable.placeholder);
                request.error(R.drawable.placeholder);
                request.into(fotoImage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Presets the user type to the key of the first spinner entry, and the listener fired by
        // setSelection(0) in cargarTiposUsuario keeps the same value.
        tipoUsuarioCodigo = "10";
        // On a fresh form rutaCodigo is still null here, so cargarRutas skips its reselect loop
        // and keeps the first route as the default.
        cargarRutas(rutaCodigo);
        cargarTiposUsuario();


        return rootView;
    }

    /**
     * Builds two options in a fixed order, key "10" with the cobrador label and key "1" with the
     * socio_administrador label, and the listener maps the chosen position back to its key.
     */
    private void cargarTiposUsuario() {
        ArrayList<KeyValuePair> selections = new ArrayList<>();
        KeyValuePair option = new KeyValuePair();
        option.setKey("10");
        option.setValue(this.getString(R.string.cobrador));
        selections.add(option);
        option = new KeyValuePair();
        option.setKey("1");
        option.setValue(this.getString(R.string.socio_administrador));
        selections.add(option);
        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(actividad, selections, true);
        tipoUsuarioSpinner.setAdapter(adapter);
        tipoUsuarioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Indexes the same list the adapter was built from, so position 0 gives "10" and
                // position 1 gives "1".
                tipoUsuarioCodigo = String.valueOf(selections.get(position).getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        tipoUsuarioSpinner.setSelection(0);
    }

    /**
     * Loads every stored route and takes the first id as the default rutaCodigo, while an empty
     * list leaves rutaCodigo unchanged. For example, routes with ids 4 and 7 make rutaCodigo "4",
     * and passing "7" later moves the spinner to position 1.
     */
    private void cargarRutas(String selecionado) {
        final List<Ruta> rutas = clienteRepository.findAll();
        ArrayList<KeyValuePair> selections = new ArrayList<>();
        for (int i = 0; i < rutas.size(); i++) {
            if (i == 0) {
                rutaCodigo = String.valueOf(rutas.get(i).getRutaId());
            }
            KeyValuePair option = new KeyValuePair();
            option.setKey(String.valueOf(rutas.get(i).getRutaId()));
            option.setValue(rutas.get(i).getNombreRuta());
            selections.add(option);
        }
        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(actividad, selections, true);
        rutaSpinner.setAdapter(adapter);
        rutaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Reads from rutas by position, which works because selections was built from
                // rutas in the same order.
                rutaCodigo = String.valueOf(rutas.get(position).getRutaId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // The loop does not stop at the first match, so if keys repeat, the last matching position
        // is the one left selected.
        if (!Utilities.isNullOrBlank(selecionado)) {
            int selecteditem = 0;
            for (int i = selecteditem; i < selections.size(); i++) {
                if (selections.get(i).getKey().equals(String.valueOf(selecionado))) {
                    selecteditem = i;
                    rutaSpinner.setSelection(selecteditem);
                }
            }
        }
    }

    /**
     * Uploads the image at the given content Uri as a multipart part named "profile_img", using
     * the content type reported by the resolver and the upload headers from ServiceFactory. The
     * call is queued asynchronously, and Retrofit on Android delivers the callbacks on the main
     * thread, where the Toasts are shown.
     */
    private void subirFoto(Uri absulteUrlPath){
        SessionManager.showProgress(actividad);
        RemoteApi serviceApi = ServiceFactory.createService(RemoteApi.class);
        // SessionManager resolves the content Uri to a filesystem path because RequestBody.create
        // here reads from a File.
        String absolutePath = SessionManager.getRealPath(actividad,absulteUrlPath);
        File file = new File(absolutePath);
        String mediaType = getContext().getContentResolver().getType(absulteUrlPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse(mediaType), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData( "profile_img" , file.getName() , requestFile);
        Map<String, String> headers = ServiceFactory.getUploadHeaders(actividad);

        Call<ResponseBody> call = serviceApi.upload_image(body,headers);

        call.enqueue(new Callback<ResponseBody>() {



            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    Log.i("info Upload Responce", response.toString());
                    try {
                        if (response.code() == 200){
                            try{
                                // The whole response body is kept as the photo reference and sent
                                // later under Keys.FOTO. For example, a body of "abc.jpg" becomes
                                // fotoUrl "abc.jpg".
                                fotoUrl=response.body().string();
                                Toast.makeText(actividad,"Subida con exito",Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                // The local copy is deleted only after a 200 response, so a failed
                                // upload leaves the file on disk.
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                SessionManager.hideProgress();
                            }


                        }else {
                            JSONObject jsonObject = null;
                            Toast.makeText(actividad, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                        SessionManager.hideProgress();
                    }
                }
                // Runs on every onResponse path, including unsuccessful responses, so hideProgress
                // can be called more than once for a single response.
                SessionManager.hideProgress();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The checks are separate ifs rather than else-ifs, so a single failure can match
                // several branches. Timeouts and null pointers show the internet message from the
                // preferences, and the final if/else always hides the progress and logs.
                if (t instanceof TimeoutException) {
                    Toast.makeText(actividad, preferencias.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                    SessionManager.hideProgress();
                }
                if (t instanceof SocketTimeoutException || t instanceof NullPointerException){
                    Toast.makeText(actividad, preferencias.getString("internetMessage"), Toast.LENGTH_SHORT).show();
                    SessionManager.hideProgress();
                }
                if (t instanceof NullPointerException || t instanceof UnknownError || t instanceof NumberFormatException ){
                    Log.d("info Upload profile", "NullPointert Exception" + t.getLocalizedMessage());
                    SessionManager.hideProgress();
                }else {
                    SessionManager.hideProgress();
                    Log.d("info Upload profile err", String.valueOf(t));
                    Log.d("info Upload profile err", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            }
        });
    }

    /**
     * Ignores the code it receives and always opens the photo source choice.
     */
    @Override
    public void onCallAction(int code) {
        mostrarOpcionesFoto();
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT inside a chooser and tags the result with
     * requestGaleria.
     */
    private void abrirGaleria() {
        Intent intent = new Intent();
        intent.setType("image/*");
        //allows to select data and return it
        intent.setAction(Intent.ACTION_GET_CONTENT);
        //starts new activity to select file and return data
        startActivityForResult(Intent.createChooser(intent, "Select File"), requestGaleria);
    }

    /**
     * Without an output Uri, the capture intent returns only a thumbnail Bitmap under the "data"
     * extra. That thumbnail is saved through SessionManager.getImageUri so it can be uploaded from
     * a file and shown right away.
     */
    private void procesarResultadoCamara(Intent intent) {
        Bitmap imagen = (Bitmap) intent.getExtras().get("data");
        Uri fileURI = SessionManager.getImageUri(actividad, imagen);
        new File(SessionManager.getRealPath(actividad, fileURI));
        subirFoto(fileURI);
        fotoImage.setImageURI(fileURI);
    }

    /**
     * Decodes the picked image and saves it again through getImageUri before uploading. If the
     * intent is null or decoding throws IOException, bm stays null and setImageBitmap(null) clears
     * the preview.
     */
    private void procesarResultadoGaleria(Intent intent) {
        Bitmap bm = null;
        if (intent != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(actividad.getContentResolver(), intent.getData());
                Uri fileURI = SessionManager.getImageUri(actividad, bm);
                File file = new File(SessionManager.getRealPath(actividad, fileURI));
                Log.d("imageval", "" + file.length());
                Log.d("imageval", "" + fileURI.toString());
                subirFoto(fileURI);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        fotoImage.setImageBitmap(bm);
    }

    /**
     * Collects the session user, password and company plus the form values, URL-encodes each one
     * as UTF-8, and joins them with QueryBuilder into a single form body. The name and address are
     * upper-cased and the password is trimmed, so a name typed as "ana" is sent as "ANA". Null
     * codes become empty strings through trimToEmpty.
     */
    private void registrarUsuario() {
        try {
            SessionManager.showProgress(actividad);
            Map<String, String> parametros = new HashMap<String, String>();
            parametros.put(Keys.SESION_USUARIO, URLEncoder.encode(this.preferencias.getUser(), "UTF-8"));
            parametros.put(Keys.SESION_CLAVE, URLEncoder.encode(this.preferencias.getPassword(), "UTF-8"));
            parametros.put(Keys.EMPRESA, URLEncoder.encode(this.preferencias.getCompanySlug(), "UTF-8"));
            parametros.put(Keys.TIPO_USUARIO, URLEncoder.encode(this.tipoUsuarioCodigo, "UTF-8"));
            parametros.put(Keys.CORREO, URLEncoder.encode(correoInput.getText().toString(), "UTF-8"));
            parametros.put(Keys.CELULAR, URLEncoder.encode(celularInput.getText().toString(), "UTF-8"));
            parametros.put(Keys.DOCUMENTO, URLEncoder.encode(documentoInput.getText().toString(), "UTF-8"));
            parametros.put(Keys.DIRECCION, URLEncoder.encode(direccionInput.getText().toString().toUpperCase(), "UTF-8"));
            parametros.put(Keys.CLAVE, URLEncoder.encode(claveInput.getText().toString().trim(), "UTF-8"));
            parametros.put(Keys.NOMBRE, URLEncoder.encode(nombreInput.getText().toString().toUpperCase(), "UTF-8"));
            parametros.put(Keys.DEPARTAMENTO, URLEncoder.encode(Utilities.trimToEmpty(departamentoCodigo), "UTF-8"));
            parametros.put(Keys.MUNICIPIO, URLEncoder.encode(Utilities.trimToEmpty(municipioCodigo), "UTF-8"));
            parametros.put(Keys.FOTO, URLEncoder.encode(Utilities.trimToEmpty(fotoUrl), "UTF-8"));
            parametros.put(Keys.USUARIO, URLEncoder.encode(Utilities.trimToEmpty(tipoDocumentoCodigo), "UTF-8"));
            parametros.put(Keys.RUTA, URLEncoder.encode(Utilities.trimToEmpty(rutaCodigo), "UTF-8"));
            String body = QueryBuilder.build(parametros);
            // only the parameter names are logged, the body carries passwords
            Log.i(logTag, "BODY:" + parametros.keySet());

            RemoteApi serviceApi = ServiceFactory.createService(RemoteApi.class);
            Map<String, String> headers = ServiceFactory.buildHeaders(actividad);
            // The request carries the prepared body together with the common headers from
            // ServiceFactory.buildHeaders.
            Call<ResponseBody> call = serviceApi.registrar_usuario(body, headers);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        if (response.isSuccessful()) {
                            String json = response.body().string();
                            JSONObject jsonObject = new JSONObject(json);
                            // When parseFlagTwo is true, the server message is shown in the
                            // message dialog. Otherwise it appears as a Toast, and the credentials
                            // dialog opens with the document number as the user, the typed
                            // password, and the credential text from the response.
                            if (ResponseParser.parseFlagTwo(json)){
                                mostrarDialogo(jsonObject.getString("mensaje"));

                            }else {
                                Toast.makeText(actividad, jsonObject.getString("mensaje"), Toast.LENGTH_LONG).show();
                                SessionManager.hideProgress();
                                gestionDialog.show();
                                usuarioLabel.setText(documentoInput.getText().toString());
                                claveLabel.setText(claveInput.getText().toString());
                                credencialesTexto = jsonObject.getString(Keys.CREDENCIALES);
                            }
                        }
                        // Hides the progress after either branch and also when the response is not
                        // successful.
                        SessionManager.hideProgress();
                    } catch (JSONException ex) {
                        SessionManager.hideProgress();
                        ex.printStackTrace();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info LoginPost error", String.valueOf(t));
                    Log.d("info LoginPost error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Results are handled only with RESULT_OK, so a cancelled camera or gallery pick changes
     * nothing, and the request code decides which handler runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == actividad.RESULT_OK) {
            if (requestCode == requestGaleria) {
                procesarResultadoGaleria(intent);
            } else if (requestCode == requestCamara) {
                procesarResultadoCamara(intent);
            }
        }
    }

    /**
     * Item 0 opens the camera and item 1 opens the gallery. Because the list is built with
     * setItems, tapping any item, the cancel entry included, closes the dialog by the framework's
     * default.
     */
    private void mostrarOpcionesFoto() {
        final CharSequence[] options = {this.getString(R.string.cliente_capturar_imagen), this.getString(R.string.cliente_seleccionar_imagen), this.getString(R.string.cancelar)};
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(actividad);
            builder.setTitle(getString(R.string.cliente));
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int option) {
                    if (option == 0) {
                        abrirCamara();
                    } else if (option == 1) {
                        abrirGaleria();
                    } else if (option == 3) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No EXTRA_OUTPUT is supplied, which is why procesarResultadoCamara reads a thumbnail from the
     * result extras.
     */
    private void abrirCamara() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCamara);
    }

    /**
     * Checks the name, then the document, then the password, and stops at the first empty one by
     * marking it and showing a dialog. The optional fields are then filled with placeholders: the
     * email gets the current time in milliseconds as text, the address gets "NA" and the phone
     * gets "123456". These values stay visible in the inputs and are sent with the request.
     */
    private boolean validarFormulario() {
        if (Utilities.isTextViewEmpty(nombreInput)) {
            nombreInput.setError("!");
            mostrarDialogo(getString(R.string.campo_requerido) + getString(R.string.cliente_nombre));
            return false;
        }
        if (Utilities.isTextViewEmpty(documentoInput)) {
            documentoInput.setError("!");
            mostrarDialogo(getString(R.string.campo_requerido) + getString(R.string.cliente_numero_documento));
            return false;
        }
        if (Utilities.isTextViewEmpty(claveInput)) {
            claveInput.setError("!");
            mostrarDialogo(getString(R.string.campo_requerido) + getString(R.string.clave));
            return false;
        }

        if (Utilities.isTextViewEmpty(correoInput)) {
            correoInput.setText(System.currentTimeMillis() + "");
        }
        if (Utilities.isTextViewEmpty(direccionInput)) {
            direccionInput.setText("NA");
        }
        if (Utilities.isTextViewEmpty(celularInput)) {
            celularInput.setText("123456");
        }
        return true;
    }

    /**
     * Stores the context only when it is an Activity. Both onAttach overloads call this method, so
     * if both run, the assignment simply repeats.
     */
    private void vincularActividad(Context activity) {
        Log.i(logTag, "-onAttach------------> ");
        if (activity instanceof Activity) {
            this.actividad = (Activity) activity;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        vincularActividad(activity);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        vincularActividad(activity);
    }


    /**
     * Catches an IllegalStateException thrown by super.onResume so that it does not crash the
     * screen.
     */
    @Override
    public void onResume() {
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
     * Builds a new dialog on each call with a transparent window background, shows the message in
     * its text view, and makes both buttons simply dismiss it.
     */
    void mostrarDialogo(String mensaje) {
        reporteDialog = new Dialog(actividad, R.style.customDialog);
        reporteDialog.setCanceledOnTouchOutside(true);
        reporteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reporteDialog.setContentView(R.layout.dialog_reportes);
        reporteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button button = reporteDialog.findViewById(R.id.send_button);
        Button button2 = reporteDialog.findViewById(R.id.cancel_button);
        button.setBackgroundColor(Color.parseColor(preferencias.getButtonColor()));
        button2.setBackgroundColor(Color.parseColor(preferencias.getButtonColor()));
        TextView editText = reporteDialog.findViewById(R.id.editText3);
        editText.setText(mensaje);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reporteDialog.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reporteDialog.dismiss();
            }
        });
        reporteDialog.show();
    }

}
