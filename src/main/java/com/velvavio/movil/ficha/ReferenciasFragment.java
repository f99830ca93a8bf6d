/*
 * Lets the user list, add, edit and delete the reference contacts of one client. References render
 * first from a string cached in the session, then a silent request replaces them.
 * updateReferencias keeps two parallel lists in the same order: one of OptionItem for the form and
 * serialization, and one of ClientRecord for the adapter. Every add, edit or delete serializes the
 * list into referenciasJson and posts it with the client's fields through saveReferencias, whose
 * accepted reply rebuilds both lists. Picked photos are uploaded as Base64, and their generated
 * name waits in fotoPath for the next save.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.velvavio.movil.R;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.clienttype.ClientTypeCache;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.datos.OptionItem;
import com.velvavio.movil.location.LocationRepository;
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
import com.velvavio.movil.utilidad.adapters.ReferenciaAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import androidx.core.view.ViewCompat;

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

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Listeners.ProgressListener so that permissionHelper can call onCallAction once
 * storage permission is settled, which opens the image options.
 */
public class ReferenciasFragment extends Fragment
        implements Listeners.ProgressListener {

    /**
     * onActivityResult compares the returned request code against these two values to choose
     * between the camera handler and the gallery handler.
     */
    private int cameraRequestCode = 0;
    private int galleryRequestCode = 1;

    private Activity activity;

    /**
     * Used as the log tag: the class's simple name in upper case, for example REFERENCIASFRAGMENT.
     */
    private String tag = getClass().getSimpleName().toUpperCase();

    public SessionManager session;

    /**
     * rutaId holds the client's overdue days as a string and is sent as the customer type id.
     * fotoPath holds the photo name for the form: a millisecond-count name set by uploadFoto, or
     * the stored name of a reference loaded for editing. clearForm resets it.
     */
    String rutaId, fotoPath;

    /**
     * Each save joins this map through joinCheckedKeys into the customer-days field; only keys
     * mapped to true are sent.
     */
    Map<Integer, Boolean> checkedItems = new HashMap<>();

    TextView cancelButton, sendButton;

    RecyclerView recyclerReferencias;

    /**
     * Parallel to referencias: both lists are filled from the same JSON array in the same order,
     * so index i in one matches index i in the other, and deleteReferencia removes the same index
     * from both.
     */
    private ArrayList<ClientRecord> referenciaItems  = new ArrayList<>();
    List<OptionItem> referencias  = new ArrayList<OptionItem>();

    UserDao storage;

    /**
     * The client's day count as a string. It is sent as the customer person id on each save.
     */
    private String clienteId;

    ImageView imageSelected;

    /**
     * Built in onCreateView with this fragment as the progress listener. On releases older than
     * Android 11 it requests storage permission, and the image options open when it calls back
     * onCallAction.
     */
    Listeners permissionHelper;

    /**
     * Read once in onCreateView. Boolean.parseBoolean gives true only for the text "true" in any
     * letter case; a missing or other value gives false.
     */
    private boolean permitirEliminar = false;


    /**
     * Sends the session credentials, company slug and client id as a form string to the cliente
     * endpoint, then hands a successful body to updateReferencias. With silent set, no progress
     * indicator is shown or hidden, which lets the background refresh in onCreateView run without
     * blocking the screen.
     */
    private void loadReferencias(final String clienteid,final boolean silent) {

        try {

            // If the session user is the literal text USUARIO, the activity is finished and the
            // process exits before any request is built.
            if (session.getUser().equals("USUARIO")) {
                Log.i(tag, "cierra_abrutamente");
                activity.finish();
                System.exit(0);
            }

            // Every exit path below hides the progress under the same silent check, so a silent
            // call never touches a progress indicator that another call may own.
            if (!silent)
                SessionManager.showProgress(activity);

            Map<String, String> headerData = new HashMap<String, String>();

            headerData.put(Keys.userUserKey,
                    URLEncoder.encode(session.getUser(), "UTF-8"));
            headerData.put(Keys.userPasswordKey,
                    URLEncoder.encode(session.getPassword(), "UTF-8"));
            headerData.put(Keys.companySlugKey,
                    URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            headerData.put("clienteid",
                    URLEncoder.encode(clienteid, "UTF-8"));

            // Each value is URL-encoded before QueryBuilder joins the pairs, so a space in a user
            // name is sent as + and a literal & cannot split a field.
            String data = QueryBuilder.build(headerData);

            Call<ResponseBody> call = ServiceFactory.createService(RemoteApi.class)
                    .cliente(data, ServiceFactory.buildHeaders(activity));
            // The request runs asynchronously; on Android, Retrofit delivers the callback on the
            // main thread, so updateReferencias may touch views directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                              Response<ResponseBody> response) {
                    try {

                        // The body is read only for 2xx responses while activity is set. Other
                        // responses leave both lists as they were.
                        if (response.isSuccessful() && activity != null) {
                            String jsonString = response.body().string();
                            updateReferencias(jsonString);
                        }

                        if (!silent) {
                            SessionManager.hideProgress();
                        }

                    } catch (IOException e) {
                        if (!silent) {
                            SessionManager.hideProgress();
                        }

                        e.printStackTrace();
                    }
                    if (!silent)
                        SessionManager.hideProgress();

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!silent) {
                        SessionManager.hideProgress();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both lists from a reply of the form {"referenciaClientes":[...]}. Both lists are
     * cleared before parsing, so input that fails to parse leaves them empty. For example, an
     * empty cached string makes the JSONObject constructor throw JSONException, and a null string
     * throws at trim and is caught by the outer handler. The adapter is replaced only when the
     * array has entries.
     */
    private void updateReferencias(String jsonString) {

        try {

            referenciaItems.clear();
            referencias.clear();

            try {
                JSONObject obj = new JSONObject(jsonString.trim());
                // getJSONArray throws JSONException when the key is absent, which skips all the
                // rebuilding below.
                JSONArray jsonArray = obj.getJSONArray("referenciaClientes");
                if (jsonArray.length() > 0) {
                    for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(a);
                    // OptionItem keeps the fields under their form meanings. A JSON null in
                    // prsnaCmpo3 becomes "", so the later serialization writes "" rather than
                    // null.
                    OptionItem changes = new OptionItem();

                    changes.setName(jsonObject
                            .getString("prsnaNmbre"));
                            changes.setPhone(jsonObject
                            .getString("prsnaTlfnoCllar"));
                    changes.setAddress(jsonObject
                            .getString("prsnaDrccion"));
                    changes.setPhoto(jsonObject
                            .isNull("prsnaCmpo3") ? "" : jsonObject
                                    .getString("prsnaCmpo3"));
                    referencias.add(changes);

                     }
                }


                // The second pass builds the adapter's records. The phone goes to setStreet, the
                // name to setName and setFolio, the address to setPhone, and the photo name to
                // setJoinDate.
                if(jsonArray.length() > 0) {
                    for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(a);
                    final ClientRecord clientRecord = new ClientRecord();

                    clientRecord.setStreet(jsonObject.getString("prsnaTlfnoCllar"));
                    clientRecord
                            .setName(jsonObject.getString("prsnaNmbre"));
                    clientRecord
                            .setFolio(jsonObject.getString("prsnaNmbre"));
                    clientRecord
                            .setPhone(jsonObject.getString("prsnaDrccion"));
                    clientRecord
                            .setJoinDate(jsonObject.isNull("prsnaCmpo3") ? "" : jsonObject.getString("prsnaCmpo3"));

                    referenciaItems.add(clientRecord);

                    }

                    // A new adapter wraps referenciaItems on every rebuild, and this fragment is
                    // passed to it. The recycler receives the adapter only when there are items
                    // and the view has been created.
                    adapter = new ReferenciaAdapter(activity, referenciaItems, this);

                    if (referenciaItems.size() > 0 & recyclerReferencias != null)

                    {
                        Log.i(tag, "jsonArray.length(): " + referenciaItems.size());
                        recyclerReferencias.setVisibility(View.VISIBLE);
                        recyclerReferencias.setAdapter(adapter);



                    }
                        adapter.setListener(new SelectionListener(){

                            @Override
                            public void onSelected(ClientRecord client) {

                            }
                        });

                    }


                        }catch (JSONException e) {
                e.printStackTrace();

               }


            if(referenciaItems.isEmpty()) {

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes the picked image, encodes it as Base64 and posts it to subirImagen under a name made
     * from the current millisecond count. fotoPath is set to that name before the request is sent,
     * so a save made before the upload reply arrives still carries the name. Every path, including
     * a failure before the request, hides the progress.
     */
    private void uploadFoto(final Uri selectedUri) {

        SessionManager.showProgress(activity);

        String imageOb = "";

        try {

            // The name is the decimal millisecond count with no extension. The same name is stored
            // in fotoPath and later sent as the reference's photo field.
            String filename = String.valueOf(System.currentTimeMillis());

            Bitmap bitmap;
            // Try-with-resources closes the content stream as soon as the bitmap is decoded, even
            // if decoding throws.
            try (InputStream input = activity.getContentResolver().openInputStream(selectedUri)) {
                bitmap = BitmapFactory.decodeStream(input);
            }

            final ImagePayload imagePayload = new ImagePayload();
            imagePayload.setBase64(Utilities.bitmapToBase64(bitmap));
            imagePayload.setName(filename);
            fotoPath = filename;

            com.google.gson.Gson e = new com.google.gson.Gson();
            imageOb = e.toJson(imagePayload);

            Map<String, String> headerData = new HashMap<>();

            headerData.put(Keys.userUserKey,
                    URLEncoder.encode(session.getUser(), "UTF-8"));
            headerData.put(Keys.userPasswordKey,
                    URLEncoder.encode(session.getPassword(), "UTF-8"));
            headerData.put(Keys.companySlugKey,
                    URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            // The Base64 text is URL-encoded because its + / and = characters would otherwise be
            // read as a space or as separators in the form data. The name below is all digits, so
            // it needs no encoding.
            headerData.put(Keys.imageKey,
                    URLEncoder.encode(imagePayload.getBase64(), "UTF-8"));
            headerData.put(Keys.nameKey, filename);

            String data = QueryBuilder.build(headerData);

            Call<ResponseBody> call = ServiceFactory.createService(RemoteApi.class)
                    .subirImagen(data, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                              Response<ResponseBody> response) {

                    try {
                        // The reply is checked only through ResponseParser.parseFlagTwo. A body
                        // that is not JSON throws JSONException, and the only effect is that the
                        // progress is hidden.
                        if (response.isSuccessful()) {

                            String jsonString = response.body().string();
                            JSONObject jsonObject = new JSONObject(jsonString);
                            ResponseParser
                                    .parseFlagTwo(
                                            jsonString);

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

                    Log.d("info LoginPost error",
                            String.valueOf(t.getMessage() + t.getCause()
                                    + t.fillInStackTrace()));

                }
            });

        } catch (Exception e) {
            SessionManager.hideProgress();
            e.printStackTrace();
        }

    }

    /**
     * Opens a chooser for any image type. The pick comes back in onActivityResult under
     * galleryRequestCode.
     */
    private void openImagePicker() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(photoPickerIntent, "Select File"),
                galleryRequestCode);

    }

    /**
     * Resets the three inputs, the photo name and the placeholder image, and so takes the form out
     * of its filled state. Any exception, for example from views not yet created, is swallowed.
     */
    private void clearForm() {

        try {
            celularInput.setText("");
            direccionInput.setText("");
            nombreInput.setText("");
            fotoPath = "";
            imageSelected.setImageDrawable(
                    activity.getDrawable(R.drawable.profileimg));

        } catch (Exception e) {

        }
    }

    /**
     * Joins the keys whose value is true, each followed by a comma, in the map's iteration order.
     * For example, {1=true, 3=false, 5=true} gives "1,5," with a trailing comma, and an empty map
     * gives "". A null value would fail when unboxed.
     */
    public static String joinCheckedKeys(Map<Integer, Boolean> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            if (entry.getValue()) {
                sb.append(entry.getKey());
                sb.append(',');
            }
        }

        return sb.toString();
    }

    /**
     * Reads the thumbnail bitmap from the intent's data extra and writes it as a PNG into a new
     * file in the cache directory. It then decodes the bytes again, turns them into a content Uri
     * through SessionManager.getImageUri, uploads that Uri and shows the bitmap. Any failure, such
     * as a missing extra, is only printed.
     */
    private void handleCameraResult(Intent data) {

        try {

            File photo = new File(getContext().getCacheDir(),
                    System.currentTimeMillis() + ".png");
            photo.createNewFile();
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] imageData = bytes.toByteArray();

            FileOutputStream fos;
            fos = new FileOutputStream(photo);
            fos.write(imageData);
            fos.flush();
            fos.close();

            Bitmap bitmap1 = BitmapFactory.decodeByteArray(imageData, 0,
                    imageData.length);
            Uri getImageFromFactoryGallery = SessionManager.getImageUri(activity,
                    bitmap1);

            bytes.close();
            uploadFoto(getImageFromFactoryGallery);

            imageSelected.setImageBitmap(bitmap1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the picked image, exports it again through SessionManager.getImageUri, and uploads the
     * resulting Uri. The real path is resolved only to log the file's size. The image view is
     * updated even when data is null, in which case it is given a null bitmap and cleared.
     */
    private void handleGalleryResult(Intent data) {
        Bitmap bitmap = null;
        if (data != null) {
            try {

                bitmap = MediaStore.Images.Media.getBitmap(
                        activity.getContentResolver(), data.getData());

                Uri getImageFromFactoryGallery = SessionManager.getImageUri(activity,
                        bitmap);

                String path = SessionManager.getRealPath(activity,
                        getImageFromFactoryGallery);
                File f = new File(path);

                Log.d("imageval", "" + f.length());

                Log.d("imageval", getImageFromFactoryGallery.toString());

                uploadFoto(getImageFromFactoryGallery);

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        imageSelected.setImageBitmap(bitmap);

    }

    /**
     * Posts the session credentials, the client's stored fields, rutaId, fotoPath, clienteId, the
     * checked days, referenciasJson and the eliminar flag to registrar_referencia. Callers must
     * set referenciasJson first, and cliente must have come from the arguments. Otherwise the null
     * dereference is caught here and only the progress is hidden.
     */
    private void saveReferencias() {

        try {

            SessionManager.showProgress(activity);

            Map<String, String> headerData = new HashMap<String, String>();

            headerData.put(Keys.userUserKey,
                    URLEncoder.encode(session.getUser(), "UTF-8"));
            headerData.put(Keys.userPasswordKey,
                    URLEncoder.encode(session.getPassword(), "UTF-8"));
            headerData.put(Keys.companySlugKey,
                    URLEncoder.encode(session.getCompanySlug(), "UTF-8"));

            headerData.put(Keys.personEmailKey,
                    URLEncoder.encode(cliente.getPhone(), "UTF-8"));
            headerData.put(Keys.personMobilePhoneKey,
                    URLEncoder.encode(cliente.getStatus(), "UTF-8"));
            headerData.put(Keys.personIdNumberKey,
                    URLEncoder.encode(cliente.getName(), "UTF-8"));
            headerData.put(Keys.personAddressKey,
                    URLEncoder.encode(cliente.getNeighborhood(), "UTF-8"));
            headerData.put(Keys.personOfficeKey, "");
            headerData.put(Keys.clientPositionKey,
                    URLEncoder.encode(cliente.getInstallmentNumber() + "", "UTF-8"));
            headerData.put(Keys.personWorkCompanyKey,
                    URLEncoder.encode(cliente.getCreditType().toUpperCase(), "UTF-8"));
            headerData.put(Keys.customerTypeIdKey,
                    URLEncoder.encode(Utilities.trimToEmpty(rutaId), "UTF-8"));
            headerData.put(Keys.personNameKey,
                    URLEncoder.encode(cliente.getCode(), "UTF-8"));
            headerData.put(Keys.personSurnameKey, URLEncoder
                    .encode(cliente.getFirstName().toString().toUpperCase(), "UTF-8"));
            headerData.put(Keys.personCityKey,
                    URLEncoder.encode(cliente.getDocumentNumber(), "UTF-8"));
            headerData.put(Keys.personDepartmentKey,
                    URLEncoder.encode(cliente.getEmail(), "UTF-8"));
            headerData.put(Keys.personField1Key,
                    URLEncoder.encode(cliente.getAddress(), "UTF-8"));
            headerData.put(Keys.personField3Key,
                    URLEncoder.encode(Utilities.trimToEmpty(fotoPath), "UTF-8"));
            headerData.put(Keys.customerPersonIdKey,
                    URLEncoder.encode(Utilities.trimToEmpty(clienteId), "UTF-8"));
            headerData.put(Keys.customerRouteIdKey,
                    URLEncoder.encode(cliente.getPaymentCount() + "", "UTF-8"));
            headerData.put(Keys.customerDaysKey,
                    joinCheckedKeys(checkedItems));
            headerData.put("referenciaClientes",
                    URLEncoder.encode(referenciasJson, "UTF-8"));
            // The flag is S whenever a reference is loaded into the form at the moment of saving.
            // Both callers clear or shift selectedPosition only after this call.
            headerData.put("eliminar",
                    selectedPosition != null ? "S" : "");


            String data = QueryBuilder.build(headerData);

            Call<ResponseBody> call = ServiceFactory.createService(RemoteApi.class)
                    .registrar_referencia(data, ServiceFactory.buildHeaders(activity));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                              Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {

                            String jsonString = response.body().string();

                            JSONObject jsonObject = new JSONObject(jsonString);

                            // A reply flagged by parseFlagTwo carries a mensaje that is shown in a
                            // dialog, and the form keeps its input. Otherwise the reply is treated
                            // as the saved client: its cached reference string is cleared, both
                            // lists are rebuilt from it, and the form is emptied.
                            if (ResponseParser.parseFlagTwo(jsonString)) {

                                String message = jsonObject.getString("mensaje");

                                showMessageDialog(message);
                            } else {

                                ResponseParser responseParser = new ResponseParser(
                                        getContext(), null);

                                // This local cliente is parsed from the reply and shadows the
                                // field. Its day count picks the cache key, and the field keeps
                                // the client passed in the arguments.
                                final CreditRecord cliente = responseParser
                                        .parseCliente(jsonString);

                                Toast.makeText(activity,
                                        activity.getString(R.string.guardado),
                                        Toast.LENGTH_SHORT).show();

                                 SessionManager.hideProgress();

                                // Limpia la caché de referencias del cliente
                                session.putString(
                                        "FragmentClienteDetalle"
                                                + cliente.getDayCount(),
                                        "");

                                updateReferencias(jsonString);

                                clearForm();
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

                    Log.d("info LoginPost error",
                            String.valueOf(t.getMessage() + t.getCause()
                                    + t.fillInStackTrace()));

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Shows a two-item list. Index 0 opens the gallery picker and index 1 only dismisses the list.
     */
    private void showImageOptions() {
        final CharSequence[] items = { getString(R.string.cliente_seleccionar_imagen),
                getString(R.string.cancelar) };

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.cliente));
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {

                    if (item == 0) {

                        openImagePicker();

                    } else if (item == 1) {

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
     * Only the name is required. An empty phone is filled with 0 and an empty address with a
     * period before the name is checked. For example, a name of ANA with both other fields empty
     * passes, and the form then holds 0 and a period.
     */
    private boolean validateForm() {

        if (Utilities.isTextViewEmpty(celularInput)) {
            celularInput.setText("0");
        }

        if (Utilities.isTextViewEmpty(direccionInput)) {
            direccionInput.setText(".");
        }

        if (Utilities.isTextViewEmpty(nombreInput)) {
            nombreInput.requestFocus();
            nombreInput.setError("!");

            String message = getString(R.string.campo_requerido)
                    + getString(R.string.cliente_nombre);

            showMessageDialog(message);

            return false;
        }

        return true;
    }
    /**
     * The JSON array text that the next saveReferencias sends. It is set to "" in onCreateView and
     * rebuilt by serializeReferencias before each save.
     */
    private String referenciasJson;

    /**
     * Only an Activity context is stored. The androidx onAttach(Context) also calls the deprecated
     * onAttach(Activity) when there is a host activity, so this can run twice, which is harmless
     * because it assigns the same value.
     */
    private void attachContext(Context ctx) {
        Log.i(tag, "-onAttach------------> ");

        if (ctx instanceof Activity) {
            this.activity = (Activity) ctx;
        }
    }

    TextView direccionInput;

    ReferenciaAdapter adapter;

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);

        attachContext(activity1);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        attachContext(context);

    }

    /**
     * The client passed in the arguments under customerPersonIdKey. It supplies most of the fields
     * of every save.
     */
    CreditRecord cliente;

    /**
     * Shared by showDeleteDialog and showMessageDialog, so the most recent one replaces the other.
     * deleteReferencia hides whichever dialog is stored here.
     */
    Dialog dialog;
    TextView nombreInput, celularInput;

    /**
     * Depends on onAttach having set activity, because the session and the button colors are read
     * through it. The view is wired first; the arguments are read last so that the cached list
     * renders into an existing recycler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle inState) {
        View view = inflater.inflate(R.layout.fragment_registrar_referencias,
                container, false);
        session = new SessionManager(activity);
        LocationRepository locationDao = new LocationRepository(
                getContext());
        ClientTypeCache clientTypeCache = new ClientTypeCache(
                getContext());
        storage = new UserDao(getContext());
        new RutaDao(getContext());
        referenciasJson = "";

        storage.findUser(1);

        activity.setTitle(getString(R.string.cliente));
        permissionHelper = new Listeners(activity, this);

        cancelButton = view.findViewById(R.id.textViewCancel);
        imageSelected = view.findViewById(R.id.imageSelected);
        sendButton = view.findViewById(R.id.textViewSend);
        // Null means the form adds a new reference rather than replacing one.
        selectedPosition = null;

        // Both buttons are tinted from colors stored in the session. Color.parseColor throws on
        // text it cannot parse.
        sendButton.setBackground(Utilities.createButtonDrawable(
                        Color.parseColor(session.getSecondaryColor()),
                        Color.parseColor(session.getPrimaryColor())));

        cancelButton.setBackground(Utilities.createButtonDrawable(
                        Color.parseColor(session.getCancelPrimaryColor()),
                        Color.parseColor(session.getCancelPrimaryColor())));

        recyclerReferencias = view.findViewById(R.id.recyclerReferencias);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                activity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerReferencias.setLayoutManager(mLayoutManager);

        ViewCompat.setNestedScrollingEnabled(recyclerReferencias, false);

        Spinner spinnerTipoDoc = view.findViewById(R.id.spinnerTipoProducto);
        Spinner spinnerTipo = view.findViewById(R.id.spinnerRuta);
        nombreInput = view.findViewById(R.id.editTextNombre);
        celularInput = view.findViewById(R.id.editTextCelular);
        direccionInput = view.findViewById(R.id.editTexDireccion);

        LinearLayout llCheckBox = view.findViewById(R.id.llCheckBox);

        AutocompleteFilter.Builder primaryTypeFilter =
                new AutocompleteFilter.Builder();
        primaryTypeFilter
                .setTypeFilter(2);
        // Set up place autocomplete adapter
        ClientSpinnerAdapter _clientSpinnerAdapter = new ClientSpinnerAdapter(
                activity, android.R.layout.simple_list_item_1,
                primaryTypeFilter.build());

        imageSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On Android 11 and later the image options open directly. Older releases go
                // through permissionHelper.request(1), and the options open when onRequestResult is
                // called back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Environment.isExternalStorageManager();
                    showImageOptions();

                } else {
                    permissionHelper.requestStoragePermissions(1);
                }

            }
        });

        // On a valid form, builds the updated list, serializes it, restores the list, saves, and
        // then leaves edit mode.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean formValid = validateForm();

                if (formValid) {

                    // selectedPosition is an Integer, so intValue() makes this call remove(int),
                    // which removes by index. Passing the Integer itself would pick remove(Object)
                    // and remove nothing. The edited entry is then added again at the end, so
                    // editing moves a reference to the last place. The list shown keeps its entries
                    // until the server's answer rebuilds both lists.
                    List<OptionItem> guardadas = new ArrayList<>(referencias);
                    if(selectedPosition != null){
                        referencias.remove(selectedPosition.intValue());
                    }

                    OptionItem changes = new OptionItem();
                    changes.setName(nombreInput.getText().toString().toUpperCase());
                    changes.setPhone(celularInput.getText().toString());
                    changes.setAddress(direccionInput.getText().toString());
                    changes.setPhoto(fotoPath);

                    referencias.add(changes);

                    // The new entry already holds the form values and fotoPath, so clearing the
                    // form, which also empties fotoPath, loses nothing here.
                    clearForm();

                    referenciasJson = serializeReferencias();
                    referencias.clear();
                    referencias.addAll(guardadas);
                    // saveReferencias reads selectedPosition for the eliminar flag, so the
                    // position is cleared only after the call.
                    saveReferencias();
                    selectedPosition = null;

                }

            }
        });

        // Cancel leaves both lists unchanged. It only empties the form and leaves edit mode, so
        // the next send adds a new reference.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                clearForm();
                selectedPosition = null;

            }

        });

        permitirEliminar = Boolean.parseBoolean(session.getString("PERMITIR_ELIMINAR_SOLICITUDES"));

        // The swipe layout is looked up in the host activity, not in this view. It is disabled so
        // that pulling down on this screen does not start that activity's refresh.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity
                .findViewById(R.id.swipe_refresh_layout);

        if (swipe != null) {
            swipe.setEnabled(false);
        }

        Bundle bundle = getArguments();

        if (bundle != null) {

            // The bundle must hold a CreditRecord under this key, because the calls below use it
            // without a null check.
            cliente = (CreditRecord) bundle
                    .getSerializable(Keys.customerPersonIdKey);

            cliente.getEmail();
            cliente.getCity();

            // For example, a day count of 42 gives a clienteId of "42" and a cache key of
            // FragmentClienteDetalle42.
            rutaId = String.valueOf(cliente.getOverdueDays());
            clienteId = String.valueOf(cliente.getDayCount());
            String.valueOf(cliente.getPaymentCount());

            fotoPath = "";

            // The cached string renders at once, and the silent request then replaces it with the
            // server's list.
            updateReferencias(session.getString(
                    "FragmentClienteDetalle" + cliente.getDayCount()));

            loadReferencias(cliente.getDayCount() + "", true);
        }

        return view;

    }

    @Override
    public void onResume() {

        // Always call the superclass method first
        try {
            // An IllegalStateException from the superclass is printed and not rethrown.
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the JSON array text by hand, using the same four keys that updateReferencias reads.
     * JSONObject.quote escapes quotes and backslashes, and String.valueOf turns a null field into
     * the text null before quoting. For example, one entry gives
     * [{"prsnaCmpo3":"123","prsnaNmbre":"ANA","prsnaTlfnoCllar":"0","prsnaDrccion":"."}], and an
     * empty list gives [].
     */
    public String serializeReferencias(){
        String jsonReferencia = "[";

        try {
            for (int i = 0; i < referencias.size(); i++) {
                OptionItem checkBox = referencias.get(i);
                jsonReferencia += "{\"prsnaCmpo3\":"
                        + JSONObject.quote(String.valueOf(checkBox.getPhoto()))
                        + ",";
                jsonReferencia += "\"prsnaNmbre\":"
                        + JSONObject.quote(String.valueOf(checkBox.getName())) + ",";
                jsonReferencia += "\"prsnaTlfnoCllar\":"
                        + JSONObject.quote(String.valueOf(checkBox.getPhone())) + ",";
                jsonReferencia += "\"prsnaDrccion\":"
                        + JSONObject.quote(String.valueOf(checkBox.getAddress())) + "}";

                // A comma is written only between entries, so the last object is followed directly
                // by the closing bracket.
                if ((i + 1) < referencias.size()) {
                    jsonReferencia += ",";
                }
            }

            jsonReferencia += "]";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonReferencia;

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
     * Asks for confirmation before deleting the reference at this position. Accept calls
     * deleteReferencia, which hides the dialog, and cancel only dismisses it. The window
     * background is made fully transparent so that only the layout's own shape shows.
     */
    public void showDeleteDialog(final int position) {

        dialog = new Dialog(activity, R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportes);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button send = dialog.findViewById(R.id.send_button);
        send.setText(activity.getString(R.string.aceptar));
        Button cancel = dialog.findViewById(R.id.cancel_button);
        cancel.setText(R.string.cancelar);

        String saveColorHex = session.getPrimaryColor();
        send.setBackgroundColor(Color.parseColor(saveColorHex));

        String saveColorHex2 = session.getPrimaryColor();
        cancel.setBackgroundColor(Color.parseColor(saveColorHex2));

        TextView mensaje = dialog.findViewById(R.id.editText3);
        mensaje.setText(activity.getString(R.string.proceder_eliminar));

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                deleteReferencia(position);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Removes the same index from both parallel lists, rebinds a new adapter, serializes what
     * remains and saves it. Any exception, such as an index out of range, is only printed.
     */
    public void deleteReferencia(final int position){
        try {

            referenciaItems.remove(position);
            referencias.remove(position);

            adapter = new ReferenciaAdapter(activity, referenciaItems, this);
            recyclerReferencias.setVisibility(View.VISIBLE);
            recyclerReferencias.setAdapter(adapter);

            referenciasJson = serializeReferencias();

            saveReferencias();
            // Keeps the edit position pointing at the same reference. For example, with 3 selected
            // and 1 deleted, the position becomes 2; with 1 selected and 1 deleted, edit mode
            // ends; with 0 selected, nothing changes. The save above has already sent the flag
            // computed before this shift.
            if (selectedPosition != null && selectedPosition > position) {
                selectedPosition--;
            } else if (selectedPosition != null && selectedPosition == position) {
                selectedPosition = null;
            }
            dialog.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value read from the session in onCreateView. Later changes to that setting are
     * not seen until the view is created again.
     */
    public boolean getPermitirEliminar() {
        return permitirEliminar;
    }
    /**
     * The index in referencias of the reference being edited, or null when the form adds a new
     * one.
     */
    private Integer selectedPosition;

    /**
     * Puts the reference at this index into the form and enters edit mode, because
     * selectedPosition is set before the fields are read. Keeping its stored photo name in
     * fotoPath means a save without a new picture keeps the same photo.
     */
    public void loadReferenciaIntoForm(int position) {
        try {
            selectedPosition = position;
            direccionInput.setText(referencias.get(position).getAddress());
            celularInput.setText(referencias.get(position).getPhone());
            nombreInput.setText(referencias.get(position).getName());
            fotoPath = referencias.get(position).getPhoto();

            try {

                // The stored photo name is appended as the archivo query parameter. Picasso shows
                // the profile placeholder while the image loads and also when loading fails.
                RequestCreator picassoRequest = Picasso
                        .get()
                        .load("https://recursos.example/crm.api/recurso?archivo=" + referencias.get(position).getPhoto());

                picassoRequest.placeholder(R.drawable.profileimg);
                picassoRequest.error(R.drawable.profileimg);

                picassoRequest.into(imageSelected);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message in the shared report layout. Both buttons only dismiss it, and the dialog
     * replaces whatever the dialog field held.
     */
    void showMessageDialog(String message) {

        dialog = new Dialog(activity, R.style.customDialog);
        dialog.setCanceledOnTouchOutside(true);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reportes);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button send = dialog.findViewById(R.id.send_button);
        Button cancel = dialog.findViewById(R.id.cancel_button);

        String saveColorHex = session.getPrimaryColor();
        send.setBackgroundColor(Color.parseColor(saveColorHex));

        String saveColorHex2 = session.getPrimaryColor();
        cancel.setBackgroundColor(Color.parseColor(saveColorHex2));

        TextView mensaje = dialog.findViewById(R.id.editText3);
        mensaje.setText(message);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uses a local dialog rather than the shared field, so opening a photo does not replace a
     * pending delete or message dialog. A single close button dismisses it.
     */
    public void showPhotoDialog(String foto) {

        try {

            String dismiss = activity.getString(R.string.cerrar);

            final Dialog photoDialog = new Dialog(activity, R.style.customDialog);
            photoDialog.setCanceledOnTouchOutside(true);

            photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            photoDialog.setContentView(R.layout.dialog_foto);
            photoDialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

            Button send = photoDialog.findViewById(R.id.send_button);

            String saveColorHex = session.getPrimaryColor();
            send.setBackgroundColor(Color.parseColor(saveColorHex));

            ImageView comprobante = photoDialog.findViewById(R.id.imagen_comprobante);

            RequestCreator picassoRequest = Picasso
                    .get()
                    .load("https://recursos.example/crm.api/recurso?archivo=" + foto);

            picassoRequest.placeholder(R.drawable.placeholder);
            picassoRequest.error(R.drawable.placeholder);

            picassoRequest.into(comprobante);

            send.setText(dismiss);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();
                }
            });

            photoDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called back by permissionHelper after requestStoragePermissions. Any request code opens the
     * same image options.
     */
    @Override
    public void onCallAction(int requestCode) {

        showImageOptions();

    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick leaves the form and fotoPath
     * unchanged. The gallery code is checked before the camera code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == galleryRequestCode) {

                handleGalleryResult(data);

            } else if (requestCode == cameraRequestCode) {

                handleCameraResult(data);

            }
        }
    }
}
