/*
 * Hosts the app's main screen. It has a navigation drawer, toolbar search, two floating buttons
 * and one fragment container where most screens are swapped in. onCreate reads colours,
 * credentials and ad ids from a SessionManager, builds the authenticated RemoteApi, and adds the
 * home fragment as the base screen. Drawer taps, search submissions, voice results and
 * swipe-to-refresh each end in replaceFragment, a call to the registered SearchListener, or a
 * delayed restore of the current screen. Role checks in the drawer handler decide which screens
 * may open and write permission flags into the session on every tap.
 */
package com.velvavio.movil.vista.principal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.velvavio.movil.R;
import com.velvavio.movil.servicio.ubicacion.PermisoLocalizacion;
import com.velvavio.movil.ui.adicional.RegistrarAdicionalFragment;
import com.velvavio.movil.ui.base.BasesFragment;
import com.velvavio.movil.ui.base.RegisterBaseFragment;
import com.velvavio.movil.caja.CajaFragment;
import com.velvavio.movil.caja.GraficoFragment;
import com.velvavio.movil.clientes.lista.ClientListFragment;
import com.velvavio.movil.cuenta.Identificador;
import com.velvavio.movil.account2.AccountFragment;
import com.velvavio.movil.ficha.ClientesOmitidosFragment;
import com.velvavio.movil.ficha.FichaFragment;
import com.velvavio.movil.ficha.ModificarPerfilFragment;
import com.velvavio.movil.ficha.RegistrarPrestamoFragment;
import com.velvavio.movil.ficha.RegistroClienteFragment;
import com.velvavio.movil.ficha.RegistroUsuarioFragment;
import com.velvavio.movil.expense.ExpenseDetailFragment;
import com.velvavio.movil.notacliente.NotaClienteFragment;
import com.velvavio.movil.producto.PrecioListaFragment;
import com.velvavio.movil.producto.ProductosFragment;
import com.velvavio.movil.producto.RegistrarProductoFragment;
import com.velvavio.movil.recaudo.AbonoClienteDiaFragment;
import com.velvavio.movil.recaudo.AdCallback;
import com.velvavio.movil.recaudo.AgendaFragment;
import com.velvavio.movil.recaudo.CambiarClaveFragment;
import com.velvavio.movil.recaudo.CancelacionesFragment;
import com.velvavio.movil.recaudo.CarteraFragment;
import com.velvavio.movil.recaudo.ClienteNuevosFragment;
import com.velvavio.movil.recaudo.ClientesOfflineFragment;
import com.velvavio.movil.recaudo.RenewedClientsFragment;
import com.velvavio.movil.recaudo.CobroFragment;
import com.velvavio.movil.recaudo.CobrosAdicionalesFragment;
import com.velvavio.movil.recaudo.GananciaFragment;
import com.velvavio.movil.recaudo.LoanDetailFragment;
import com.velvavio.movil.recaudo.LoanDetailFragment2;
import com.velvavio.movil.recaudo.PagoDetalleFragment;
import com.velvavio.movil.recaudo.PagosOfflineFragment;
import com.velvavio.movil.recaudo.RecaudoClienteFragment;
import com.velvavio.movil.recaudo.RecaudoCobradorFragment;
import com.velvavio.movil.recaudo.RecuperarClienteFragment;
import com.velvavio.movil.recaudo.RegistrarAbonoFragment;
import com.velvavio.movil.pago2.RegistrarPagoFragment;
import com.velvavio.movil.recaudo.ResumenCajaFragment;
import com.velvavio.movil.recaudo.RowSelectionListener;
import com.velvavio.movil.recaudo.UsuarioFragment;
import com.velvavio.movil.recaudo.VencidosDetalleFragment;
import com.velvavio.movil.recaudo.VisitFragment;
import com.velvavio.movil.detalle.ruta.RutaDetalleFragment;
import com.velvavio.movil.utilidad.CircleTransformation;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.QueryBuilder;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Tracker;
import com.velvavio.movil.utilidad.api.RemoteApi;
import com.velvavio.movil.vista.ad_detail.AdDetailFragment;
import com.velvavio.movil.vista.ad_detail.NuevoClienteActivity;
import com.velvavio.movil.vista.autenticacion.AutenticacionActivity;
import com.velvavio.movil.vista.configuracion.ConfiguracionFragment;
import com.velvavio.movil.vista.enrrutar.EnrrutarActivity;
import com.velvavio.movil.vista.offline.OfflineClientesFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the drawer's item listener, so every drawer tap reaches
 * onNavigationItemSelected. It also exposes replaceFragment, addFragmentIfAbsent, loadAvatar,
 * setSearchListener and attachActivity as public methods.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Simple class name, used as the log tag and as the prefix of error toasts.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Created in onCreate and replaced with a new instance on every onResume. Every colour,
     * credential, role and permission read in this class goes through it, so it must exist before
     * any other setup step.
     */
    com.velvavio.movil.utilidad.SessionManager session;

    /**
     * Intent that started the activity. It is read once in onCreate for the quick-mode flag handed
     * to the home fragment.
     */
    Intent launchIntent;

    public HomeActivity() {
        // standard SerialPortServiceClass UUID
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    /**
     * Only one listener is held, and each setSearchListener call replaces the previous one. It
     * must be registered before a search arrives while the client list is on screen, because that
     * path calls it directly.
     */
    SearchListener searchListener;
    public void setSearchListener(SearchListener l) {
        this.searchListener = l;
    }

    /**
     * Retrofit service built in onCreate from the session base URL and password. In this class it
     * is used only by uploadBackup.
     */
    RemoteApi apiService;

    /**
     * Pull-to-refresh wrapper. reloadCurrentFragment turns its spinner on, and the delayed restore
     * turns it off.
     */
    SwipeRefreshLayout swipeRefresh;

    /**
     * Maps the fragment now in the container to the tag that SessionManager.restoreFragment is
     * given. The restore then runs 2000 ms later while the spinner shows.
     */
    private void reloadCurrentFragment(){

        swipeRefresh.setRefreshing(true);
        String reloadTag=null;
        // Only the fragment shown in frameContainer counts; fragments kept on the back stack play
        // no part.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameContainer);

        // The checks below run without else, so a fragment that matches several types ends with
        // the tag of the last matching check. A fragment that matches none leaves the tag null.
        if( currentFragment instanceof HomeFragment){
            reloadTag="FragmentHome";
        }
        if( currentFragment instanceof RegistrarPrestamoFragment ){
            reloadTag="RegistroPrestamoFragment";
        }
        if( currentFragment instanceof RutaDetalleFragment ){
            reloadTag="FragmentRutaDetalle";
        }
        if( currentFragment instanceof PagoDetalleFragment ){
            reloadTag="FragmentPagoDetalle";
        }
        if( currentFragment instanceof BasesFragment ){
            reloadTag="FragmentBases";
        }
        if( currentFragment instanceof AdDetailFragment ){
            reloadTag="FragmentClienteDetalle";
        }
        if( currentFragment instanceof AbonoClienteDiaFragment ){
            reloadTag="FragmentRecaudoDia";
        }
        if( currentFragment instanceof ProductosFragment ){
            reloadTag="FragmentProductos";
        }
        if( currentFragment instanceof AccountFragment ){
            reloadTag="FragmentCuenta";
        }
        if( currentFragment instanceof AgendaFragment ){
            reloadTag="FragmentAgendaDetalle";
        }
        if( currentFragment instanceof RegistroClienteFragment ){
            reloadTag="RegistroClienteFragment";
        }
        if( currentFragment instanceof ClientListFragment ){
            reloadTag="FragmentCatSubNSearch";
        }
        if( currentFragment instanceof ExpenseDetailFragment ){
            reloadTag="FragmentGastoDetalle";
        }
        if( currentFragment instanceof LoanDetailFragment2 ){
            reloadTag="FragmentPrestamosDetalle";
        }
        if( currentFragment instanceof LoanDetailFragment  ){
            reloadTag="FragmentPrestamoDetalle";
        }
        if( currentFragment instanceof ModificarPerfilFragment ){
            reloadTag="PerfilFragment";
        }
        if( currentFragment instanceof FichaFragment ){
            reloadTag="FichaClienteFragment";
        }
        if( currentFragment instanceof ConfiguracionFragment ){
            reloadTag="ConfiguracionFragment";
        }

        if( currentFragment instanceof RegistroUsuarioFragment ){
            reloadTag="RegistroUsuarioFragment";
        }
        if( currentFragment instanceof GraficoFragment ){
            reloadTag="FragmentGRendimiento";
        }
        if( currentFragment instanceof CajaFragment ){
            reloadTag="FragmentCaja";
        }
        if( currentFragment instanceof CobroFragment ){
            reloadTag="FragmentModificarPrestamo";
        }
        if( currentFragment instanceof RecaudoClienteFragment  ){
            reloadTag="FragmentRecaudoCliente";
        }
        if( currentFragment instanceof CobrosAdicionalesFragment   ){
            reloadTag="FragmentAdicionalCliente";
        }
        if( currentFragment instanceof CarteraFragment  ){
            reloadTag="FragmentCartera";
        }
        if( currentFragment instanceof RegisterBaseFragment ){
            reloadTag="FragmentRegistroBase";
        }
        if( currentFragment instanceof AdCallback ) {
            reloadTag = "FragmentCarteraDia";
        }
        if( currentFragment instanceof VisitFragment  ){
            reloadTag="FragmentVisitaDetalle";
        }
        if( currentFragment instanceof RecaudoCobradorFragment  ) {
            reloadTag = "FragmentRecaudoCobrador";
        }
        if( currentFragment instanceof CancelacionesFragment  ) {
            reloadTag = "FragmentCancelacionesDia";
        }

        if( currentFragment instanceof UsuarioFragment  ){
            reloadTag="FragmentUsuarios";
        }
        if( currentFragment instanceof PrecioListaFragment  ){
            reloadTag="FragmentListaPrecio";
        }
        if( currentFragment instanceof ClientesOfflineFragment  ){
            reloadTag="FragmentClientesOffline";
        }
        if( currentFragment instanceof RegistrarPagoFragment  ){
            reloadTag="FragmentRegistroPago";
        }
        if( currentFragment instanceof RegistrarAbonoFragment  ){
            reloadTag="FragmentRegistroAbono";
        }
        if( currentFragment instanceof GananciaFragment  ){
            reloadTag="FragmentGanancia";
        }
        if( currentFragment instanceof CambiarClaveFragment  ){
            reloadTag="FragmentCambiarClave";
        }
        if( currentFragment instanceof NotaClienteFragment  ){
            reloadTag="FragmentNotaClienteDetalle";
        }
        // Together with the next check, this maps CajaFragment to FragmentCaja and
        // RegistrarAdicionalFragment first to FragmentCaja, then to FragmentRegistroAdicional.
        if( currentFragment instanceof CajaFragment || currentFragment instanceof RegistrarAdicionalFragment ){
            reloadTag="FragmentCaja";
        }
        if( currentFragment instanceof RegistrarAdicionalFragment ){
            reloadTag="FragmentRegistroAdicional";
        }
        if( currentFragment instanceof VencidosDetalleFragment ){
            reloadTag="FragmentVencidosDetalle";
        }

        if( currentFragment instanceof RegistrarProductoFragment  ){
            reloadTag="RegistroProductoFragment";
        }


        // Copied into a final local so the anonymous Runnable can capture it.
        final String finalReloadTag = reloadTag;
        // A no-argument Handler binds to the calling thread's looper. onRefresh runs on the UI
        // thread, so the restore and the spinner change also run there, after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                try {
                    // Any exception from the restore is swallowed, so the spinner below is still
                    // stopped.
                    SessionManager.restoreFragment(HomeActivity.this,finalReloadTag);
                }catch(Exception ex){

                }

                swipeRefresh.setRefreshing(false);
            }
        }, 2000);


    }
    /**
     * Home screen instance created in onCreate and added under the tag FragmentHome;
     * attachActivity forwards to it.
     */
    HomeFragment homeFragment;
    /**
     * Asks the server for a backup using the session's user, password and company slug. Each value
     * is URL-encoded as UTF-8, and QueryBuilder joins them into one query. A progress indicator
     * stays up until the asynchronous call answers or fails.
     */
    private void uploadBackup(){
        try {
            SessionManager.showProgress(HomeActivity.this);
            Map<String,String> data = new HashMap<>();
            // A null session value makes encode throw. That and any other setup error reach the
            // outer catch, which hides the progress again.
            data.put(Keys.USERNAME, URLEncoder.encode(session.getUser(), "UTF-8"));
            data.put(Keys.PASSWORD, URLEncoder.encode(session.getPassword(), "UTF-8"));
            data.put(Keys.COMPANY, URLEncoder.encode(session.getCompanySlug(), "UTF-8"));
            String query = QueryBuilder.build(data);
            Call<ResponseBody> call = apiService.backup(query, ServiceFactory.buildHeaders(this.getBaseContext()));

            // enqueue runs the request off the UI thread. Retrofit on Android delivers these
            // callbacks on the main thread, so the Toast below can be shown directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure is only logged; the user sees no message.
                    SessionManager.hideProgress();
                    Log.d("info AdDetails error", String.valueOf(t));
                    String error = t.getMessage() + t.getCause() + t.fillInStackTrace();
                    Log.d("info AdDetails error", String.valueOf(error));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    JSONObject jObject;
                    try{
                        // A non-2xx response skips the toast, and only a successful body is
                        // parsed.
                        if (response.isSuccessful()) {
                            // OkHttp's string() reads the whole body and closes it, so the body
                            // can be consumed only once.
                            String json_string = response.body().string();
                            jObject = new JSONObject(json_string);
                            // The message is shown only when the JSON has a non-null mensaje
                            // field. For example, {"mensaje":"ok"} shows ok, while {} shows
                            // nothing.
                            if(!jObject.isNull("mensaje")){
                                Toast.makeText( getBaseContext(), jObject.getString("mensaje"), Toast.LENGTH_LONG).show();
                            }
                        }
                        SessionManager.hideProgress();
                    }catch (Exception ex){
                        SessionManager.hideProgress();
                        ex.printStackTrace();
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
     * Builds the screen in a fixed order. The session comes first, since colours, ad ids and the
     * API service read from it, followed by the toolbar, buttons, drawer and header, and finally
     * the home fragment. Everything after setContentView sits in one try. An exception, such as
     * Color.parseColor rejecting a stored colour string, therefore skips every remaining step,
     * including adding the home fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        try {
            new PermisoLocalizacion(getBaseContext());
            launchIntent = getIntent();

            session = new SessionManager(this);
            session.setAnalyticsId(getString(R.string.google_analytics));
            session.setBannerId(getString(R.string.banner_id));
            session.setInterstitialId(getString(R.string.interstitial_id));
            session.setRewardedAdId(getString(R.string.interstitial_id));

            getSharedPreferences("permissionStatus", MODE_PRIVATE);
            // setStatusBarColor exists only from API 21, hence the version guard; older devices
            // keep the theme's bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // let the window draw the system bar backgrounds:
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(Color.parseColor(session.getPrimaryColor()));
            }
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Opens NuevoClienteActivity, the same target as the registrar_cliente drawer item.
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(HomeActivity.this, NuevoClienteActivity.class);
                    startActivity(i);
                }
            });
            // Voice search button, tinted with the session's primary colour.
            FloatingActionButton microfono = findViewById(R.id.microfono);
            microfono.setVisibility(View.VISIBLE);
            microfono.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(session.getPrimaryColor())));

            microfono.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        try {
                            // Request code 9 ties the recogniser's answer to the case 9 branch of
                            // onActivityResult.
                            startActivityForResult(intent, 9);
                        } catch (ActivityNotFoundException a) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.no_soporta_reconocimiento_voz),
                                    Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                        Toast.makeText(getApplicationContext(),logTag+" " + ex.getMessage() , Toast.LENGTH_LONG).show();
                    }
                }
            });

            swipeRefresh = findViewById(R.id.swipe_refresh_layout);
            // A swipe on the refresh layout reloads whichever screen is showing.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadCurrentFragment();
                }
            });

            // The gradient runs left to right from the secondary colour to the primary colour and
            // backs the drawer header. The toolbar itself gets the flat primary colour.
            int[] colors = {Color.parseColor(session.getSecondaryColor()), Color.parseColor(session.getPrimaryColor())};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            gd.setCornerRadius(0f);
            toolbar.setBackgroundColor(Color.parseColor(session.getPrimaryColor()));

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // The toggle ties the toolbar's navigation icon to the drawer. syncState makes the
            // icon match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // Header view at index 0. When the layout defines none it is null, and the header
            // setup below is skipped, leaving avatarImage null.
            View headerView = navigationView.getHeaderView(0);

            // The service needs the session's base URL and password, so it can only be built after
            // the session exists.
            apiService = ServiceFactory.createAuthenticatedService(RemoteApi.class, session.getBaseUrl(), session.getPassword(), this);

            if(headerView!=null) {
                TextView textView = headerView.findViewById(R.id.textView);
                usernameText = headerView.findViewById(R.id.username);
                avatarImage = headerView.findViewById(R.id.imageView);
                headerView.setBackground(gd);
                textView.setText(session.getDisplayName());
                usernameText.setText(session.getUser());
                // The avatar load is skipped for a null or empty URL. Otherwise Picasso crops the
                // image to a circle and shows the placeholder while loading and on error.
                if (!TextUtils.isEmpty(session.getAvatarUrl())) {
                    RequestCreator builder = Picasso.get().load(session.getAvatarUrl());
                    builder.transform(new CircleTransformation());
                    builder.placeholder(R.drawable.placeholder);
                    builder.error(R.drawable.placeholder);
                    builder.into(avatarImage);
                }
            }

            homeFragment = new HomeFragment();
            // Quick mode comes from the launching intent and defaults to false; it reaches the
            // home fragment through its arguments.
            boolean rapida = launchIntent.getBooleanExtra(Keys.MODO_RAPIDO, false);
            Bundle b = new Bundle();
            b.putBoolean(Keys.MODO_RAPIDO, rapida);
            homeFragment.setArguments(b);



            // Pending uploads are flushed at startup only when the stored value is non-empty.
            if (!session.getPendingUploads().equals("")) {
                session.getPendingUploads();
                session.flushPendingUploads();
                session.flushPendingUploads();

            }

            // Runs after the session setup because the tracker is keyed by the session's analytics
            // id.
            initAnalytics();


            // Adds the home fragment without a back-stack entry, so it stays as the base screen
            // that popping returns to. If the activity is recreated and the fragment manager has
            // already restored a fragment tagged FragmentHome, nothing new is added.
            addFragmentIfAbsent(homeFragment, "FragmentHome");

            Log.i(logTag,"LISTO__ HOMEACTIVITY");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows results for a spoken query. When the client list is already the visible fragment, the
     * text goes to the SearchListener. Otherwise a new ClientListFragment, with the query as its
     * title, replaces the current screen.
     */
    private void searchCatalog(String searchValue) {
        try{
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragmentClientes = fragmentManager.findFragmentByTag("FragmentCatSubNSearch");
            Fragment fragmentoActual  = fragmentManager.findFragmentById(R.id.frameContainer);

            Fragment fragment = new ClientListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", "");
            bundle.putBoolean("favorito", true);
            bundle.putString("title", searchValue);
            bundle.putBoolean(Keys.MODO_RAPIDO, false);
            Log.i(logTag,searchValue);
            fragment.setArguments(bundle);
            // This is an identity comparison between the fragment found by tag and the fragment in
            // the container. If neither exists, both are null and the listener branch is taken.
            if(fragmentClientes == fragmentoActual) {
                searchListener.onSearch(searchValue);
            }else {
                replaceFragment(fragment, "FragmentCatSubNSearch");
            }
        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText( getApplicationContext(), logTag+" " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tracker.init must come before getInstance. The tracker is keyed by the session's analytics
     * id, and this screen is reported as Home.
     */
    private void initAnalytics(){
        try {
            Tracker.init(this);
            Log.i("analyticsID", session.getAnalyticsId());
            Tracker.getInstance(this).getTracker(Tracker.TrackerTarget.APP, session.getAnalyticsId());
            Tracker.getInstance(this).sendScreenView("Home");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wires three toolbar items. Share opens the client list with an empty title, location is
     * shown only under session conditions, and the SearchView sends a submitted query to the
     * client list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem action_location = menu.findItem(R.id.action_location);

        MenuItem action_share = menu.findItem(R.id.action_share);

        // Works as a shortcut to the client list. It passes an empty title when a new list is
        // created, or calls onSearch with an empty string when the list is already showing.
        action_share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragmentClientes = fragmentManager.findFragmentByTag("FragmentCatSubNSearch");
                Fragment fragmentoActual  = fragmentManager.findFragmentById(R.id.frameContainer);

                Fragment fragment = new ClientListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id", "");
                bundle.putBoolean("favorito", true);
                bundle.putString("title", "");
                bundle.putBoolean(Keys.MODO_RAPIDO, false);
                fragment.setArguments(bundle);
                if(fragmentClientes == fragmentoActual) {
                    searchListener.onSearch("");
                }else {
                    replaceFragment(fragment, "FragmentCatSubNSearch");
                }

                return true;
            }
        });
        // Visible only when location is enabled and supported and the session user is not "0".
        action_location.setVisible(session.isLocationEnabled() && session.isLocationSupported() && !session.getUser().equals("0"));
        action_location.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return true;
            }
        });

        // Get the SearchView
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Returning false leaves typing to SearchView's default handling; the client list
                // is reached only on submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Focus is cleared first so the keyboard closes even for an empty query, which
                // then returns without any navigation.
                searchView.clearFocus();
                if(query.equals("")){
                    return true;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragmentClientes = fragmentManager.findFragmentByTag("FragmentCatSubNSearch");
                Fragment fragmentoActual  = fragmentManager.findFragmentById(R.id.frameContainer);

                // Unlike the share and voice paths, this bundle sets no favorito flag.
                Fragment fragment = new ClientListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id", "");
                bundle.putString("title", query);
                Log.i(logTag,query);
                bundle.putBoolean(Keys.MODO_RAPIDO, false);
                fragment.setArguments(bundle);
                if(fragmentClientes == fragmentoActual) {
                    searchListener.onSearch(query);
                }else {
                    replaceFragment(fragment, "FragmentCatSubNSearch");
                }
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


@Override
public void onDestroy() {
        super.onDestroy();
        Log.d("info onDestroy called", "onDestroy");
        }

    /**
     * Header views captured in onCreate. avatarImage is reused by loadAvatar and stays null when
     * the drawer has no header.
     */
    private TextView usernameText;
    private ImageView avatarImage;

    /**
     * Calls super for its side effects, then always reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == R.id.action_share) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
        }

        return true;
    }

    /**
     * A new SessionManager replaces the current one on every resume, before super.onResume runs.
     */
    @Override
    protected void onResume() {
        try {
            session = new SessionManager(this);

            Log.i(logTag,"ONRESUME HOME ====> "+logTag);
            super.onResume();
        } catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Handles every drawer tap. It first refreshes the role-based permission flags in the session.
     * Then it either starts an activity or external intent directly, or picks a fragment and tag
     * for replaceFragment. The drawer is closed in every case, and returning true keeps the item
     * shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        int id = item.getItemId();

        // The tapped item is highlighted even when role limits stop its screen from opening.
        item.setChecked(true);

        Fragment fragment = null;
        Intent intent;
        String fragementTag="";
        FloatingActionButton fab;
        Context context = getBaseContext();

        session.putString("PERMITIR_CREAR_SOLICITUD", "true");

        // Only role "1" gets full access; any other stored role limits screens. For example, role
        // "2" sets the delete and modify flags to "false" and makes each gated item below select
        // nothing.
        boolean limitarPantallas = !session.getString("rol").equals("1");
        session.putString("PERMITIR_ELIMINAR_PAGOS", limitarPantallas ? "false" : "true");
        session.putString("PERMITIR_ELIMINAR_SOLICITUDES", limitarPantallas ? "false" : "true");
        session.putString("PERMITIR_MOIDIFICAR_CLIENTE", limitarPantallas ? "false" : "true");

        // Items joined with && !limitarPantallas fall through for limited roles. No later branch
        // matches the same id, so fragment stays null and only the drawer closes.
        if (id == R.id.registrar_cliente) {
            fab = findViewById(R.id.fab);
            final Intent i = new Intent(this, NuevoClienteActivity.class);
            startActivity(i);
        } else if (id == R.id.home) {

            FragmentManager manager = getSupportFragmentManager();
            // popBackStack is asynchronous, so the count read in the loop does not shrink and one
            // pop is queued per entry. With 3 entries, 3 pops return the container to the home
            // fragment, which was added without a back-stack entry.
            for (int j = 0; j < manager.getBackStackEntryCount(); j++)
                manager.popBackStack();


        } else if (id ==R.id.rendimiento) {
            fragment = new GraficoFragment();
            fragementTag = "FragmentGRendimiento";
        } else if (id ==R.id.caja) {
            fragment = new CajaFragment();
            fragementTag = "FragmentCaja";
        } else if (id ==R.id.resumen && !limitarPantallas) {
            fragment = new ResumenCajaFragment();
            fragementTag = "FragmentResumenCaja";
        }  else if (id == R.id.agendas ) {
            fragment = new AgendaFragment();
            fragementTag = "FragmentAgendaDetalle";
        }  else if (id ==R.id.cancelaciones )
        {
            fragment = new CancelacionesFragment();
            fragementTag = "FragmentCancelacionesDia";
        } else if(id == R.id.enrrutar){
            final Intent i = new Intent(this, EnrrutarActivity.class);
            startActivity(i);

        } else if(id ==R.id.prestamo) {
            // The loan form starts with an empty id and title and with finalizar false.
            fragment = new RegistrarPrestamoFragment();
            Bundle b = new Bundle();
            b.putString("id", "");
            b.putString("title", "");
            b.putBoolean("finalizar", false);
            fragment.setArguments(b);
            fragementTag="RegistroPrestamoFragment";
        } else if(id ==R.id.llavero) {
            fragment = new AccountFragment();
            fragementTag = "FragmentCuenta";
        }else if(id == R.id.reporte_cobrador){
            fragment = new RecaudoCobradorFragment();
            fragementTag = "FragmentRecaudoCobrador";
        }else if(id==R.id.cartera && !limitarPantallas){
            fragment = new CarteraFragment();
            fragementTag = "FragmentCartera";
        } else if(id==R.id.recuperar && !limitarPantallas ) {
            fragment = new RecuperarClienteFragment();
            fragementTag = "FragmentRecuperarCliente";
        }else if(id==R.id.visitas) {
            fragment = new VisitFragment();
            fragementTag = "FragmentVisitaDetalle";
        }else if(id==R.id.pagosCliente) {
            fragment = new RecaudoClienteFragment();

            fragementTag="FragmentRecaudoCliente";
        }else if(id==R.id.medioPago) {

            fragment = new RowSelectionListener();
            fragementTag="FragmentMedioPago";
        } else if(id==R.id.adicional) {
            fragment = new CobrosAdicionalesFragment();
            fragementTag="FragmentAdicionalCliente";
        } else if(id==R.id.registrar_adicional) {
            fragment = new RegistrarAdicionalFragment();
            fragementTag="FragmentRegistroAdicional";
        } else if(id==R.id.pagosClienteDia && !limitarPantallas) {
            fragment = new AbonoClienteDiaFragment();
            fragementTag="FragmentRecaudoDia";
        }  else if(id==R.id.registrar_base && !limitarPantallas) {
            fragment = new RegisterBaseFragment();
            fragementTag="FragmentRegistroBase";
        } else if(id==R.id.lista_bases && !limitarPantallas) {
            fragment = new BasesFragment();
            fragementTag="FragmentBases";
        } else if (id == R.id.clientes) {
            fragment = new OfflineClientesFragment();
            fragementTag="FragmentClientesSinInternet";

        } else if(id==R.id.subir_pagos ) {
            fragment = new PagosOfflineFragment();
            fragementTag="FragmentPagosOffline";
        } else if (id == R.id.clientes_offline) {
            fragment = new ClientesOfflineFragment();
            fragementTag = "FragmentClientesOffline";
        }else if(id == R.id.clientes_nuevos) {
            fragment = new ClienteNuevosFragment();
            fragementTag = "FragmentClientesNuevos";
        }else if(id == R.id.clientes_renovados) {
            fragment = new RenewedClientsFragment();
            fragementTag = "FragmentClientesRenovados";
        }
         else if(id == R.id.profile) {
            fragment = new ModificarPerfilFragment();
            Bundle b = new Bundle();
            fragment.setArguments(b);
            fragementTag="PerfilFragment";
        }  else if(id == R.id.calificar) {
            // Opens this package's store listing through the market scheme. The flags launch it as
            // a separate task that is kept out of the history.
            Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName()));
                startActivity(intent);
            }
        }   else if (id == R.id.registrar_cobrador && !limitarPantallas) {
            fragment = new RegistroUsuarioFragment();
            fragementTag="RegistroUsuarioFragment";
        }  else if(id ==R.id.pagos) {
            fragment = new PagoDetalleFragment();
            Bundle b = new Bundle();
            b.putString(Keys.ARG_FILTRO, "");
            b.putString(Keys.ARG_CONSULTA, "");
            fragment.setArguments(b);
            fragementTag = "FragmentPagoDetalle";
        }        else if (id ==R.id.lista_prestamos) {
            fragment = new LoanDetailFragment2();
            Bundle b = new Bundle();
            b.putString(Keys.ARG_FILTRO, "");
            b.putString(Keys.ARG_CONSULTA, "");
            fragment.setArguments(b);
            fragementTag = "FragmentPrestamosDetalle";
        } else if (id ==R.id.lista_prestamos_vencidos && !limitarPantallas) {
            fragment = new VencidosDetalleFragment();
            Bundle b = new Bundle();
            b.putString(Keys.ARG_FILTRO, "");
            b.putString(Keys.ARG_CONSULTA, "");
            fragment.setArguments(b);
            fragementTag = "FragmentVencidosDetalle";
        } else if (id ==R.id.ganancias && !limitarPantallas) {
            fragment = new GananciaFragment();
            Bundle b = new Bundle();
            b.putString(Keys.ARG_FILTRO, "");
            b.putString(Keys.ARG_CONSULTA, "");
            fragment.setArguments(b);
            fragementTag = "FragmentGanancia";
        }
        else if (id == R.id.reporte_gastos) {
            fragment = new ExpenseDetailFragment();
            fragementTag = "FragmentGastoDetalle";
        } else if (id == R.id.rutas && !limitarPantallas) {
            fragment = new RutaDetalleFragment();
            Bundle b = new Bundle();
            b.putString(Keys.ARG_FILTRO, "");
            b.putString(Keys.ARG_CONSULTA, "");
            fragment.setArguments(b);
            fragementTag = "FragmentRutaDetalle";
        }  else if(id ==R.id.caslificacion_cartera) {
            fragment = new AdCallback();
            Bundle b = new Bundle();
            fragment.setArguments(b);
            fragementTag="FragmentCarteraDia";
        }   else if(id ==R.id.configuracion) {
                fragment = new ConfiguracionFragment();
                Bundle b = new Bundle();
                b.putString(Keys.ARG_FILTRO, "");
                b.putString(Keys.ARG_CONSULTA, "");
                fragment.setArguments(b);
                fragementTag="ConfiguracionFragment";
        } else if(id ==R.id.cobradores && !limitarPantallas) {
            fragment = new UsuarioFragment();
            fragementTag="FragmentUsuarios";
        } else if (id == R.id.productos) {
            fragment = new ProductosFragment();
            fragementTag = "FragmentProductos";
        } else if (id == R.id.lista_precios) {
            fragment = new PrecioListaFragment();
            Bundle b = new Bundle();
            b.putString(Keys.ARG_FILTRO, "");
            fragment.setArguments(b);
            fragementTag = "FragmentListaPrecio";
        } else if (id == R.id.registrar_producto) {
            fragment = new RegistrarProductoFragment();
            Bundle b = new Bundle();
            // A new, default Identificador is passed under the product id key.
            b.putSerializable(Keys.productIdSnakeKey, new Identificador());
            fragment.setArguments(b);
            fragementTag = "RegistroProductoFragment";
        } else if (id == R.id.clientes_ocultos) {
            fragment =new ClientesOmitidosFragment();
            fragementTag="FragmentClientesOmitidos";
        }
        else if (id == R.id.nav_blog) {

             intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/autenticacion"));
            startActivity(intent);

        }  else if (id == R.id.nav_copia_seguridad && !limitarPantallas) {
            // Runs only for full-access roles. The request is asynchronous, so the drawer closes
            // right away while the progress indicator shows.
            uploadBackup();
        } else if (id ==R.id.ayuda) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setAction(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=+570000000000&text=....";

            PackageManager packageManager = context.getPackageManager();
            // The intent targets one package. resolveActivity returns null when that app is
            // missing, and the tap then does nothing.
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));

            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            }
        }
        else if (id ==R.id.notas ) {
            fragment = new NotaClienteFragment();
            Bundle b = new Bundle();
            b.putString(Keys.ARG_FILTRO, "");
            b.putString(Keys.ARG_CONSULTA, "");
            fragment.setArguments(b);
            fragementTag = "FragmentNotaClienteDetalle";
        }
        else if (id ==R.id.ficha ) {
            fragment = new FichaFragment();
            Bundle b = new Bundle();
            b.putString(Keys.ARG_FILTRO, "");
            b.putString(Keys.ARG_CONSULTA, "");
            fragment.setArguments(b);
            fragementTag = "FichaClienteFragment";
        }
        else if (id == R.id.nav_log_out) {
            // A confirmation that cannot be cancelled; only the positive button logs out.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.alerta));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getString(R.string.estas_seguro));
            alertDialogBuilder.setPositiveButton(session.getConfirmButtonText(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Clears the stored password, basic data and route code before leaving. It
                    // then finishes this activity and opens AutenticacionActivity with CLEAR_TOP,
                    // which closes any activities above an existing instance of it in the task.
                    session.setPassword("");
                    session.setPassword("");
                    session.putString(Keys.PASSWORD, "");
                    session.putString("DATOS_BASICOS", "");
                    session.setRouteCode("");
                    finish();
                    Intent intent = new Intent(HomeActivity.this, AutenticacionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);

                    overridePendingTransition(R.anim.right_enter, R.anim.left_out);
                    if(session.isRemembered()) {
                        session.setRemembered(false);
                    }
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();
        }

        // Only the fragment branches reach replaceFragment; the intent, dialog, backup and home
        // branches leave fragment null.
        if(fragment!=null)replaceFragment(fragment,fragementTag);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including logout, whose dialog stays on screen.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Answer to the voice button's request; it is ignored unless the user completed
            // recognition and data came back.
            case 9:
                if ((resultCode == RESULT_OK) && (null != data)) {

                    ArrayList<String> textToSpch = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // RecognizerIntent lists results best match first, so only the top guess is
                    // used.
                    String resulta = textToSpch.get(0);

                    if (resulta != null) {

                        // Normalises the text for the search: trimmed, upper-cased with the
                        // default locale, and acute accents stripped from the five vowels. For
                        // example, " maría gómez " becomes "MARIA GOMEZ". Other marks, such as Ñ
                        // or Ü, are left as they are.
                        String cadena = resulta.trim();
                        cadena = cadena.toUpperCase();
                        cadena = cadena.replace("Á", "A");

                        cadena = cadena.replace("É", "E");
                        cadena = cadena.replace("Í", "I");

                        cadena = cadena.replace("Ó", "O");

                        cadena = cadena.replace("Ú", "U");
                        cadena = cadena.trim();
                        searchCatalog(cadena);
                    }

                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the header avatar from the session URL with the same Picasso setup as onCreate.
     * Nothing happens for an empty URL.
     */
    public void loadAvatar(){
        if (!TextUtils.isEmpty(session.getAvatarUrl())) {
            try {
                RequestCreator builder  = Picasso.get().load(session.getAvatarUrl());
                builder.transform(new CircleTransformation());
                builder.placeholder(R.drawable.placeholder);
                builder.error(R.drawable.placeholder);
                builder.into(avatarImage);
            } catch (Exception ex) {ex.printStackTrace();}
        }
    }

    /**
     * Swaps in a fragment under a tag and records a back-stack entry named by that tag. It skips
     * the swap when the fragment already holding that tag is the one on screen, so repeated taps
     * on the same screen add nothing and the passed fragment is dropped. When no fragment has the
     * tag but the container holds another, null differs from the shown fragment and the swap
     * happens. If the container is empty as well, both are null and nothing is committed.
     */
    public void replaceFragment(Fragment fragment,String tag){

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment newFragment = fragmentManager.findFragmentByTag(tag);

        if (newFragment != fragmentManager.findFragmentById(R.id.frameContainer)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frameContainer, fragment,  tag);
            ft.addToBackStack(tag );
            // commit is asynchronous, so the new fragment is in place only after the manager runs
            // the transaction.
            ft.commit();
        }
    }




    /**
     * Adds a fragment only when none carries the tag yet, and records no back-stack entry, so back
     * never removes it.
     */
    public void addFragmentIfAbsent(Fragment fragment,String tag){

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment newFragment = fragmentManager.findFragmentByTag(tag);
        if (newFragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.frameContainer, fragment,tag);
            ft.commit();
        }
    }


    /**
     * Receives query text while the client list is already on screen. The text is the typed query,
     * the normalised voice text, or an empty string from the share item.
     */
    public interface SearchListener{
        void onSearch(String query);
    }

    /**
     * Passes an activity through to the home fragment created in onCreate. A failure, such as
     * homeFragment still being null because onCreate stopped early, is only printed.
     */
    public void attachActivity(Activity activity) {
        try {
            homeFragment.setActivity(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
