/*
 * Lists products from a JSON response cached in the session, showing a growing slice of it in a
 * RecyclerView inside a NestedScrollView. On open, onCreateView renders the cached response if one
 * exists. The download button calls descargarProductos, which saves a fresh response and renders
 * it through mostrarProductos. Reaching the bottom of the scroll view raises pageSize by 12 and
 * re-renders from the cache, so paging never makes a request. editarProducto, puedeEliminar and
 * mostrarComprobante are public entry points, and the adapter receives this fragment as a
 * reference.
 */
package com.velvavio.movil.producto;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.R;
import com.velvavio.movil.cuenta.Detalle;
import com.velvavio.movil.cuenta.Identificador;
import com.velvavio.movil.datos.TipoNotaRepository;
import com.velvavio.movil.listener.SelectionListener;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.ResponseParser;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ScrollListener;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.utilidad.adapters.ProductoAdapter;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.utilidad.model.ClientRecord;
import com.velvavio.movil.vista.principal.HomeActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import androidx.core.view.ViewCompat;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ProgressListener, but onCallAction is empty, so progress callbacks have no effect in
 * this class.
 */
public class ProductosFragment extends Fragment implements Serializable, Listeners.ProgressListener {

    private String tag = this.getClass().getSimpleName();
    Dialog dialogRegistro;
    EditText campoTexto;
    TextView btnBuscar    ;
    TextView btnDescargar ;
    
    public SessionManager session;
    private Activity activity;
    RecyclerView recycler;
    ProductoAdapter adapter;
    CardView cardView;
    NestedScrollView scrollView;


    RemoteApi apiService;
    /**
     * Set to true in onCreateView and checked by the scroll listener before the page grows.
     */
    boolean hasMore = true;
    /**
     * Upper bound on how many products are rendered. It starts at 12 and grows by 12 for each
     * bottom-reached event, giving 12, then 24, then 36.
     */
    int pageSize = 12;



    /**
     * Rows backing the adapter. mostrarProductos clears and refills this list on every render.
     */
    private ArrayList<ClientRecord> items = new ArrayList<>();
    /**
     * Read from the session in onCreateView and exposed through puedeEliminar.
     */
    private boolean allowDelete = false;

    @Override
    public void onCallAction(int selectedCount) {

    }


