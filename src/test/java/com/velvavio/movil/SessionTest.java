/*
 * Drives the login activity's start-up flows end to end against an in-process backend: the saved
 * session, logging out, signing up, social sign-in, contact links and pull-to-refresh. Each test
 * builds real activities under Robolectric through the shared Host helpers, then idles the main
 * looper or polls with idleUntil until asynchronous server replies land. Results are read from
 * started intents, toasts, visible views, the SessionManager store and backend state. Backend
 * state is shared with the server thread, so tests that change it, and several that read it, do so
 * inside synchronized(backend.state). Small helpers open the sign-up form, fill it with one fixed
 * company, read the collectors list, and clear the welcome toast after logging in.
 */
package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.vista.autenticacion.AutenticacionActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start's own jobs: the saved session, logging out, signing up, social sign-in, links and refresh. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AgainstBackend {

    @Test
    public void savedSessionResumesUntilTheServerRefusesIt() {
        // Logging in stores a session on the phone; changing the password on the server afterwards
        // leaves those stored credentials stale without clearing them.
        Host.logIn(Host.launch(), "cobrador", "cobro2024", "velvavio");
        synchronized (backend.state) {
            backend.state.usuario("cobrador").clave = "cambiada2025";
        }

        // A fresh launch still finds the saved session, so it jumps to home before any server
        // check has answered.
        AutenticacionActivity resumed = Host.launch();
        assertEquals(HomeActivity.class.getName(), shadowOf(resumed).getNextStartedActivity().getComponent().getClassName());
        // The resumed session is checked with the server in the background; the test waits until
        // the refused credentials clear the local session.
        Host.idleUntil(() -> !new SessionManager(resumed).isLoggedIn());
        // Drops the home intents queued by earlier launches, so the next assertion only sees what
        // the second launch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AutenticacionActivity login = Host.launch();

        // With the session gone, the launcher stays on login and shows the server's refusal
        // instead of resuming.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Clave incorrecta", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.loginBtn).isShown());
    }

    @Test
    public void logOutReturnsToLoginAndTheLauncherNoLongerResumes() {
        HomeActivity home = home("cobrador", "cobro2024");

        // Log-out asks for confirmation, and only the dialog's positive button goes ahead.
        Host.tapDrawer(home, R.id.nav_log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Flushes the work the confirmation posts, so the login intent and finish have happened
        // before they are checked.
        shadowOf(getMainLooper()).idle();

        assertEquals(AutenticacionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // A launch after log-out must neither resume home nor prefill the password field.
        AutenticacionActivity login = Host.launch();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void theNextUserOnThePhoneSeesHisOwnRoutesClients() {
        // Logging out first leaves the phone with no session from the previous collector.
        Host.logOut(Host.home("cobrador", "cobro2024"));

        String shown = ClientListTest.list(Host.home("cobradora", "norte2024"));
        // The second collector's list must hold her route's clients and none of the first
        // collector's, such as the one checked on the next line.
        assertTrue(shown, shown.contains("Luz Dary") && shown.contains("Andrés Felipe") && shown.contains("Sandra"));
        assertFalse(shown, shown.contains("Jorge Luis"));
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough for the users' list
    public void newCompanyAccountLogsInToItsOwnHome() throws Exception {
        AutenticacionActivity login = openSignUp();
        fillSignUp(login, "andinos");
        login.findViewById(R.id.btnRegistrarEmpresa).performClick();
        // Sign-up is answered asynchronously; any toast means the server has replied.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Empresa Créditos Andinos creada; ingrese con el usuario marta", ShadowToast.getTextOfLatestToast());
        State.Usuario marta;
        // Reads the created user and company under the backend lock; the new user gets role id 1,
        // the same value the saved-account test later sees stored for the seeded administrator.
        synchronized (backend.state) {
            marta = backend.state.usuario("marta");
            assertEquals("Créditos Andinos", backend.state.empresaDe(marta).nombre);
            assertEquals("andes2024", marta.clave);
            assertEquals(1, marta.rolId);
        }
        // After a successful sign-up the form gives way to the login screen.
        assertTrue(login.findViewById(R.id.loginBtn).isShown());

        // Logging in with the new slug must store that slug and the company name taken from the
        // login reply.
        Intent home = Host.logIn(login, "marta", "andes2024", "andinos");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        SessionManager session = new SessionManager(login);
        assertEquals("andinos", session.getCompanySlug());
        assertEquals("Créditos Andinos", new JSONObject(session.getJsonLogin()).getJSONObject("usuario").getString("emprsaNmbre"));
        // Builds home from the intent the login produced, as the system would start it.
        HomeActivity martaHome = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        String drawer = Host.openDrawer(martaHome);
        assertTrue(drawer, drawer.contains("Marta Ríos"));

        // each administrator's "Cobradores" lists his own company's users
        assertEquals("Marta Ríos", users(martaHome, "marta"));
        // After log-out, the seeded company's administrator sees only its three users and not the
        // newly created one.
        Host.logOut(martaHome);
        assertEquals("Laura Gómez Ruiz, Carlos Pérez Mora, Diana Ríos Vélez", users(Host.home("admin", "admin123"), "cobradora"));
    }

    @Test
    public void companySlugAlreadyTakenIsRefusedWithTheServersMessage() {
        AutenticacionActivity login = openSignUp();
        // Uses the seeded company's own slug, which the server already holds.
        fillSignUp(login, "velvavio");
        login.findViewById(R.id.btnRegistrarEmpresa).performClick();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("El código de empresa 'velvavio' ya está en uso", ShadowToast.getTextOfLatestToast());
        // No user was created and the form is still showing, so the refusal came from the server.
        assertNull(backend.state.usuario("marta"));
        assertTrue(login.findViewById(R.id.btnRegistrarEmpresa).isShown());
    }

    @Test
    public void signUpWithAnEmptyFieldIsRefusedBeforeAnyRequest() {
        AutenticacionActivity login = openSignUp();
        fillSignUp(login, "andinos");
        ((EditText) login.findViewById(R.id.editNombreEmpresa)).setText("");
        login.findViewById(R.id.btnRegistrarEmpresa).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("Campo requerido", ((EditText) login.findViewById(R.id.editNombreEmpresa)).getError().toString());
        // No toast and no company in the backend mean validation stopped the sign-up before any
        // request.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(backend.state.empresas.isEmpty());
    }

    @Test
    public void signUpRestoredAfterTheSystemEndedTheAppGoesBackToLogin() {
        // Opens the sign-up form on a controller so the same activity can be recreated afterwards.
        ActivityController<AutenticacionActivity> screen = Robolectric.buildActivity(AutenticacionActivity.class).setup();
        screen.get().findViewById(R.id.createAccount).performClick();
        shadowOf(getMainLooper()).idle();

        ReflectionHelpers.setStaticField(AutenticacionActivity.class, "fragmentManager", null); // a new process
        // Recreating with that static cleared mimics restoring saved state in a new process; back
        // must then return to login rather than finish the activity.
        AutenticacionActivity turned = screen.recreate().get();
        turned.onBackPressed();
        shadowOf(getMainLooper()).idle();

        assertFalse(turned.isFinishing());
        assertTrue(turned.findViewById(R.id.loginBtn).isShown());
    }

    @Test
    public void facebookAndGoogleSignInFailAndTheLoginScreenStays() {
        AutenticacionActivity login = Host.launch();

        // The first button's click starts nothing the test can see; the second starts a sign-in
        // activity whose result is fed back as cancelled, as when the user backs out of the
        // account picker.
        login.findViewById(R.id.fbLogin).performClick();
        login.findViewById(R.id.gmailLogin).performClick();
        Intent google = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(google, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();

        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", google.getAction());
        // A failed social sign-in starts no activity, shows no toast, stores no session and keeps
        // the login button visible.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(login).isLoggedIn());
        assertTrue(login.findViewById(R.id.loginBtn).isShown());
    }

    @Test
    public void contactAndLinksStartTheIntentsTheCodeBuilds() throws Exception {
        // Registers the chat app's package so the intent the code targets at that package can
        // resolve.
        Host.installLinkApp("com.whatsapp");
        AutenticacionActivity login = Host.launch();

        login.findViewById(R.id.enviarcorreo).performClick();
        // The mail button starts a chooser; the actual mail intent is carried in its EXTRA_INTENT
        // extra.
        Intent mail = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("soporte@ayuda.example", mail.getData().getSchemeSpecificPart());
        login.findViewById(R.id.enviarwhatsapp).performClick();
        Intent chat = shadowOf(login).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        // The chat link is built from two string resources, so the expected URL is rebuilt from
        // the same resources.
        assertEquals("https://api.whatsapp.com/send?phone=" + login.getString(R.string.escribenos_whatsapp)
                + "&text=" + login.getString(R.string.estoy_interesado), chat.getDataString());

        // The rating, help and blog links live in the home drawer, so a login is needed first.
        HomeActivity home = home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.calificar);
        assertEquals("market://details?id=com.velvavio.movil", shadowOf(home).getNextStartedActivity().getDataString());
        Host.tapDrawer(home, R.id.ayuda);
        assertEquals("https://api.whatsapp.com/send?phone=+570000000000&text=....", shadowOf(home).getNextStartedActivity().getDataString());
        Host.tapDrawer(home, R.id.nav_blog);
        assertEquals("https://app.example/autenticacion", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void swipeToRefreshReloadsTheScreenShowing() throws Exception {
        HomeActivity home = home("cobrador", "cobro2024");
        Fragment showing = home.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        View before = showing.getView();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);

        // The refresh listener is a private field of SwipeRefreshLayout; reflection calls it
        // directly, standing in for the swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        // Advances the looper clock by two seconds so the delayed refresh can finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(swipe.isRefreshing());
        // A different view object shows the fragment was rebuilt rather than left as it was.
        assertNotSame(before, showing.getView());
        assertTrue(showing.getView().isShown());
    }

    /**
     * Launches login, taps the create-account link and idles so the sign-up fragment is in place
     * before its fields are looked up.
     */
    private static AutenticacionActivity openSignUp() {
        AutenticacionActivity login = Host.launch();
        login.findViewById(R.id.createAccount).performClick();
        shadowOf(getMainLooper()).idle();
        return login;
    }

    /**
     * Fills all nine fields with one fixed administrator and only the slug varies; both password
     * fields match, so only the rule under test can fail.
     */
    private static void fillSignUp(Activity screen, String slug) {
        type(screen, R.id.editNombreEmpresa, "Créditos Andinos");
        type(screen, R.id.editCodigoEmpresa, slug);
        type(screen, R.id.editNombres, "Marta");
        type(screen, R.id.editApellidos, "Ríos");
        type(screen, R.id.editCorreo, "marta@andinos.example");
        type(screen, R.id.editCelular, "3157654321");
        type(screen, R.id.editUsuario, "marta");
        type(screen, R.id.editClave, "andes2024");
        type(screen, R.id.editConfirmarClave, "andes2024");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The names drawer "Cobradores" lists, once it shows the user. */
    private static String users(HomeActivity home, String user) {
        // Rows load asynchronously, so the wait ends only once the given user appears; the first
        // line of each attached row is taken as the name, which is why the sign-up test asks for a
        // tall screen.
        Host.tapDrawer(home, R.id.cobradores);
        RecyclerView rows = home.findViewById(R.id.ratingRecylerView);
        Host.idleUntil(() -> Host.visibleText(rows).contains(user));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) names.add(Host.visibleText(rows.getChildAt(i)).split("\n")[0]);
        return String.join(", ", names);
    }

    /** The home screen after logging in, with the login's welcome toast forgotten. */
    private static HomeActivity home(String user, String password) {
        HomeActivity home = Host.home(user, password);
        // Clears the login's welcome toast so later assertions only see toasts from the action
        // under test.
        ShadowToast.reset();
        return home;
    }
}
