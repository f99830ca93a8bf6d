/*
 * Starts the backend, drives the login screen through Host and prints it, then stops unless a user
 * is given. With a user, it logs in, builds the home activity from the intent the login returned
 * and prints its text and drawer. The finally block stops the backend on every path, including
 * both early returns.
 */
package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.velvavio.movil.vista.autenticacion.AutenticacionActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.time.Duration;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): runs the backend replacement and the launcher activity under
 * Robolectric and prints what the screen shows; given -Dstart.user, -Dstart.password and
 * -Dstart.company it logs in and prints the home screen and its drawer entries.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Backend backend = Backend.start(Backend.DEFAULT_PORT);
        try {
            Host.prepare();
            AutenticacionActivity login = Host.launch();
            System.out.println("== " + login.getTitle() + " (login)\n" + Host.visibleText(login.getWindow().getDecorView()));
            String user = System.getProperty("start.user");
            if (user == null) {
                return;
            }
            Intent home = Host.logIn(login, user, System.getProperty("start.password", ""), System.getProperty("start.company", ""));
            // A null intent means the login did not lead to the home screen, so the latest toast
            // is printed as the reason and the run ends.
            if (home == null) {
                System.out.println("== login refused: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6)); // the login's clients are cached 5 s after it
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            Host.idleUntil(() -> false, 3000);
            System.out.println("== " + activity.getTitle() + " (home)\n" + Host.visibleText(activity.getWindow().getDecorView()));
            Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            StringBuilder entries = new StringBuilder("== drawer\n");
            // Hidden menu items are skipped, so the printout lists only the entries the drawer
            // actually shows.
            for (int i = 0; i < drawer.size(); i++) {
                if (drawer.getItem(i).isVisible()) {
                    entries.append(drawer.getItem(i).getTitle()).append('\n');
                }
            }
            System.out.println(entries);
        } finally {
            // Runs on every exit, including the early returns and any exception, so the backend
            // never outlives the run.
            backend.stop();
        }
    }
}