    /**
     * Stores the host Activity for later view, dialog and keyboard work. A context that is not an
     * Activity leaves the field unchanged.
     */
    private void attachActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if(context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        // In androidx, super.onAttach(Context) also calls the Activity overload, so attachActivity
        // can run twice. The second run only reassigns the same reference.
        super.onAttach(context);
        attachActivity(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_productos, container, false);

        session = new SessionManager(activity);

        getActivity().setTitle(activity.getString(R.string.producto_productos));


        cardView  = view.findViewById(R.id.card_viewRating);

        recycler = view.findViewById(R.id.ratingRecylerView);
        final LinearLayoutManager llmClientes = new LinearLayoutManager(getActivity());
        llmClientes.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(llmClientes);
        // Nested scrolling is off, so the NestedScrollView does the scrolling and reports when the
        // bottom is reached.
        ViewCompat.setNestedScrollingEnabled(recycler, false);
        hasMore = true;

        scrollView = view.findViewById(R.id.scrollView);
        // Each bottom hit re-parses the whole cached response with the larger pageSize. It never
        // fetches from the network.
        scrollView.setOnScrollChangeListener(new ScrollListener() {
            @Override
            public void onBottomReached() {
                if (hasMore){
                    pageSize = pageSize + 12;
                    mostrarProductos(session.getSavedProducts());
                }
            }
        });

        campoTexto    = view.findViewById(R.id.texto);
        campoTexto.setText("");
        btnBuscar     = view.findViewById(R.id.btnBuscar    );
        btnDescargar  = view.findViewById(R.id.btnDescargar );
        btnBuscar.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()),Color.parseColor(session.getSecondaryColor())));
        btnDescargar.setBackground(Utilities.createButtonDrawable(Color.parseColor(session.getPrimaryColor()),Color.parseColor(session.getSecondaryColor())));


        Bundle bundle = getArguments();

        TextView nombreClienteTextView = view.findViewById(R.id.nombre_cliente);


        // Local mode uses a plain service. Otherwise every request is built with the session's
        // user and password.
        if (session.isLocal()){
            apiService = ServiceFactory.createService(RemoteApi.class);
        }else {
            apiService = ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getUser(), session.getPassword(),getActivity());
        }

        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing or
        // different value gives false.
        allowDelete = Boolean.parseBoolean(session.getString("PERMITIR_ELIMINAR_SOLICITUDES"));


        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.clear();
                ocultarTeclado();
            }
        });

        btnDescargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh download that replaces the cached response and rebuilds the list.
                items.clear();
                descargarProductos();
            }
        });


        // The dialog is built once, with no title bar, when the view is created.
        dialogRegistro = new Dialog(getActivity(), R.style.customDialog);
        dialogRegistro.setCanceledOnTouchOutside(true);
        dialogRegistro.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRegistro.setContentView(R.layout.dialog_registrar_pago);

        final EditText editText3 = dialogRegistro.findViewById(R.id.editText3);



        TipoNotaRepository tipoNotaRepository = new TipoNotaRepository(getActivity());

        String products = session.getSavedProducts();

        // With an empty cache, nothing is shown until the user downloads.
        if (!products.isEmpty()){
            mostrarProductos(products);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume(){
        try {
            super.onResume();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }


    /**
     * Requests the product list with the URL-encoded credentials and company slug. On success the
     * body is cached and rendered. Failures and unsuccessful responses only log and hide the
     * progress dialog.
     */
    private void descargarProductos(){

        try {
            SessionManager.showProgress(getActivity());
            Map<String, String> params = new HashMap<>();
            params.put(Keys.userUserKey, URLEncoder.encode(session.getUser(), "UTF-8"));
            params.put(Keys.userPasswordKey, URLEncoder.encode(session.getPassword(), "UTF-8"));
            params.put(Keys.companySlugKey, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            String query = QueryBuilder.build(params);
            apiService.productos(query,ServiceFactory.buildHeaders(getActivity())).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    Log.d("info AdDetails error", String.valueOf(t.getMessage() + t.getCause() + t.fillInStackTrace()));
                }

                @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String responseStr = "";

                    try {

                        if (response.isSuccessful() == true) {

                            responseStr = response.body().string();

                            // The raw response is cached before rendering, so scroll paging and
                            // the next opening of the screen can render without a request.
                            session.saveProducts(responseStr);

                            mostrarProductos(responseStr);

                        }
                        SessionManager.hideProgress();
                    } catch (IOException e) {
                        SessionManager.hideProgress();
                        e.printStackTrace();
                    }

                    SessionManager.hideProgress();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.hideProgress();
        }


    }

    /**
     * Rebuilds items from a full JSON response, keeping at most pageSize products. An empty
     * adapter is installed first, so the list stays blank if parsing fails or yields nothing. All
     * exceptions are caught here, so a bad response leaves the list empty.
     */
    private void mostrarProductos(String responseStr) {

        try {
            cardView.setVisibility(View.VISIBLE);
            items.clear();
            adapter = new ProductoAdapter(getActivity(), items, ProductosFragment.this)  ;
            recycler.setAdapter(adapter);
            Log.i(tag,session.getCompanySlug());
            List<Detalle> productos = new ResponseParser(getContext(),null).parseProductos(responseStr);

            if (productos.size() > 0){


                Detalle detalle = null;
                ClientRecord producto = null;

                for (int d = 0; d < productos.size(); d++){

                    detalle = productos.get(d);

                    producto = new ClientRecord();
                    // Product fields are mapped onto ClientRecord slots: cantidad as identifier,
                    // direccion as bank account, telefono as comment, nombre as description, and
                    // correo as both email and join date.
                    producto.setIdentifier(""+ detalle.getCantidad());
                    producto.setBankAccount(detalle.getDireccion());
                    producto.setComment(detalle.getTelefono());
                    producto.setEmail(detalle.getCorreo());
                    producto.setDescription(detalle.getNombre());
                    producto.setJoinDate(""+detalle.getCorreo());

                    // The check runs before the add, so only indexes 0 to pageSize-1 are kept. For
                    // example, with pageSize 12 and 30 products, 12 rows show and the loop stops
                    // at index 12.
                    if (d >= pageSize){break;}

                    items.add(producto);


                }

            }

            adapter = new ProductoAdapter(getActivity(), items, ProductosFragment.this)  ;

            // The non-short-circuit & evaluates both sides. The new adapter replaces the empty one
            // only when there are rows.
            if ((items.size() > 0) & (recycler != null)){
                recycler.setAdapter(adapter);
                // The selection listener is empty, so selecting a row has no effect in this class.
                adapter.setListener(new SelectionListener() {
                    @Override
                    public void onSelected(ClientRecord item) {

                    }
                });
            }



        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Closes the soft keyboard using the window token of the focused view. When nothing has focus,
     * it does nothing.
     */
    public void ocultarTeclado(){

        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        }

    }

    /**
     * Opens the product's form (RegistrarProductoFragment) with its prices per price list.
     */
    public void editarProducto(String id) {
        // Integer.valueOf throws NumberFormatException for a non-numeric id. The host activity
        // must be a HomeActivity for the cast below to succeed.
        Identificador producto = new Identificador();
        producto.setCodigo(Integer.valueOf(id));
        Fragment fragment = new RegistrarProductoFragment();
        Bundle args = new Bundle();
        args.putSerializable(Keys.productIdSnakeKey, producto);
        fragment.setArguments(args);
        ((HomeActivity) activity).replaceFragment(fragment, "RegistroProductoFragment");
    }

    public boolean puedeEliminar(){
        return allowDelete;
    }



    /**
     * Builds a new dialog on each call, showing the image named by archivo. Picasso loads it from
     * the remote resource endpoint, with the name appended as the query value. The placeholder
     * shows while loading and on error, and the button only dismisses the dialog.
     */
    public void mostrarComprobante(String archivo){

        try {
            String cerrar = activity.getString(R.string.cerrar);

            final Dialog dialog = new Dialog(activity, R.style.customDialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_foto);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

            Button mRegisterButton = dialog.findViewById(R.id.send_button);
            mRegisterButton.setBackgroundColor(Color.parseColor(session.getButtonColor()));

            ImageView mImagen = dialog.findViewById(R.id.imagen_comprobante);

            // Image-loading exceptions are caught separately, so the dialog still opens without
            // the image.
            try {

                RequestCreator thumbnail;
                thumbnail = Picasso.get()
                        .load("https://app.example/crm.api/recurso?archivo=" + archivo);
                thumbnail.placeholder(R.drawable.placeholder);
                thumbnail.error(R.drawable.placeholder);
                thumbnail.into(mImagen);





            }catch (Exception e){
                e.printStackTrace();
            }

            mRegisterButton.setText(cerrar);
            mRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
