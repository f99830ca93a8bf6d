package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.picasso.PicassoProvider;
import com.velvavio.movil.vista.autenticacion.AutenticacionActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the phone would do for the app under Robolectric: the device id, the content provider Picasso
 * starts from, the main looper that runs the network callbacks, and a user's taps on the login screen.
 */
final class Host {

    private Host() {
    }

    /** Sets up the phone; call before the first screen opens. */
    static void prepare() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velvavio.movil.com.squareup.picasso");
        // Shared storage with its public folders (Documents): one folder for the whole run, as FileProvider
        // keeps the roots it resolved first.
        java.nio.file.Path storage = java.nio.file.Paths.get("target", "sdcard").toAbsolutePath();
        storage.toFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), at most 10 s. */
    static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 10_000);
    }

    /** Runs the main looper until the condition holds, at most the given milliseconds. */
    static void idleUntil(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the launcher activity as the phone does. */
    static AutenticacionActivity launch() {
        AutenticacionActivity activity = Robolectric.buildActivity(AutenticacionActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Types the credentials into the login screen and taps its button; returns the activity it starts, or null. */
    static Intent logIn(Activity login, String user, String password, String company) {
        ((EditText) login.findViewById(R.id.login_emailid)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_empresa)).setText(company);
        login.findViewById(R.id.loginBtn).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Logs in from the launcher as the user and opens the home screen the login starts, once the login's
     * clients are cached (ResponseParser saves them 5 s after the answer).
     */
    static HomeActivity home(String user, String password) {
        Intent intent = logIn(launch(), user, password, "velvavio");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idleUntil(() -> false, 300);
        return home;
    }

    /** Opens the home screen's drawer as a swipe would; returns what it shows. */
    static String openDrawer(Activity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(getMainLooper()).idle();
        return visibleText(home.findViewById(R.id.nav_view));
    }

    /** The texts a user sees on the screen, one per line. */
    static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(view instanceof EditText ? "[" + shown + "]" : shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
