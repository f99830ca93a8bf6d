/*
 * Hosts the client registration screen. onCreate loads the shared authentication layout, sets the
 * screen title and tints the status bar with the session's primary colour. On a fresh start only,
 * it places RegistroClienteFragment in the frame container. A back press returns to LoginFragment
 * when a sign-up, forgot-password or verify-account fragment is present; otherwise it closes the
 * activity with a slide animation. showLoginFragment and onBackPressed both use the static
 * fragmentManager, so onCreate must have run first.
 */
package com.velvavio.movil.vista.ad_detail;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvavio.movil.R;
import com.velvavio.movil.ficha.RegistroClienteFragment;
import com.velvavio.movil.utilidad.SessionManager;

public class NuevoClienteActivity extends AppCompatActivity {
    /**
     * Static, and assigned in every onCreate, so it holds the latest instance's manager.
     */
    private static FragmentManager fragmentManager;
    SessionManager prefs;

    public NuevoClienteActivity() {
        getClass().getSimpleName().toUpperCase();
    }

    protected void showLoginFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.left_enter, R.anim.right_out);
        fragmentTransaction.replace(R.id.frameContainer, new com.velvavio.movil.vista.autenticacion.LoginFragment(), "Login_Fragment").commit();
    }

    @Override
    public void onBackPressed() {
        Fragment signUpFragment = fragmentManager.findFragmentByTag("SignUp_Fragment");
        Fragment forgotPasswordFragment = fragmentManager.findFragmentByTag("ForgotPassword_Fragment");
        Fragment verifyAccountFragment = fragmentManager.findFragmentByTag("VerifyAccount_Fragment");

        if ((signUpFragment != null) || (forgotPasswordFragment != null) || (verifyAccountFragment !=null))
            showLoginFragment();
        else
        {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_enter, R.anim.right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autenticacion);
        setTitle(getString(R.string.cliente));
        prefs = new SessionManager(this);
        // setStatusBarColor exists from API 21 onward. Color.parseColor throws
        // IllegalArgumentException if the stored colour string is not in a recognised format,
        // which would make onCreate fail.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            String color = prefs.getPrimaryColor();
            window.setStatusBarColor(Color.parseColor(color));
        }

        fragmentManager = getSupportFragmentManager();
        // When state is restored, the fragment manager recreates the earlier fragments itself, so
        // adding another one here would stack a duplicate.
        if ((savedInstanceState == null)) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frameContainer, new RegistroClienteFragment(), "RegistroClienteFragment").commit();
        }
    }

}
