/*
 * Builds the home screen: attaching stores the host activity and a SessionManager, and building
 * the view tints the search button with the stored primary color and wires it to open BaseActivity
 * with the typed text. The same step also swaps a ClientListFragment into the activity's
 * frameContainer. It then enables the activity's swipe-to-refresh and schedules a delayed ad load
 * unless an ad was already shown for that same activity. Last, it writes permission flags into the
 * session according to the stored "rol". The activity must be attached before onCreateView, since
 * nearly every step reads that field.
 */
package com.velvavio.movil.vista.principal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.velvavio.movil.R;
import com.velvavio.movil.clientes.lista.BaseActivity;
import com.velvavio.movil.clientes.lista.ClientListFragment;
import com.velvavio.movil.user.UserDao;
import com.velvavio.movil.utilidad.AdManager;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.SessionManager;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class HomeFragment extends Fragment {
    private String TAG   =   this.getClass().getSimpleName();
    /**
     * Static, so shared by every instance for the life of the process. Once showBottomAd sets it
     * to 1, later views in the same activity never schedule the ad load again.
     */
    public  static int   adDisplayed;
    /**
     * Activity the banner was last shown in, compared with the current activity in onCreateView;
     * held weakly so it does not keep a finished activity alive.
     */
    private static WeakReference<Activity> adActivity;
    Activity activity;
    private SessionManager preferences;
    ImageButton searchButton;
    EditText searchInput;

    public HomeFragment() {
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }


    /**
     * Only an Activity context is kept; any other Context leaves activity and preferences
     * unchanged, and a failure building SessionManager is caught and logged.
     */
    private void initFromContext(Context context) {
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            Log.i(TAG,"VALIDA LAS OPCIONES DEL COBRADOR------------> "+this.activity);
            try{
                if (this.activity!=null){
                    preferences = new SessionManager(activity);
                    Log.i(TAG,"RECONSTRUYE EL MENU");
                }else{
                    Log.i(TAG,"NO RECONSTRUYE EL MENU");

                }

            }catch (Exception e){
                Log.i(TAG,e.getMessage());
            }
        }
    }

    /**
     * The new list gets an empty id and title, plus the skip-customer-query flag copied from this
     * fragment's own arguments (false when the key is absent); if no arguments were set,
     * getArguments returns null and the exception ends onCreateView's setup early.
     */
    private void addSearchFragment(){
        ClientListFragment fragmentClients = new ClientListFragment();
        Bundle bundleClient = new Bundle();
        bundleClient.putString("id","");
        bundleClient.putString("title","");
        boolean skipCustomerQuery = getArguments().getBoolean(Keys.skipCustomerQueryKey,false);
        bundleClient.putBoolean(Keys.skipCustomerQueryKey,skipCustomerQuery);
        fragmentClients.setArguments(bundleClient);
        // The list goes into R.id.frameContainer, the same container whose margin showBottomAd
        // changes.
        replaceFragment(fragmentClients,"FragmentCatSubNSearch");
    }
    /**
     * The Handler is bound to the calling thread's looper (the main thread when called from
     * onCreateView); after 1500 ms the ads are initialized first and then the banner is shown.
     */
    public void scheduleAdLoad(){
        try{
            Handler handler =  new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    loadAd();
                    showBottomAd();
                }
            }, 1500);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initFromContext(activity);
    }


    /**
     * Both onAttach overloads route to initFromContext; if both run, the second call just
     * reassigns the same activity and session.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initFromContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.fragment_main_home, container, false);
        try {
            preferences = new SessionManager(activity);
            new UserDao(activity);
            NavigationView navigationView = activity.findViewById(R.id.nav_view);
            try {
                ((HomeActivity)requireActivity()).getSupportActionBar().show();
            }catch(Exception e){
                e.printStackTrace();
            }
            // Botonera
            TextView searchTitleText = result.findViewById(R.id.tv_search_title);
            TextView searchSubTitleText = result.findViewById(R.id.tv_search_subTitle);
            searchInput = result.findViewById(R.id.et_search);
            searchButton = result.findViewById(R.id.img_btn_search);
            RelativeLayout searchLayout = result.findViewById(R.id.searchLayout);
            ImageView searchBackground = result.findViewById(R.id.backgroundImage);

            Drawable searchbuttondrawable = activity.getResources().getDrawable(R.drawable.bg_home_search_click);
            // MULTIPLY tints the drawable's pixels by the stored color; a color string
            // Color.parseColor cannot read throws, and the outer catch then skips all later setup.
            searchbuttondrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(preferences.getPrimaryColor()), PorterDuff.Mode.MULTIPLY));
            searchButton.setBackground(searchbuttondrawable);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The query travels as the "ad_title" extra with "requestFrom" set to "Home",
                    // and the override animates the new screen in from the right.
                    Intent intent = new Intent(activity, BaseActivity.class);
                    intent.putExtra("ad_title", searchInput.getText().toString());
                    intent.putExtra("requestFrom", "Home");
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_enter, R.anim.left_out);
                }
            });

            Log.i(TAG,"ANTES changeImage");
            Log.i(TAG,"DESPUES changeImage");
            addSearchFragment();


            if(!preferences.getFirebaseTopic().equals("0")){
                Log.d("info Firebase topic","subscribe");

            }
            SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
            swipe.setEnabled(true);
            // Scheduled when no ad was shown yet, none was recorded, or the recorded activity is
            // gone or differs; for example a recreated activity after rotation is a new instance,
            // so its ad is scheduled again.
            if(adDisplayed==0 || adActivity==null || adActivity.get()!=activity) {
                scheduleAdLoad();
            }
            Log.i(TAG,"LISTO__ FragmentHome");
            // Role "1" gets all four flags "true"; any other role may only create requests. Flags
            // are stored as strings, so readers must compare with "true".
            if(this.preferences.getString("rol").equals("1")){
                preferences.putString("PERMITIR_CREAR_SOLICITUD","true");
                preferences.putString("PERMITIR_ELIMINAR_PAGOS","true");
                preferences.putString("PERMITIR_ELIMINAR_SOLICITUDES","true");
                preferences.putString("PERMITIR_MOIDIFICAR_CLIENTE","true");
            }else{
                preferences.putString("PERMITIR_CREAR_SOLICITUD","true");
                preferences.putString("PERMITIR_ELIMINAR_PAGOS","false");
                preferences.putString("PERMITIR_ELIMINAR_SOLICITUDES","false");
                preferences.putString("PERMITIR_MOIDIFICAR_CLIENTE","false");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    public void onResume() {
        try {

            // The SessionManager is rebuilt from the stored activity on every resume.
            preferences = new SessionManager(activity);

            super.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void loadAd(){
        try {
            AdManager.initAds(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The flag and activity are recorded before any view lookup, so a later failure here still
     * stops onCreateView from scheduling again for this activity.
     */
    public void showBottomAd(){
        adDisplayed = 1;
        adActivity = new WeakReference<>(activity);
        LinearLayout adViewBelow = activity.findViewById(R.id.adViewBelow);
        FrameLayout fragmentContainer = activity.findViewById(R.id.frameContainer);
        // The container is given full-size RelativeLayout params with a bottom margin, leaving a
        // strip at the bottom for the banner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Margins in LayoutParams are raw pixels, so this strip is 80 px regardless of screen
        // density.
        params.bottomMargin = 80;
        fragmentContainer.setLayoutParams(params);
        AdManager.loadBanner(activity, null);
    }


    /**
     * Lets a caller set the activity outside onAttach; the log only reports whether one was
     * already set, and a SessionManager failure is ignored, keeping the previous preferences.
     */
    public void setActivity(Activity activity) {
        if (this.activity == null) {
            Log.i(TAG,"MIACTIVITY NULL");
        }else {
            Log.i(TAG, "MIACTIVITY NOT NULL");
        }
        this.activity = activity;
        try {
            preferences = new SessionManager(activity);
        } catch (Exception e) { }
    }

    /**
     * Adding to the back stack under the tag lets Back restore the previous content; commit is
     * asynchronous, so the swap happens on a later main-loop pass.
     */
    void replaceFragment(Fragment newFragment, String tag) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameContainer, newFragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

}
