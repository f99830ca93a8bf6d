package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.Dexter;
import com.squareup.picasso.PicassoProvider;
import com.velvavio.movil.database.DatabaseHelper;
import com.velvavio.movil.vista.autenticacion.AutenticacionActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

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
        // a new phone: FileProvider keeps the folders of the last test's phone in a static cache
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // and the app's database helper keeps the last test's database open, Dexter a permission request
        // the last test's phone never answered
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        // As on a phone, external storage is a volume (Environment.isExternalStorageManager asks for it) and the
        // public folders (Documents, where the app downloads receipts and reports) lie under it.
        Path storage = Paths.get("target", "external-storage").toAbsolutePath();
        storage.toFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.addExternalDir("volume");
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
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // left by earlier screens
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

    /** Taps the drawer entry, as the user does on the open drawer; returns the screen then shown in the home frame. */
    static Fragment tapDrawer(HomeActivity home, int itemId) {
        openDrawer(home);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false); // the slide ends
        shadowOf(getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** Opens the home screen's drawer as a swipe would; returns what it shows. */
    static String openDrawer(Activity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(getMainLooper()).idle();
        return visibleText(home.findViewById(R.id.nav_view));
    }

    /** Installs an app (a package with one activity) that opens https links, such as WhatsApp. */
    static void installLinkApp(String packageName) {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(app);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        packages.addIntentFilterForActivity(app, links);
    }

    /** The view with the id that belongs to the screen itself, not to a row of one of its lists. */
    static View find(View root, int id) {
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup && !(root instanceof AdapterView) && !(root instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view (or the ancestor that handles its taps) and runs what follows on the main looper. */
    static void tap(View view) {
        while (!view.hasOnClickListeners() && !(view instanceof Checkable)) view = (View) view.getParent();
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The first view under root (itself included) that matches. */
    static View find(View view, Predicate<View> match) {
        if (view == null) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view of the screen (fragment) of the class the activity shows, once it is there. */
    static View screen(FragmentActivity activity, Class<? extends Fragment> screen) {
        idleUntil(() -> shown(activity, screen) != null);
        return shown(activity, screen);
    }

    private static View shown(FragmentActivity activity, Class<? extends Fragment> screen) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (screen.isInstance(f) && f.isResumed() && f.getView() != null) return f.getView();
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the screen's field. */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** What the app shares through the chooser it starts, once it started it. */
    static Intent shared(Activity activity) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The bytes of the file the app downloaded and shares. */
    static byte[] downloaded(Intent shared) throws IOException {
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external/", "")).toPath());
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

    /** Logs out through the drawer's "Cerrar sesión" and its confirmation; returns the screen it starts. */
    static Intent logOut(HomeActivity home) {
        tapDrawer(home, R.id.nav_log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }
}
