/*
 * Drives a product form: reference, code, characteristics, an image, and a list of values per
 * price list, saved to a remote service. onCreateView wires views and click listeners; when
 * arguments carry an Identificador it fills the price-list spinner, shows entries cached in the
 * session, then reloads them from the server through cargarPrecios and parsearProductos. Adding a
 * value edits productosTipo and rebuilds itemsProducto; sending serializes productosTipo into
 * productosJson before guardarProducto posts everything. A tap on the image goes through
 * permissionHelper, onCallAction, the gallery and onActivityResult to subirImagen, which sets the
 * imagenId that the next save sends. The dialogo field is shared by the message and
 * delete-confirmation dialogs.
 */
package com.velvavio.movil.producto;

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
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.ImagePayload;
import com.velvavio.movil.utilidad.adapters.ClientSpinnerAdapter;
import com.velvavio.movil.utilidad.adapters.OptionSpinnerAdapter;
import com.velvavio.movil.utilidad.adapters.RegistroAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.utilidad.model.KeyValuePair;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.cuenta.Cuenta;
import com.velvavio.movil.cuenta.Identificador;
import com.velvavio.movil.clienttype.ClientType;
import com.velvavio.movil.clienttype.ClientTypeCache;
import com.velvavio.movil.user.UserDao;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.location.LocationRepository;
import com.velvavio.movil.ruta.RutaDao;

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

import com.google.gson.Gson;

/**
 * Implements ProgressListener so permissionHelper can call onCallAction back after the storage
 * permission request.
 */
public class RegistrarProductoFragment extends Fragment implements Listeners.ProgressListener {

    /**
     * Value for the selected price list; agregarProductoLista turns blank text into "0" and then
     * reads it with Integer.parseInt.
     */
    TextView valorInput;
    /**
     * Upper-cased simple class name, used as the log tag and as the prefix of the session key
     * whose cached JSON onCreateView parses.
     */
    private String etiqueta;
    ImageView imagenView;

    TextView caracteristicaInput;
    /**
     * Product code, sent under productReference1Key when saving.
     */
    TextView codigoInput;
    TextView existenciaInput;
    TextView agregarView;
    /**
     * Id of the selected price list as text; preset to the first type in cargarSpinnerPrecios,
     * updated on each spinner selection and required by agregarProductoLista.
     */
    String precioId;
    /**
     * Required field: validarReferencia blocks the send while it is empty.
     */
    TextView referenciaInput;
    Spinner precioSpinner;
    RecyclerView recyclerView;
    RegistroAdapter adapter;
    /**
     * Display rows kept index-aligned with productosTipo: row i shows the description and
     * formatted amount of entry i, which eliminarProducto relies on when it removes the same index
     * from both.
     */
    private ArrayList<ClientRecord> itemsProducto;
    /**
     * Price-list entries of the product (id, description, amount); Gson serializes this list into
     * productosJson before each save.
     */
    private List<Cuenta> productosTipo;
    TextView cancelarView;
    /**
     * Read from the session in onCreateView; Boolean.parseBoolean gives false for a missing value
     * or anything but "true" in any case.
     */
    private boolean permitirEliminar;
    private Activity activity;
    public SessionManager sesion;
    /**
     * Request codes that onActivityResult uses to tell camera results (0) from gallery results
     * (1).
     */
    private int codigoImagenCamara;
    private int codigoImagenGaleria;
    /**
     * Local source of client types that fills the price-list spinner.
     */
    ClientTypeCache tipoPrecioDb;
    UserDao productoDb;
    TextView enviarView;
    /**
     * Argument from the fragment Bundle; its codigo is used as the product id.
     */
    Identificador argumentoCliente;
    /**
     * JSON of productosTipo sent under customerProductTypeKey; onCreateView starts it as "" and
     * the send button rewrites it just before guardarProducto.
     */
    private String productosJson;
    /**
     * String form of the argument's codigo; trimmed to empty before being sent as the product id.
     */
    private String productoIdArg;
    /**
     * Name of the last image passed to subirImagen, sent under productReference3Key when saving
     * and reset to "" by limpiarFormulario.
     */
    String imagenId;
    String precioNombre;
    /**
     * Single dialog reference: mostrarMensaje and mostrarConfirmarEliminar each replace it, so
     * eliminarProducto hides whichever of them was created last.
     */
    Dialog dialogo;
    /**
     * onCreateView sets this to null; when it holds an index, the send button removes that entry
     * from productosTipo and guardarProducto sends "eliminar" as "S".
     */
    private Integer indiceEliminar;
    Listeners permissionHelper;

