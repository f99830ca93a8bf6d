/*
 * Drives the signed-in user's own screens from the home drawer against the in-process backend:
 * profile editing, the saved-account keychain, printer and display settings, backups and Firebase
 * push messages. Each test logs in through the Host helpers or the local home(), which forgets the
 * welcome toast. It then acts on views and waits, by idling the main looper or polling for a
 * toast, until the server's asynchronous reply arrives. Results are checked in backend state,
 * often read under its lock, in the SessionManager store and local account DAO, and in the views,
 * intents, clipboard or notifications the screens produce. Helpers open the accounts fragment by
 * its tag, fill and submit its form, and read its first row.
 */
package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.velvavio.movil.Notification.MyFirebaseMessagingService;
import com.velvavio.movil.account.LocalAccount;
import com.velvavio.movil.account.LocalAccountDao;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.vista.autenticacion.AutenticacionActivity;
import com.velvavio.movil.vista.configuracion.DeviceListActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.util.Collections;
import java.util.List;

import backend.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user's own screens: profile, saved accounts, settings, backup, and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AgainstBackend {

    @Test
    public void editedProfileIsStoredShownAndBroughtBackByTheNextLogin() throws Exception {
        HomeActivity home = home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.profile);
        Host.type(home, R.id.editNombres, "Carlos Andrés");
        Host.type(home, R.id.editCorreo, "carlos.andres@velvavio.example");
        Host.type(home, R.id.editDireccion, "Calle 50 # 40-10");
        home.findViewById(R.id.btnGuardarPerfil).performClick();
        // Saving the profile is answered asynchronously; the first toast marks the server's reply.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Perfil de cobrador actualizado", ShadowToast.getTextOfLatestToast());
        // The backend is read under its lock because its server thread may still be touching the
        // same state.
        synchronized (backend.state) {
            State.Usuario carlos = backend.state.usuario("cobrador");
            assertEquals("Carlos Andrés", carlos.nombres);
            assertEquals("carlos.andres@velvavio.example", carlos.correo);
            assertEquals("Calle 50 # 40-10", carlos.direccion);
        }
        // The display name joins the edited first names with the unchanged surnames, and the
        // drawer header must show the same text.
        assertEquals("Carlos Andrés Pérez Mora", new SessionManager(home).getDisplayName());
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Carlos Andrés Pérez Mora", ((TextView) header.findViewById(R.id.textView)).getText().toString());

        // A second login must bring the edited profile back from the server, so the stored login
        // JSON under DATOS_BASICOS carries the new first names.
        Intent again = Host.logIn(Host.launch(), "cobrador", "cobro2024", "velvavio");
        JSONObject usuario = new JSONObject(new SessionManager(home).getString("DATOS_BASICOS")).getJSONObject("usuario");
        assertEquals("Carlos Andrés", usuario.getString("prsnaNmbre"));
        // Home built from the fresh login intent must load the saved address into the profile
        // form.
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
        Host.tapDrawer(next, R.id.profile);
        assertEquals("Calle 50 # 40-10", ((EditText) next.findViewById(R.id.editDireccion)).getText().toString());
    }

    @Test
    public void profileWithoutNameIsRefusedBeforeAnyRequest() {
        HomeActivity home = home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.profile);
        // A lone space must count as an empty name.
        Host.type(home, R.id.editNombres, " ");
        home.findViewById(R.id.btnGuardarPerfil).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("Campo requerido", ((EditText) home.findViewById(R.id.editNombres)).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The backend still holds the old first name, so no update request was sent.
        assertEquals("Carlos", backend.state.usuario("cobrador").nombres);
    }

    @Test
    public void savedAccountIsListedSwitchedToAndDeleted() {
        HomeActivity home = home("cobrador", "cobro2024");
        View accounts = openAccounts(home);
        // Saving a keychain entry checks the credentials with the server before storing them
        // locally.
        saveAccount(accounts, "admin", "admin123");

        assertEquals("Guardado", ShadowToast.getTextOfLatestToast());
        List<LocalAccount> saved = new LocalAccountDao(home).findAll();
        assertEquals(1, saved.size());
        assertEquals("admin", saved.get(0).getUserId());
        View row = row(accounts);
        assertEquals("Usuario: admin", ((TextView) row.findViewById(R.id.textUsuario)).getText().toString());

        // Switching to a saved account starts the login activity, which then logs in with the
        // stored credentials without further input.
        row.findViewById(R.id.btnIngresar).performClick();
        Intent launcher = shadowOf(home).getNextStartedActivity();
        assertEquals(AutenticacionActivity.class.getName(), launcher.getComponent().getClassName());
        // The launcher is built from that intent so it sees what the switch passed in, and its
        // login then starts home.
        Robolectric.buildActivity(AutenticacionActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled.
        Host.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), started[0].getComponent().getClassName());
        SessionManager session = new SessionManager(home);
        assertEquals("admin", session.getUser());
        // The role is stored as the string "1", not as a number.
        assertEquals("1", session.getString("rol"));
        assertEquals("Laura Gómez Ruiz", session.getDisplayName());

        // Deleting must empty both the local DAO and the list's adapter.
        row.findViewById(R.id.btnEliminar).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(new LocalAccountDao(home).findAll().isEmpty());
        assertEquals(0, ((RecyclerView) accounts.findViewById(R.id.ratingRecylerView)).getAdapter().getItemCount());
    }

    @Test
    public void accountWithAWrongPasswordIsNotSaved() {
        HomeActivity home = home("cobrador", "cobro2024");
        View accounts = openAccounts(home);
        // A password the server refuses leaves nothing stored on the phone.
        saveAccount(accounts, "admin", "otra-clave");

        assertEquals("Clave incorrecta", ShadowToast.getTextOfLatestToast());
        assertTrue(new LocalAccountDao(home).findAll().isEmpty());
    }

    @Test
    public void accountWithoutPasswordIsRefusedBeforeAnyRequest() {
        HomeActivity home = home("cobrador", "cobro2024");
        View accounts = openAccounts(home);
        ((EditText) accounts.findViewById(R.id.textUsuario)).setText("admin");
        accounts.findViewById(R.id.btnRegistrar).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("!", ((EditText) accounts.findViewById(R.id.textClave)).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsPickThePairedPrinterAndKeepEachValueForItsReaders() {
        // Sets up one paired printer with Bluetooth switched off, so the picker must first ask to
        // enable it.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = bluetooth.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("Impresora MTP-II");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
        shadowOf(bluetooth).setEnabled(false);
        HomeActivity home = home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.configuracion);

        home.findViewById(R.id.textBuscarImpresora).performClick();
        Intent enable = shadowOf(home).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Approving the enable request is what leads home to start the device picker.
        shadowOf(home).receiveResult(enable, Activity.RESULT_OK, null);
        Intent pick = shadowOf(home).getNextStartedActivity();
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView list = devices.findViewById(R.id.listDispositivos);
        // The picker lists each paired device as its name, a newline and its address.
        assertEquals("Impresora MTP-II\n00:11:22:AA:BB:CC", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // Passes the picker's own result back to home, as the system would when the picker
        // finishes.
        shadowOf(home).receiveResult(pick, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());

        // Only the address from the picked entry is shown as the printer.
        assertEquals("00:11:22:AA:BB:CC", ((TextView) home.findViewById(R.id.textImpresora)).getText().toString());
        Host.type(home, R.id.textCantidadPrestamosPantalla, "5");
        home.findViewById(R.id.checkAtrasos).performClick();
        home.findViewById(R.id.checkOcultarClientes).performClick();
        // The send entry saves the settings; the next click copies a code to the clipboard.
        home.findViewById(R.id.textViewSend).performClick();
        home.findViewById(R.id.textCopiarCodigo).performClick();

        assertEquals("Guardado", ShadowToast.getTextOfLatestToast());
        SessionManager session = new SessionManager(home);
        assertEquals("00:11:22:AA:BB:CC", session.getPrinterName());
        assertEquals("5", session.getLoansPerScreen());
        // Both checkboxes are stored as the string "true" rather than as booleans.
        assertEquals("true", session.getShowOverdue());
        assertEquals("true", session.getHideClients());
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("21", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void administratorsBackupIsKeptAndItsMessageShown() {
        // The backup entry is exercised as the seeded administrator.
        HomeActivity home = home("admin", "admin123");
        Host.tapDrawer(home, R.id.nav_copia_seguridad);
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        synchronized (backend.state) {
            State.Usuario admin = backend.state.usuario("admin");
            assertEquals(1, backend.state.copias.size());
            assertEquals(admin.id, backend.state.copias.get(0).usuarioId);
            // The expected client count is read from the backend, so the message follows whatever
            // data was seeded.
            assertEquals("Copia de seguridad de Inversiones Velvavio guardada: " + backend.state.clientesDe(admin).size() + " clientes",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void collectorsBackupEntryOpensNothing() {
        HomeActivity home = home("cobrador", "cobro2024");
        // For a collector the backup entry sends nothing: no toast appears and the backend keeps
        // no copy.
        Host.tapDrawer(home, R.id.nav_copia_seguridad);
        shadowOf(getMainLooper()).idle();

        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(backend.state.copias.isEmpty());
    }

    @Test
    public void pushMessageIsPostedAsTheNotificationTheCodeBuilds() {
        // Logging in stores the Firebase token that is compared again at the end.
        Host.logIn(Host.launch(), "cobrador", "cobro2024", "velvavio");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        String token = session.getFirebaseToken();
        // setupService runs the service's creation lifecycle, so it can handle messages like a
        // running service.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onMessageReceived(new RemoteMessage.Builder("velvavio@fcm.googleapis.com")
                .addData("title", "Cobro pendiente").addData("message", "Visite hoy a sus clientes vencidos")
                .addData("topic_id", "7").addData("topic", "cobros").build());
        // Receiving a new token must leave the token stored at login unchanged.
        service.onNewToken("token-nuevo");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification shown = posted.get(0);
        assertEquals("Cobro pendiente", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Visite hoy a sus clientes vencidos", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id), shown.getChannelId());
        // Tapping the notification opens the login activity and carries the message's topic_id.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AutenticacionActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("7", opens.getStringExtra("topic_id"));
        assertEquals(token, session.getFirebaseToken());
    }

    /**
     * Opens the keychain from the drawer and finds its fragment by the tag FragmentCuenta.
     */
    private static View openAccounts(HomeActivity home) {
        Host.tapDrawer(home, R.id.llavero);
        return home.getSupportFragmentManager().findFragmentByTag("FragmentCuenta").getView();
    }

    /**
     * Fills the user and password fields, submits, and waits for the first toast, whether success
     * or refusal.
     */
    private static void saveAccount(View accounts, String user, String password) {
        ((EditText) accounts.findViewById(R.id.textUsuario)).setText(user);
        ((EditText) accounts.findViewById(R.id.textClave)).setText(password);
        accounts.findViewById(R.id.btnRegistrar).performClick();
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Returns the first attached row, so it only works once the list has laid out an entry.
     */
    private static View row(View accounts) {
        RecyclerView list = accounts.findViewById(R.id.ratingRecylerView);
        return list.getChildAt(0);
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
