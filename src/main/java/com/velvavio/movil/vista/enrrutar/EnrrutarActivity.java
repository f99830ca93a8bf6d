/*
 * Hosts the route screen: onCreate applies the stored primary color to the status bar on API 21
 * and above, then to the toolbar and floating button, builds the RemoteApi service and adds a
 * ClientRouteFragment under its simple class name. It also turns on the up arrow and loads a
 * banner through AdManager. Up navigation is routed through onBackPressed, so both paths share the
 * same back handling.
 */
package com.velvavio.movil.vista.enrrutar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.AdManager;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.ServiceFactory;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.api.RemoteApi;

public class EnrrutarActivity extends AppCompatActivity implements Listeners.ProgressListener {

    private String tag = getClass().getSimpleName();
    FloatingActionButton fab;

    SessionManager preferences;
    RemoteApi service;

    @Override
    public void onCallAction(int actionId) {

    }

    /**
     * Adds the fragment only when none with this tag exists, so after re-creation the fragment
     * restored by FragmentManager under the same tag is kept and no second copy is stacked in
     * frameContainer.
     */
    public void showFragment(Fragment fragment, String fragmentTag) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        if (mFragmentManager.findFragmentByTag(fragmentTag) == null) {
            FragmentTransaction fragmentTransaction =  mFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frameContainer, fragment, fragmentTag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {

        Log.i(tag, "ADFASDFASDFASDFASDFASDFASDFASDFASFD");

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enrrutar);

        preferences = new SessionManager(this);

        // setStatusBarColor needs API 21, and the system-bar-backgrounds flag must be set for the
        // color to be drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(preferences.getPrimaryColor()));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        service = ServiceFactory.createService(RemoteApi.class);

        fab = findViewById(R.id.fab);
        // Tints the button with the same stored primary color as the status bar and toolbar;
        // parseColor throws on an unrecognised string.
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(preferences.getPrimaryColor())));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Gets an empty arguments bundle; showFragment may skip it if a tagged instance already
        // exists.
        Fragment supportFragment = new ClientRouteFragment();
        supportFragment.setArguments(new Bundle());
        showFragment(supportFragment, ClientRouteFragment.class.getSimpleName());

        toolbar.setBackgroundColor(Color.parseColor(preferences.getPrimaryColor()));

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        LinearLayout adView1Wrapper = findViewById(R.id.AdDetailsAdmob);
        AdManager.loadBanner(this, null);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        try {

            // Reloads preferences on every resume; an IllegalStateException from the superclass is
            // printed and swallowed.
            preferences = new SessionManager(EnrrutarActivity.this);
            Log.i(tag, "ONRESUME ====> " + tag);
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true to mark the up event handled after delegating to back handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


}