    /**
     * Sets defaults before any view exists; the two request codes must stay distinct so
     * onActivityResult can route each result.
     */
    public RegistrarProductoFragment() {
        this.etiqueta = this.getClass().getSimpleName().toUpperCase();
        Map<Integer, String> productoNombres = new HashMap<>();
        this.productosTipo = new ArrayList<>();
        this.itemsProducto = new ArrayList<>();
        this.permitirEliminar = false;
        this.codigoImagenCamara = 0;
        this.codigoImagenGaleria = 1;
    }


    /**
     * Asks the server for the product's price-list values by product id ("prdctoId"), sending the
     * session user, password and company slug. A successful body goes to parsearProductos, which
     * replaces both lists. When ocultarProgress is true the progress indicator is neither shown
     * nor hidden, which onCreateView uses for its background reload. Any exception while building
     * the request, such as URLEncoder.encode given a null session value, ends in the outer catch,
     * and nothing is sent.
     */
    private void cargarPrecios(String id, final boolean ocultarProgreso) {
        try {
            // Sin usuario real en la sesión: se cierra la aplicación
            if (sesion.getUser().equals("USUARIO")) {
                Log.i(this.etiqueta, "cierra_abrutamente");
                this.activity.finish();
                System.exit(0);
            }
            if (!ocultarProgreso) {
                SessionManager.showProgress(this.activity);
            }

            Map<String, String> params = new HashMap<>();
            // Each value is URL-encoded as UTF-8 before QueryBuilder joins the map into one query
            // string.
            params.put(Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            params.put("prdctoId", URLEncoder.encode(id, "UTF-8"));
            String query = QueryBuilder.build(params);

            RemoteApi api = ServiceFactory.createService(RemoteApi.class);
            Call<ResponseBody> responseCall = api.producto(query, ServiceFactory.buildHeaders(this.activity));
            responseCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The body is read only for a successful HTTP status and only once the
                        // fragment holds an activity, since parsearProductos builds an adapter
                        // with it.
                        if (response.isSuccessful() && activity != null) {
                            String resultado = response.body().string();
                            parsearProductos(resultado);
                        }
                        // Progress is hidden on each callback path, but only when this call showed
                        // it.
                        if (!ocultarProgreso) {
                            SessionManager.hideProgress();
                        }
                    } catch (IOException e) {
                        if (!ocultarProgreso) {
                            SessionManager.hideProgress();
                        }
                        e.printStackTrace();
                    }
                    if (!ocultarProgreso) {
                        SessionManager.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!ocultarProgreso) {
                        SessionManager.hideProgress();
                    }
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Adds or replaces the value for the selected price list, then redraws the list; returns false
     * when no price list is selected. Example: entries with numero 3 and 5, precioId "5" and value
     * "1200" replace entry 5 with amount 1200 in place, keeping order, and the two rows are
     * rebuilt from both entries. Non-numeric value text makes Integer.parseInt throw out of this
     * method.
     */
    private boolean agregarProductoLista() {
        this.itemsProducto.clear();
        // A blank value becomes "0" so the entry can still be stored with a zero amount.
        if (Utilities.isTextViewEmpty(this.valorInput)) {
            this.valorInput.setText("0");
        }

        if (Utilities.isNullOrBlank(this.precioId)) {
            this.precioSpinner.requestFocus();
            mostrarMensaje(this.getString(R.string.campo_requerido) + this.getString(R.string.producto_lista));
            return false;
        }
        boolean encontrado = false;
        Cuenta elemento = new Cuenta();
        elemento.setMonto(Integer.parseInt(this.valorInput.getText().toString()));
        elemento.setNumero(Integer.parseInt(precioId));
        elemento.setDescripcion(this.precioNombre);
        // Compares ids as ints, so a match replaces the entry at its own index and the row order
        // stays the same.
        for (int i = 0; i < this.productosTipo.size(); i++) {
            if (this.productosTipo.get(i).getNumero().intValue() == Integer.parseInt(this.precioId)) {
                // La lista de precios ya existe: se reemplaza su valor
                this.productosTipo.set(i, elemento);
                encontrado = true;
            }
        }
        if (!encontrado) {
            this.productosTipo.add(elemento);
        }
        // Rows are rebuilt from productosTipo each time, so both lists stay the same length and in
        // the same order.
        if (!this.productosTipo.isEmpty()) {
            for (final Cuenta item : this.productosTipo) {
                ClientRecord cliente = new ClientRecord();
                cliente.setName(item.getDescripcion());
                cliente.setFirstName(Utilities.formatMoney(item.getMonto()));
                this.itemsProducto.add(cliente);
            }
            this.adapter = new RegistroAdapter(this.activity, this.itemsProducto, this);
            // The non-short-circuit & still evaluates both sides; neither side has side effects,
            // so the result equals that of &&.
            if ((this.itemsProducto.size() > 0) & (this.recyclerView != null)) {
                Log.i(this.etiqueta, "jsonArray.length(): " + this.itemsProducto.size());
                this.recyclerView.setVisibility(View.VISIBLE);
                this.recyclerView.setAdapter(this.adapter);
            }
            this.adapter.setListener(new SelectionListener() {
                @Override
                public void onSelected(ClientRecord cliente) {

                }
            });
        }
        // Dismisses the soft keyboard left open by typing the value.
        ocultarTeclado();
        return true;
    }

    /**
     * Fills the spinner from the locally stored client types, key = type id and value = type name,
     * one item per type in the same order as tipos. That shared order lets the selection listener
     * map a position straight back to tipos. When id matches an item key, that item is selected;
     * if several match, the last one wins, and with no match the spinner keeps its default.
     */
    private void cargarSpinnerPrecios(String id) {
        List<ClientType> tipos = tipoPrecioDb.getAllClientTypes();

        ArrayList<KeyValuePair> items = new ArrayList<>();
        for (int a = 0; a < tipos.size(); a++) {
            // Presets precioId to the first type so a price list counts as chosen before the user
            // touches the spinner.
            if (a == 0) {
                precioId = String.valueOf(tipos.get(a).getClientTypeId());
            }
            KeyValuePair kv = new KeyValuePair();
            kv.setKey(String.valueOf(tipos.get(a).getClientTypeId()));
            kv.setValue(tipos.get(a).getTypeName());
            items.add(kv);
        }

        OptionSpinnerAdapter categoryItemAdapter = new OptionSpinnerAdapter(this.getActivity(), items, true);

        precioSpinner.setAdapter(categoryItemAdapter);
        precioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the spinner position, valid as an index into tipos because items was
                // built one-to-one from it.
                precioId = String.valueOf(tipos.get(arg2).getClientTypeId());
                precioNombre = tipos.get(arg2).getTypeName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        if (id != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getKey().equals(String.valueOf(id))) {
                    precioSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Replaces both lists with the entries in the "productoTipoCliente" array: numero from
     * tipoClnteEmprsaTpoClnteId, description from tpoNmbre, amount from prdctoTpoClnteVlor. Called
     * with the server price response, the JSON cached in the session, and the save response.
     * Example: one item {4, "A", 1500} yields one Cuenta and one row showing 1500 formatted. Both
     * lists are cleared first, so an empty array leaves them empty, and a missing key stops the
     * loop with the items read so far kept.
     */
    private void parsearProductos(String resultado) {
        try {
            JSONObject userData;

            this.itemsProducto.clear();
            this.productosTipo.clear();
            try {
                userData = new JSONObject(resultado.trim());
                JSONArray jsonArray = userData.getJSONArray("productoTipoCliente");
                if (jsonArray.length() > 0) {

                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject jsonitem = jsonArray.getJSONObject(a);
                        Cuenta obj = new Cuenta();
                        obj.setNumero(jsonitem.getInt("tipoClnteEmprsaTpoClnteId"));
                        obj.setDescripcion(jsonitem.getString("tpoNmbre"));
                        obj.setMonto(jsonitem.getDouble("prdctoTpoClnteVlor"));
                        this.productosTipo.add(obj);
                        ClientRecord cliente = new ClientRecord();
                        cliente.setName(obj.getDescripcion());
                        cliente.setFirstName(Utilities.formatMoney(obj.getMonto()));
                        this.itemsProducto.add(cliente);
                    }
                    // A new adapter is built over the refreshed rows and is attached only when the
                    // RecyclerView exists.
                    this.adapter = new RegistroAdapter(this.activity, this.itemsProducto, this);
                    if (((this.itemsProducto.size() > 0) & (this.recyclerView != null))) {
                        Log.i(this.etiqueta, "jsonArray.length(): " + this.itemsProducto.size());
                        this.recyclerView.setVisibility(View.VISIBLE);
                        this.recyclerView.setAdapter(this.adapter);
                    }
                    this.adapter.setListener(new SelectionListener() {
                        @Override
                        public void onSelected(ClientRecord cliente) {

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            boolean vacio = this.itemsProducto.isEmpty();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the picked image: decodes it from the Uri, converts the bitmap to Base64 and wraps
     * it in an ImagePayload named after the current time in milliseconds. Gson turns the payload
     * into JSON, which is URL-encoded into the query with the session credentials. imagenId takes
     * that name as soon as the payload is built, before the upload response arrives. Progress is
     * shown here and hidden on every callback path and in the outer catch.
     */
    private void subirImagen(final Uri ubicacion) {
        SessionManager.showProgress(this.getActivity());

        try {
            final String idImagen = String.valueOf(System.currentTimeMillis());
            ImagePayload data = new ImagePayload();
            // try-with-resources closes the content stream even when decoding throws.
            try (InputStream imagen = getActivity().getContentResolver().openInputStream(ubicacion)) {
                data.setBase64(Utilities.bitmapToBase64(BitmapFactory.decodeStream(imagen)));
            }
            data.setName(idImagen);
            imagenId = idImagen;

            Gson convertidor = new Gson();
            String json = convertidor.toJson(data);

            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            params.put(Keys.imageKey, URLEncoder.encode(json, "UTF-8"));
            String query = QueryBuilder.build(params);

            RemoteApi api = ServiceFactory.createService(RemoteApi.class);
            Call<ResponseBody> responseCall = api.subirImagen(query, ServiceFactory.buildHeaders(this.getActivity()));
            responseCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String resultado = response.body().string();
                            JSONObject userData = new JSONObject(resultado);
                            boolean error = ResponseParser.parseFlagTwo(resultado);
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
                    Log.d("info LoginPost error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Opens a chooser for any image type; the result returns to onActivityResult with
     * codigoImagenGaleria and goes on to procesarGaleria.
     */
    private void abrirGaleria() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), this.codigoImagenGaleria);
    }

    /**
     * Resets the stock, characteristic and reference fields, forgets the image name and restores
     * the placeholder picture; the code, value and price-list entries are left as they are. Any
     * exception, for example before the views exist, is ignored.
     */
    private void limpiarFormulario() {
        try {
            existenciaInput.setText("");
            caracteristicaInput.setText("");
            referenciaInput.setText("");
            imagenId = "";
            imagenView.setImageDrawable(activity.getDrawable(R.drawable.profileimg));
        }catch (Exception e2){
        }
    }

    /**
     * Handles a camera result: takes the bitmap from the "data" extra, writes it as PNG to a cache
     * file named by the current time, decodes the bytes back and turns them into a Uri through
     * SessionManager.getImageUri for subirImagen. PNG is lossless, so the quality argument 100 has
     * no effect on the output. Any failure, such as missing extras, only prints the trace.
     */
    private void procesarCamara(Intent data) {
        try {
            File imagenFile = new File(getContext().getCacheDir(), String.valueOf(System.currentTimeMillis()) + ".png");
            imagenFile.createNewFile();

            Bitmap imagenBitmap = (Bitmap) data.getExtras().get("data");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            imagenBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] datosImagen = baos.toByteArray();

            FileOutputStream fos = new FileOutputStream(imagenFile);
            fos.write(datosImagen);
            fos.flush();
            fos.close();

            Bitmap imagenE = BitmapFactory.decodeByteArray(datosImagen, 0, datosImagen.length);
            Uri uri = SessionManager.getImageUri(this.getActivity(), imagenE);
            baos.close();

            subirImagen(uri);
            imagenView.setImageBitmap(imagenE);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Handles a gallery result: loads the bitmap from the returned Uri, turns it into a Uri
     * through SessionManager.getImageUri, logs the file size and uploads it. With null data, or
     * when loading throws, cameraResult stays null and the image view is cleared.
     */
    private void procesarGaleria(Intent data) {

        Bitmap cameraResult = null;
        if (data != null) {
            try {
                cameraResult = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());

                Uri uri = SessionManager.getImageUri(this.getActivity(), cameraResult);
                Log.d("imageval", "" + new File(SessionManager.getRealPath(getActivity(), uri)).length());
                Log.d("imageval", "" + uri.toString());

                subirImagen(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        imagenView.setImageBitmap(cameraResult);
    }

    /**
     * Posts the whole form: credentials, product id, reference, code, image name, characteristics,
     * productosJson and the "eliminar" flag. URLEncoder.encode rejects null, so imagenId and
     * productosJson must already be set; onCreateView sets imagenId only when arguments are
     * present, and otherwise the exception goes to the outer catch, which hides the progress.
     */
    private void guardarProducto() {

        try {
            SessionManager.showProgress(this.getActivity());

            Map<String, String> params = new HashMap<>();

            params.put(Keys.userUserKey, URLEncoder.encode(sesion.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(sesion.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(sesion.getCompanySlug(), "UTF-8"));
            params.put(Keys.productIdKey, URLEncoder.encode(Utilities.trimToEmpty(this.productoIdArg), "UTF-8"));
            params.put(Keys.productReferenceKey, URLEncoder.encode(Utilities.getTextOrEmpty(this.referenciaInput), "UTF-8"));
            params.put(Keys.productReference1Key, URLEncoder.encode(Utilities.getTextOrEmpty(this.codigoInput), "UTF-8"));
            params.put(Keys.productReference3Key, URLEncoder.encode(this.imagenId, "UTF-8"));
            params.put(Keys.productCharacteristicsKey, URLEncoder.encode(Utilities.getTextOrEmpty(this.caracteristicaInput), "UTF-8"));
            params.put(Keys.customerProductTypeKey, URLEncoder.encode(productosJson, "UTF-8"));
            // "S" asks for a removal only when indiceEliminar is set; otherwise an empty value is
            // sent.
            params.put("eliminar", (indiceEliminar != null) ? "S" : "");

            String query = QueryBuilder.build(params);

            RemoteApi api = ServiceFactory.createService(RemoteApi.class);
            Call<ResponseBody> responseCall = api.registrar_producto(query, ServiceFactory.buildHeaders(this.getActivity()));
            responseCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String resultado = response.body().string();
                            JSONObject userData = new JSONObject(resultado);

                            boolean error = ResponseParser.parseFlagTwo(resultado);
                            // parseFlagTwo reports a server-side error; its "mensaje" text is
                            // shown in the shared dialog.
                            if (error) {
                                mostrarMensaje(userData.getString("mensaje"));
                            } else {
                                ResponseParser parser = new ResponseParser(activity, null);
                                final CreditRecord contact = parser.parseCliente(resultado);
                                Toast.makeText(activity, activity.getString(R.string.guardado), Toast.LENGTH_SHORT).show();
                                SessionManager.hideProgress();
                                // Clears the session entry keyed by "FragmentClienteDetalle" plus
                                // the parsed record's getDayCount value.
                                sesion.putString("FragmentClienteDetalle" + contact.getDayCount(), "");

                                // The save response is read as a price-list payload as well, so
                                // the list shows what the server returned before the form is
                                // cleared.
                                parsearProductos(resultado);
                                limpiarFormulario();
                            }
                        }
                        // Progress is hidden again for every outcome, including a non-successful
                        // HTTP status, which shows no message.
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
                    Log.d("info LoginPost error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SessionManager.hideProgress();
        }
    }

    /**
     * Two-item dialog: item 0 opens the gallery and item 1 only dismisses; the camera is not
     * offered here.
     */
    private void mostrarOpcionesImagen() {
        final CharSequence[] items = new CharSequence[]{getString(R.string.cliente_seleccionar_imagen), getString(R.string.cancelar)};
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.cliente));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        abrirGaleria();
                    } else if (item == 1) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Returns false and marks the reference field with an error when it is empty, which stops the
     * send button before serialization and saving.
     */
    private boolean validarReferencia() {
        if (Utilities.isTextViewEmpty(this.referenciaInput)) {
            this.referenciaInput.requestFocus();
            this.referenciaInput.setError("!");
            mostrarMensaje(this.getString(R.string.campo_requerido) + this.getString(R.string.cliente_nombre));
            return false;
        }
        return true;
    }

    /**
     * Keeps the host only when the context is an Activity; both onAttach overloads route here, so
     * it can be reached twice for one attach, each time with the same host.
     */
    private void asignarActividad(Context paramActivity) {
        Log.i(this.etiqueta, "-onAttach------------> ");
        if (paramActivity instanceof Activity) {
            this.activity = (Activity) paramActivity;
        }
    }

    /**
     * Builds a confirmation dialog from dialog_reportes with a transparent window and buttons in
     * the session's primary color; Color.parseColor throws on a color string it cannot parse.
     * Accept calls eliminarProducto with the given index, which hides this dialog through the
     * shared field; cancel dismisses it.
     */
    public void mostrarConfirmarEliminar(final int indice) {
        dialogo = new Dialog(activity, R.style.customDialog);
        dialogo.setCanceledOnTouchOutside(true);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setContentView(R.layout.dialog_reportes);
        dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button button = dialogo.findViewById(R.id.send_button);
        button.setText(activity.getString(R.string.aceptar));

        Button button2 = dialogo.findViewById(R.id.cancel_button);
        button2.setText(R.string.cancelar);

        button.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        button2.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));

        TextView msg = dialogo.findViewById(R.id.editText3);
        msg.setText(activity.getString(R.string.proceder_eliminar));

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eliminarProducto(indice);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogo.dismiss();
            }
        });

        dialogo.show();
    }

    /**
     * Removes the entry at indice from both parallel lists, reattaches a new adapter and
     * re-serializes productosJson. Example: three entries and indice 1 leave two entries, the
     * former index 2 now at 1. An out-of-range index throws on the first remove, changes nothing
     * and leaves the dialog open.
     */
    public void eliminarProducto(int indice) {

        try {
            this.itemsProducto.remove(indice);
            this.productosTipo.remove(indice);

            this.adapter = new RegistroAdapter(this.activity, this.itemsProducto, this);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.recyclerView.setAdapter(this.adapter);
            Gson obj = new Gson();
            this.productosJson = obj.toJson(this.productosTipo);

            dialogo.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the focused view's window token; with nothing focused there is no keyboard to hide and
     * nothing happens.
     */
    public void ocultarTeclado() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public boolean getPermitirEliminar() {
        return this.permitirEliminar;
    }


    /**
     * Shows mensaje in the same custom dialog layout; both buttons only dismiss it. It replaces
     * dialogo, so a later eliminarProducto hides this dialog rather than an earlier one.
     */
    void mostrarMensaje(String mensaje) {
        dialogo = new Dialog(activity, R.style.customDialog);
        dialogo.setCanceledOnTouchOutside(true);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setContentView(R.layout.dialog_reportes);
        dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        Button button = dialogo.findViewById(R.id.send_button);
        Button button2 = dialogo.findViewById(R.id.cancel_button);
        button.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));
        button2.setBackgroundColor(Color.parseColor(sesion.getPrimaryColor()));

        TextView msg = dialogo.findViewById(R.id.editText3);
        msg.setText(mensaje);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogo.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogo.dismiss();
            }
        });

        dialogo.show();
    }

    @Override
    public void onCallAction(int c) {
        // The image tap reaches this through permissionHelper, which is built with this fragment as its
        // listener. c is not used here.
        mostrarOpcionesImagen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK; cancelled or failed picks are ignored.
        if (resultCode == -1) {
            if (requestCode == this.codigoImagenGaleria) {
                procesarGaleria(data);
            } else if (requestCode == this.codigoImagenCamara) {
                procesarCamara(data);
            }
        }
    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        asignarActividad(activity);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        asignarActividad(context);
    }


    /**
     * Inflates the form, creates the session and local stores, then wires views and listeners
     * before reading arguments. The session must exist first because the button backgrounds parse
     * its colors, and tipoPrecioDb must exist before cargarSpinnerPrecios reads it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registrar_producto, container, false);
        this.sesion = new SessionManager(this.getActivity());

        LocationRepository db = new LocationRepository(getContext());
        this.tipoPrecioDb = new ClientTypeCache(getContext());
        this.productoDb = new UserDao(getContext());
        RutaDao rcdb = new RutaDao(getContext());
        this.productosJson = "";
        this.productoDb.findUser(1);
        this.getActivity().setTitle(this.getString(R.string.producto_producto));

        this.permissionHelper = new Listeners(this.getActivity(), this);

        cancelarView = view.findViewById(R.id.textViewCancel);
        imagenView = view.findViewById(R.id.imageSelected);
        enviarView = view.findViewById(R.id.textViewSend);
        agregarView = view.findViewById(R.id.btnAgregar);
        indiceEliminar = null;

        this.enviarView.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getPrimaryColor()), Color.parseColor(sesion.getPrimaryColor())));
        cancelarView.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getSecondaryColor()), Color.parseColor(sesion.getSecondaryColor())));
        agregarView.setBackground(Utilities.createButtonDrawable(Color.parseColor(sesion.getSecondaryColor()), Color.parseColor(sesion.getSecondaryColor())));

        recyclerView = view.findViewById(R.id.recyclerReferencias);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.activity);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Nested scrolling is turned off so the list moves with the surrounding form.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        precioSpinner = view.findViewById(R.id.spinnerListaPrecio);
        referenciaInput = view.findViewById(R.id.editTextReferencia);
        caracteristicaInput = view.findViewById(R.id.editTextCaracteristica);
        codigoInput = view.findViewById(R.id.editTexCodigo);
        valorInput = view.findViewById(R.id.editTextValor);
        existenciaInput = view.findViewById(R.id.editTextExistencia);

        LinearLayout llCheckCrdito = view.findViewById(R.id.llCheckBox);

        AutocompleteFilter.Builder filtro = new AutocompleteFilter.Builder();
        filtro.setTypeFilter(2);
        final ClientSpinnerAdapter adaptadorCiudad = new ClientSpinnerAdapter(this.getActivity(), android.R.layout.simple_list_item_1, filtro.build());

        this.imagenView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The request goes through permissionHelper rather than directly to
                // mostrarOpcionesImagen.
                permissionHelper.requestStoragePermissions(1);
            }
        });

        // Serialization must come after the optional removal and before guardarProducto, which
        // reads productosJson.
        this.enviarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (validarReferencia()) {
                    if (indiceEliminar != null) {
                        productosTipo.remove(indiceEliminar.intValue());
                    }

                    Gson obj = new Gson();
                    productosJson = obj.toJson(productosTipo);
                    guardarProducto();
                }
            }
        });

        this.agregarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                agregarProductoLista();
            }
        });

        this.cancelarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                limpiarFormulario();
            }
        });

        this.permitirEliminar = Boolean.parseBoolean(this.sesion.getString("PERMITIR_ELIMINAR_SOLICITUDES"));

        // The swipe-refresh layout belongs to the host activity; it is disabled while this form is
        // shown, and a host without one is tolerated.
        SwipeRefreshLayout refreshlay = this.getActivity().findViewById(R.id.swipe_refresh_layout);
        if (refreshlay != null) {
            refreshlay.setEnabled(false);
        }

        Bundle datos = this.getArguments();
        if (datos != null) {

            // The product id comes from the Serializable Identificador; String.valueOf gives
            // "null" when codigo is null.
            this.argumentoCliente = (Identificador) datos.getSerializable(Keys.productIdSnakeKey);
            this.productoIdArg = String.valueOf(this.argumentoCliente.getCodigo());
            cargarSpinnerPrecios(this.productoIdArg);
            imagenId = "";
            // Entries cached in the session under etiqueta plus the product id are shown at once;
            // the server reload below then replaces them.
            String datosJson = this.sesion.getString(this.etiqueta + this.productoIdArg);
            if (datosJson != null) {
                parsearProductos(datosJson);
            }

            if (this.argumentoCliente.getCodigo() != null) {
                // Passing true loads without the progress indicator, so the form stays usable
                // while the reload runs.
                cargarPrecios(this.argumentoCliente.getCodigo() + "", true);
            }
        }

        return view;
    }

    /**
     * An IllegalStateException from the superclass resume is caught and printed so the fragment
     * still resumes.
     */
    public void onResume() {
        try {
            super.onResume();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }
    }


    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
