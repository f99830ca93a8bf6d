/*
 * Covers the client records reached from the home screen and from a client's detail: registering
 * and validating a client, editing, deleting and restoring, references with photos, notes,
 * transfer by route code, the client's app user, location, visits, the PDF statement and summary,
 * and the ficha with payments, receipt sharing and Bluetooth printing. Each test drives the
 * screens through Host and the helpers at the end, then checks backend.state and the rendered
 * text. Screens open inside the home or detail activity's frameContainer, so waitFor and
 * drawerEntry idle until a view exists instead of assuming it. Activities that intents start are
 * built by hand from the queued intent.
 */
package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.velvavio.movil.datos.CreditRecord;
import com.velvavio.movil.ficha.RegistrarPrestamoFragment;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;
import com.velvavio.movil.vista.ad_detail.NuevoClienteActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import backend.State;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** A client's records, from the home screen and the client's detail. */
@RunWith(RobolectricTestRunner.class)
public class ClientRecordsTest extends AgainstBackend {

    @Test
    public void registersAClientWithAPhotoFromTheHomeButton() throws Exception {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        // The home fab queues the new-client intent, from which the form activity is built.
        home.findViewById(R.id.fab).performClick();
        Activity form = Robolectric.buildActivity(NuevoClienteActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Seven day boxes mean the form has finished building its day choices; dayBoxes gives 0
        // before the form is open.
        Host.idleUntil(() -> dayBoxes(form) == 7);

        // The photo control opens an options dialog; item 0 starts the camera for a result,
        // asserted by its action.
        form.findViewById(R.id.imageSelected).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(options).clickOnItem(0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The camera answers with a small bitmap in the data extra, as a thumbnail capture does.
        // The form uploads it at once, which the wait sees as the first entry in
        // backend.state.imagenes.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Host.idleUntil(() -> !backend.state.imagenes.isEmpty());

        Host.type(form, R.id.editTextNombre, "Rosa Elena");
        Host.type(form, R.id.editTextApellido, "Quintero");
        Host.type(form, R.id.editTextDocumento, "52111333");
        Host.type(form, R.id.editTextCelular, "3001112233");
        Host.type(form, R.id.editTexDireccion, "Calle 1 # 2-3");
        // findViewById(1) picks the day box whose view id is 1; the saved client's dias must then
        // be exactly [1].
        form.findViewById(R.id.llCheckBox).findViewById(1).performClick();
        // Every required field is filled before send; a saved client leads the form to show
        // RegistrarPrestamoFragment in frameContainer, which current reads.
        form.findViewById(R.id.textViewSend).performClick();
        Host.idleUntil(() -> current(form) instanceof RegistrarPrestamoFragment);

        // The new client is the last in the backend list; names are stored upper case and the
        // route is the collector's route 1.
        State.Cliente saved = backend.state.clientes.get(backend.state.clientes.size() - 1);
        assertEquals("ROSA ELENA", saved.nombres);
        assertEquals(1, saved.rutaId);
        assertEquals(List.of(1), saved.dias);
        // The stored photo name is fetched from the backend's recurso endpoint over HTTP; the
        // served bytes must equal the uploaded ones.
        URL served = new URL("http://127.0.0.1:" + backend.port() + "/crm.api/recurso?archivo=" + saved.foto);
        try (InputStream in = served.openStream()) {
            assertArrayEquals(backend.state.imagenes.get(saved.foto), in.readAllBytes());
        }
        // A pull to refresh reloads home, where the new client appears with the upper-case name.
        pullToRefresh(home.findViewById(R.id.swipe_refresh_layout_1));
        Host.idleUntil(() -> Host.visibleText(home.findViewById(R.id.recycler_view)).contains("ROSA ELENA QUINTERO"));
        assertTrue(Host.visibleText(home.findViewById(R.id.recycler_view)).contains("ROSA ELENA QUINTERO"));
    }

    /** A pull on the list, as the finger's gesture ends: the layout calls its refresh listener. */
    private static void pullToRefresh(View layout) {
        // Same reflective call as ClientListTest.refresh, but a reflection error becomes an
        // AssertionError, so callers need no throws clause.
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void clientFormRefusesAnEmptyNameAndSendsNothing() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        // The name is left empty while document, phone and address are filled, so only the name
        // rule can block the send.
        home.findViewById(R.id.fab).performClick();
        Activity form = Robolectric.buildActivity(NuevoClienteActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Host.idleUntil(() -> dayBoxes(form) == 7);
        Host.type(form, R.id.editTextDocumento, "52111333");
        Host.type(form, R.id.editTextCelular, "3001112233");
        Host.type(form, R.id.editTexDireccion, "Calle 1 # 2-3");
        form.findViewById(R.id.textViewSend).performClick();
        // A condition that never holds with a limit of 500 gives the form time to run any request
        // before the checks.
        Host.idleUntil(() -> false, 500);

        // The dialog text is Campo requerido joined to the field name with no space, and the name
        // field's error is set to an exclamation mark.
        assertEquals("Campo requeridoNombre", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.editText3)).getText().toString());
        assertEquals("!", ((EditText) form.findViewById(R.id.editTextNombre)).getError().toString());
        // The client count must stay at the number the backend holds before the form; an eighth
        // would mean the empty name was sent.
        assertEquals(7, backend.state.clientes.size());
    }

    @Test
    public void referenceFormRefusesAnEmptyNameAndSendsNothing() {
        // The reference form opens inside the detail; its list is waited for so the seeded
        // reference is shown before the form is used.
        Activity detail = openDetail(Host.home("admin", "admin123"), "Ana María Restrepo Vélez");
        detail.findViewById(R.id.btnReferencia).performClick();
        View list = waitFor(detail, R.id.recyclerReferencias);
        Host.idleUntil(() -> Host.visibleText(list).contains("CARMEN VÉLEZ"));
        // Only the phone is typed, leaving the reference's name empty.
        Host.type(detail, R.id.editTextCelular, "3124445566");
        detail.findViewById(R.id.textViewSend).performClick();
        Host.idleUntil(() -> false, 500);

        assertEquals("Campo requeridoNombre", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.editText3)).getText().toString());
        // The client still has its one reference on the backend, and the list still shows it.
        assertEquals(1, backend.state.cliente(1).referencias.size());
        assertTrue(Host.visibleText(list).contains("CARMEN VÉLEZ"));
    }

    @Test
    public void editsAClientFromItsDetail() {
        Activity detail = openDetail(Host.home("cobrador", "cobro2024"), "Jorge Luis Cardona Ríos");
        // modificar opens the client form in the detail, filled with the stored address, which the
        // assertion checks.
        detail.findViewById(R.id.modificar).performClick();
        Host.idleUntil(() -> dayBoxes(detail) == 7);
        assertEquals("Carrera 52 # 49-30", ((EditText) detail.findViewById(R.id.editTexDireccion)).getText().toString());

        Host.type(detail, R.id.editTexDireccion, "Calle 33 # 80-12");
        detail.findViewById(R.id.textViewSend).performClick();
        // The wait covers both the stored value and the detail's frame, which change at different
        // moments after the save.
        Host.idleUntil(() -> "CALLE 33 # 80-12".equals(backend.state.cliente(2).direccion)
                && Host.visibleText(detail.findViewById(R.id.frameContainer)).contains("CALLE 33 # 80-12"));

        assertTrue(Host.visibleText(detail.findViewById(R.id.frameContainer)).contains("CALLE 33 # 80-12"));
        // The address is stored upper case while the name and route keep their earlier values.
        assertEquals("JORGE LUIS", backend.state.cliente(2).nombres);
        assertEquals(1, backend.state.cliente(2).rutaId);
    }

    @Test
    public void administratorDeletesAClientAndRestoresIt() {
        HomeActivity home = Host.home("admin", "admin123");
        Activity detail = openDetail(home, "Pedro Pablo Jiménez Soto");
        // Deleting asks for confirmation; its send button finishes the detail and sets the
        // client's eliminado flag, which keeps the record in the backend.
        detail.findViewById(R.id.eliminar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
        Host.idleUntil(detail::isFinishing);
        assertTrue(detail.isFinishing());
        assertTrue(backend.state.cliente(4).eliminado);
        // The home list drops the deleted client only after a refresh; other clients stay.
        pullToRefresh(home.findViewById(R.id.swipe_refresh_layout_1));
        Host.idleUntil(() -> !Host.visibleText(home.findViewById(R.id.recycler_view)).contains("Pedro Pablo"));
        assertTrue(Host.visibleText(home.findViewById(R.id.recycler_view)).contains("Ana María"));
        assertTrue(!Host.visibleText(home.findViewById(R.id.recycler_view)).contains("Pedro Pablo"));

        // The recuperar drawer entry lists deleted clients in frameContainer.
        drawerEntry(home, R.id.recuperar);
        Host.idleUntil(() -> Host.visibleText(home.findViewById(R.id.frameContainer)).contains("Pedro Pablo"));
        // That list has its own recycler_view inside frameContainer, so the lookup is scoped to
        // the frame.
        RecyclerView deleted = home.findViewById(R.id.frameContainer).findViewById(R.id.recycler_view);
        deleted.getChildAt(0).findViewById(R.id.linear_layout_card_view).performClick();
        // Tapping the card and confirming clears the flag and removes the client from the deleted
        // list.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
        Host.idleUntil(() -> !backend.state.cliente(4).eliminado
                && !Host.visibleText(home.findViewById(R.id.frameContainer)).contains("Pedro Pablo"));

        // Once restored, the client is again among the collector's clients on the backend.
        assertTrue(backend.state.clientesDe(backend.state.usuario("cobrador")).contains(backend.state.cliente(4)));
        assertTrue(!Host.visibleText(home.findViewById(R.id.frameContainer)).contains("Pedro Pablo"));
    }

    @Test
    public void listsAddsEditsAndDeletesReferencesWithAPhoto() throws Exception {
        Activity detail = openDetail(Host.home("admin", "admin123"), "Ana María Restrepo Vélez");
        detail.findViewById(R.id.btnReferencia).performClick();
        RecyclerView list = waitFor(detail, R.id.recyclerReferencias);
        Host.idleUntil(() -> Host.visibleText(list).contains("CARMEN VÉLEZ"));
        assertTrue(Host.visibleText(list).contains("3015556677"));
        // An edit of the first reference is opened and cancelled before the add, so the add must
        // not change that reference.
        list.getChildAt(0).findViewById(R.id.editar).performClick();
        detail.findViewById(R.id.textViewCancel).performClick();

        // The photo options dialog's item 0 starts the picker for a result; the test answers with
        // a file Uri to an 8x8 JPEG written in the cache directory.
        detail.findViewById(R.id.imageSelected).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
        File picked = new File(detail.getCacheDir(), "galeria.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image is uploaded before the form is sent, adding an entry to
        // backend.state.imagenes.
        Host.idleUntil(() -> !backend.state.imagenes.isEmpty());
        Host.type(detail, R.id.editTextNombre, "Mario Restrepo");
        Host.type(detail, R.id.editTextCelular, "3124445566");
        Host.type(detail, R.id.editTexDireccion, "Carrera 70 # 1-2");
        detail.findViewById(R.id.textViewSend).performClick();
        Host.idleUntil(() -> Host.visibleText(list).contains("MARIO RESTREPO"));
        // The new reference is the second on the backend, and its foto names an image the backend
        // holds.
        List<State.Referencia> refs = backend.state.cliente(1).referencias;
        assertEquals(2, refs.size());
        assertNotNull(backend.state.imagenes.get(refs.get(1).foto));

        list.getChildAt(0).findViewById(R.id.editar).performClick();
        // The edit form is filled from the first row's reference, so its phone field shows the
        // stored number.
        assertEquals("3015556677", ((EditText) detail.findViewById(R.id.editTextCelular)).getText().toString());
        Host.type(detail, R.id.editTextCelular, "3019990000");
        detail.findViewById(R.id.textViewSend).performClick();
        Host.idleUntil(() -> Host.visibleText(list).contains("3019990000"));
        // Editing replaces the phone number on the backend without adding a reference.
        assertEquals("3019990000", backend.state.cliente(1).referencias.get(1).celular);

        list.getChildAt(0).findViewById(R.id.borrar).performClick();
        // Deleting asks for confirmation; afterwards one reference remains and the new one leaves
        // the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
        Host.idleUntil(() -> backend.state.cliente(1).referencias.size() == 1 && !Host.visibleText(list).contains("MARIO RESTREPO"));
        assertEquals("CARMEN VÉLEZ", backend.state.cliente(1).referencias.get(0).nombre);
        assertTrue(!Host.visibleText(list).contains("MARIO RESTREPO"));
    }

    @Test
    public void administratorAddsEditsAndDeletesANoteOnTheDetail() {
        Activity detail = openDetail(Host.home("admin", "admin123"), "Ana María Restrepo Vélez");
        detail.findViewById(R.id.btn_agregar_nota).performClick();
        // The dialog opened here is kept: tapping a note later fills this same dialog for editing.
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.editText3)).setText("Pagará el lunes");
        note.findViewById(R.id.send_button).performClick();
        View notes = detail.findViewById(R.id.recyclerViewNotas);
        Host.idleUntil(() -> Host.visibleText(notes).contains("Pagará el lunes"));
        // The new note is the last in backend.state.notas; keeping the object lets the later
        // checks see edits made in place.
        State.Nota saved = backend.state.notas.get(backend.state.notas.size() - 1);
        assertEquals(1, saved.clienteId);
        assertEquals("Pagará el lunes", saved.texto);

        ((ViewGroup) notes).getChildAt(0).findViewById(R.id.linear_layout_card_view).performClick();
        // Tapping the note's card loads its text into the same dialog.
        assertEquals("Pagará el lunes", ((EditText) note.findViewById(R.id.editText3)).getText().toString());
        ((EditText) note.findViewById(R.id.editText3)).setText("Pagará el martes");
        note.findViewById(R.id.send_button).performClick();
        Host.idleUntil(() -> Host.visibleText(notes).contains("Pagará el martes"));
        // Editing changes texto on the same backend object rather than adding a note.
        assertEquals("Pagará el martes", saved.texto);

        ((ViewGroup) notes).getChildAt(0).findViewById(R.id.linear_layout_card_view).performClick();
        note.findViewById(R.id.eliminar_button).performClick();
        // Deleting only clears the note's activa flag; the list must stop showing the note.
        Host.idleUntil(() -> !saved.activa && !Host.visibleText(notes).contains("Pagará el martes"));
        assertTrue(!Host.visibleText(notes).contains("Pagará el martes"));
    }

    @Test
    public void collectorAddsANoteFromTheDetailButtonAndListsNotesByClientAndDates() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Activity detail = openDetail(home, "Jorge Luis Cardona Ríos");
        // The fab opens the detail's action buttons, so fabAgregarNota is tapped after it.
        detail.findViewById(R.id.fab).performClick();
        detail.findViewById(R.id.fabAgregarNota).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((Spinner) note.findViewById(R.id.spinner)).setSelection(2);
        ((EditText) note.findViewById(R.id.editText3)).setText("No abrió la puerta");
        // Spinner index 2 is stored as tipoId 3, one more than the position; the note is also tied
        // to client 2 and to the collector, user 2.
        note.findViewById(R.id.send_button).performClick();
        // Three notes exist before, so the new one is the fourth, at index 3.
        Host.idleUntil(() -> backend.state.notas.size() == 4);
        State.Nota saved = backend.state.notas.get(3);
        assertEquals(2, saved.clienteId);
        assertEquals(3, saved.tipoId);
        assertEquals(2, saved.usuarioId);

        // The notes screen first lists notes of other clients too, shown by a seeded note reading
        // Cliente al día.
        drawerEntry(home, R.id.notas);
        View list = waitFor(home, R.id.ratingRecylerView);
        Host.idleUntil(() -> Host.visibleText(list).contains("No abrió la puerta"));
        assertTrue(Host.visibleText(list).contains("Cliente al día"));
        ((EditText) home.findViewById(R.id.spinnerTexto)).setText("jorge");
        // The client text and today's date in yyyy/MM/dd narrow the list; after Buscar notes
        // outside the filters drop out, while the new one stays.
        Host.type(home, R.id.textFechaDesde, new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        home.findViewById(R.id.btnBuscar).performClick();
        Host.idleUntil(() -> !Host.visibleText(list).contains("Cliente al día"));
        assertTrue(Host.visibleText(list).contains("No abrió la puerta"));
        assertTrue(!Host.visibleText(list).contains("Promete pagar el viernes"));
    }

    @Test
    public void administratorTransfersAClientToAnotherCollectorByItsRouteCode() {
        Activity detail = openDetail(Host.home("admin", "admin123"), "Jorge Luis Cardona Ríos");
        ClipboardManager clipboard = (ClipboardManager)
                detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The route code is put on the clipboard before the dialog opens; textPegarCodigo pastes
        // it and send moves the client.
        clipboard.setPrimaryClip(ClipData.newPlainText("codigo", "203011"));
        detail.findViewById(R.id.fab).performClick();
        detail.findViewById(R.id.fabTransladar).performClick();
        Dialog transfer = ShadowDialog.getLatestDialog();
        transfer.findViewById(R.id.textPegarCodigo).performClick();
        transfer.findViewById(R.id.send_button).performClick();
        // The detail finishes once the transfer is done.
        Host.idleUntil(detail::isFinishing);

        // The client now has route 2 and so belongs to the other collector; a fresh login of the
        // first collector no longer lists it.
        assertEquals(2, backend.state.cliente(2).rutaId);
        assertTrue(backend.state.clientesDe(backend.state.usuario("cobradora")).stream().anyMatch(c -> c.id == 2));
        HomeActivity collector = Host.home("cobrador", "cobro2024");
        Host.idleUntil(() -> Host.visibleText(collector.findViewById(R.id.recycler_view)).contains("Ana María"));
        assertTrue(!Host.visibleText(collector.findViewById(R.id.recycler_view)).contains("Jorge Luis"));
    }

    @Test
    public void createsTheClientsAppUserAndCopiesAndSharesIt() {
        Activity detail = openDetail(Host.home("cobrador", "cobro2024"), "Ana María Restrepo Vélez");
        detail.findViewById(R.id.fab).performClick();
        detail.findViewById(R.id.fabAgregarUsuario).performClick();
        // The user is created on the backend and its credentials dialog shows afterwards, so the
        // wait needs both.
        Host.idleUntil(() -> backend.state.usuario("1") != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        State.Usuario created = backend.state.usuario("1");
        // The new user's login name is the client's id, 1, it links to client 1 and has rolId 3.
        assertEquals(Integer.valueOf(1), created.clienteId);
        assertEquals(3, created.rolId);
        Dialog credentials = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) credentials.findViewById(R.id.textUsuario)).getText().toString());

        // Copy puts text naming the user and the client on the clipboard; share must send that
        // same text through a chooser wrapping ACTION_SEND.
        credentials.findViewById(R.id.copiar_button).performClick();
        String copied = ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("Usuario: 1") && copied.contains("Ana María Restrepo Vélez"));
        credentials.findViewById(R.id.compartir_button).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(copied, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updatesTheClientsLocationFromThePhonesPositionAndShowsItOnTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission, an enabled GPS provider and a last known fix are set before login,
        // so the app can read this position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.2518);
        here.setLongitude(-75.5636);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        HomeActivity home = Host.home("cobrador", "cobro2024");
        Activity detail = openDetail(home, "Pedro Pablo Jiménez Soto");
        detail.findViewById(R.id.fab).performClick();
        detail.findViewById(R.id.fabGeolocalizar).performClick();
        // The confirmation's send stores the position; latitud stays null on the backend until
        // then.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
        Host.idleUntil(() -> backend.state.cliente(4).latitud != null);
        // Coordinates are compared with a tolerance of 1e-9, as stored doubles.
        assertEquals(6.2518, backend.state.cliente(4).latitud, 1e-9);
        assertEquals(-75.5636, backend.state.cliente(4).longitud, 1e-9);

        // A new detail must build its map link from the stored coordinates.
        Activity again = openDetail(home, "Pedro Pablo Jiménez Soto");
        again.findViewById(R.id.fab).performClick();
        again.findViewById(R.id.fabVerMapa).performClick();
        String map = shadowOf(again).getNextStartedActivity().getDataString();
        assertTrue(map, map.contains("loc:6.2518,-75.5636"));
    }

    @Test
    public void schedulesAVisitThatTheAgendaShows() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Activity detail = openDetail(home, "Marta Lucía Ospina Gil");
        detail.findViewById(R.id.fab).performClick();
        detail.findViewById(R.id.fabAgendar).performClick();
        Dialog visit = ShadowDialog.getLatestDialog();
        ((EditText) visit.findViewById(R.id.textHora)).setText("23:45");
        ((EditText) visit.findViewById(R.id.editText3)).setText("Renovar el préstamo");
        // The hour field takes 23:45 and the text field the reason; the count taken before send
        // finds the new visit by index.
        int scheduled = backend.state.agendas.size();
        visit.findViewById(R.id.send_button).performClick();
        Host.idleUntil(() -> backend.state.agendas.size() > scheduled);
        State.Agenda saved = backend.state.agendas.get(scheduled);
        assertEquals(3, saved.clienteId);
        // The visit is stored for today at 23:45, built the same way from LocalDate.now().
        assertEquals(LocalDate.now().atTime(23, 45), saved.fecha);

        // The agenda screen lists the visit with the client's full name.
        drawerEntry(home, R.id.agendas);
        View list = waitFor(home, R.id.ratingRecylerView);
        Host.idleUntil(() -> Host.visibleText(list).contains("Renovar el préstamo"));
        assertTrue(Host.visibleText(list).contains("Marta Lucía Ospina Gil"));
    }

    @Test
    public void downloadsAndSharesTheClientsStatement() throws Exception {
        Activity detail = openDetail(Host.home("cobrador", "cobro2024"), "Ana María Restrepo Vélez");
        // compartir downloads the statement PDF and opens a share chooser; sharedPdf returns the
        // document's text.
        detail.findViewById(R.id.compartir).performClick();
        String text = sharedPdf(detail);
        assertTrue(text, text.contains("Ana María Restrepo Vélez"));
        assertTrue(text, text.contains("Préstamo 1"));
        assertTrue(text, text.contains("Pagado $270,000.00"));
        // One document record on the backend shows the statement was produced there.
        assertEquals(1, backend.state.documentos.size());
    }

    @Test
    public void showsTheClientsSummaryByDayAndSharesItsDocument() throws Exception {
        Activity detail = openDetail(Host.home("cobrador", "cobro2024"), "Ana María Restrepo Vélez");
        detail.findViewById(R.id.resumen).performClick();
        View table = waitFor(detail, R.id.content_container);
        // The day one day ago, now minus 86,400,000 ms, formatted yyyy/MM/dd, is the payment row
        // the table must show.
        String paid = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 86_400_000L));
        Host.idleUntil(() -> Host.visibleText(table).contains(paid));
        String shown = Host.visibleText(table);
        // On screen the row's cells are separate lines: the date, 0, 0 and 90,000.
        assertTrue(shown, shown.contains(paid + "\n0\n0\n90,000"));
        assertTrue(shown, shown.contains("500,000"));

        detail.findViewById(R.id.btnCompartir).performClick();
        String text = sharedPdf(detail);
        assertTrue(text, text.contains("Resumen del cliente"));
        // In the PDF the same row is one line of $ amounts with two decimals, separated by three
        // spaces.
        assertTrue(text, text.contains(paid + "   $0.00   $0.00   $90,000.00"));
        assertTrue(text, text.contains("Total        $700,000.00   $0.00   $490,000.00")); // with the loan it renewed
    }

    @Test
    public void fichaShowsTheClientsLoansAndPaymentsAndPaysFromIt() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        // openFicha picks the client by matching getDayCount() against 1.
        openFicha(home, 1);
        View table = home.findViewById(R.id.content_container);
        // The ficha loads from the backend; waiting for 330,000 means the totals are filled.
        Host.idleUntil(() -> Host.visibleText(table).contains("330,000"));
        // Before paying: 270,000 paid and 330,000 left, with 510,000 elsewhere in the table.
        assertEquals("270,000", ((TextView) home.findViewById(R.id.totalAbonos)).getText().toString());
        assertEquals("330,000", ((TextView) home.findViewById(R.id.totalSaldo)).getText().toString());
        assertEquals("Calle 50 # 45-12", ((TextView) home.findViewById(R.id.textViewDireccion)).getText().toString());
        assertTrue(Host.visibleText(table).contains("510,000"));

        // textViewAbonar2 opens the payment form; 60000 is typed and send tapped twice, and the
        // wait expects exactly one new payment.
        home.findViewById(R.id.textViewAbonar2).performClick();
        EditText amount = waitFor(home, R.id.textValorAbono);
        amount.setText("60000");
        int before = backend.state.pagos.size();
        home.findViewById(R.id.textViewSend).performClick();
        home.findViewById(R.id.textViewSend).performClick();
        Host.idleUntil(() -> backend.state.pagos.size() == before + 1);
        State.Pago paid = backend.state.pagos.get(before);
        // The payment goes to loan 1 for 60,000; valor is compared with a tolerance as a floating
        // value.
        assertEquals(1, paid.solicitudId);
        assertEquals(60000, paid.valor, 0.001);

        // Back returns to the ficha, where paid rises by 60,000: 270,000 + 60,000 = 330,000.
        home.onBackPressed();
        Host.idleUntil(() -> home.findViewById(R.id.totalAbonos) != null
                && "330,000".equals(((TextView) home.findViewById(R.id.totalAbonos)).getText().toString())
                && Host.visibleText(home.findViewById(R.id.content_container)).contains("270,000"));
        assertTrue(Host.visibleText(home.findViewById(R.id.content_container)).contains("270,000"));
    }

    @Test
    @Config(shadows = PhoneBluetoothDevice.class)
    public void fichaSharesTheLastReceiptAndPrintsItOnThePairedPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is enabled with one paired device; BLUETOOTH_CONNECT is granted so the app may
        // read it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("MTP-II Printer");
        shadowOf(bluetooth).setBondedDevices(Set.of(printer));
        HomeActivity home = Host.home("cobrador", "cobro2024");
        drawerEntry(home, R.id.configuracion);
        ((EditText) waitFor(home, R.id.textImpresora)).setText("MTP-II");
        // The configured printer text is the start of the paired device's name; send saves the
        // setting.
        home.findViewById(R.id.textViewSend).performClick();

        // Client 2's ficha shows 90,000 paid, the receipt that is then shared and printed.
        openFicha(home, 2);
        Host.idleUntil(() -> "90,000".equals(((TextView) home.findViewById(R.id.totalAbonos)).getText().toString())
                && Host.visibleText(home.findViewById(R.id.content_container)).contains("270,000"));
        home.findViewById(R.id.textViewCompartir).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnImprimir) != null);
        Dialog receipt = ShadowDialog.getLatestDialog();
        // The phone's gallery takes the receipt image the share inserts.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The output stream is registered for the Uri the insert is expected to return, so the
        // JPEG the share writes lands in gallery.
        shadowOf(home.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(home.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        receipt.findViewById(R.id.send_button).performClick();
        // The chooser wraps a send of image/jpeg whose EXTRA_STREAM is the inserted image.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", shared.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1",
                shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(gallery.size() > 0);

        receipt.findViewById(R.id.btnImprimir).performClick();
        // The shadow socket's sink holds what the app wrote to the printer; available gives every
        // byte written so far.
        InputStream paper = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        String printed = new String(paper.readNBytes(paper.available()), StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("Cliente: Jorge Luis Cardona Ríos"));
        assertTrue(printed, printed.contains("Abono: $90,000.00"));
    }

    /** The phone's Bluetooth stack also opens a device's socket by channel (the hidden call the printer code makes). */
    @Implements(BluetoothDevice.class)
    public static class PhoneBluetoothDevice extends ShadowBluetoothDevice {
        /**
         * The channel call is answered with the shadow's service-record socket, so the printer
         * code writes to a socket whose sink the test can read.
         */
        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
            return createRfcommSocketToServiceRecord(null);
        }
    }

    /** Opens the drawer's client ficha and picks the client. */
    private static void openFicha(HomeActivity home, int clientId) {
        // Picks each spinner entry whose getDayCount() equals clientId, so the last match wins;
        // with no match the selection stays, and the idle lets the selection load.
        drawerEntry(home, R.id.ficha);
        Spinner clients = waitFor(home, R.id.spinnerCliente);
        for (int i = 0; i < clients.getAdapter().getCount(); i++)
            if (((CreditRecord) clients.getAdapter().getItem(i)).getDayCount() == clientId)
                clients.setSelection(i);
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the share chooser the app opens with a downloaded PDF; returns the PDF's text. */
    static String sharedPdf(Activity a) throws Exception {
        // A one-element array lets the lambda keep the intent it takes. Each poll removes one
        // started intent, so non-chooser intents before it are dropped.
        Intent[] started = new Intent[1];
        Host.idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        Intent shared = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", shared.getType());
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri must come from the app's file provider under its external root.
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.velvavio.movil.fileprovider/external/"));
        // The file the provider's "external" root (shared storage) names.
        File file = new File(Environment.getExternalStorageDirectory(),
                uri.getPath().substring("/external/".length()));
        // Loads the PDF with PDFBox and returns all its text; try-with-resources closes the
        // document.
        try (PDDocument pdf = Loader.loadPDF(file)) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    /** The view once the screen that holds it is open. */
    static <T extends View> T waitFor(Activity a, int id) {
        // Waits until the view exists, then looks it up again; the cast to T is unchecked, so a
        // wrong type fails at the caller.
        Host.idleUntil(() -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    /** Taps the entry of the home screen's drawer. */
    static void drawerEntry(HomeActivity home, int id) {
        // Opens the drawer, runs the menu action, then closes the drawer without animation so the
        // screen underneath is laid out.
        Host.openDrawer(home);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(id, 0);
        // The drawer's closing slide ends (Robolectric draws no frames to animate it).
        ((DrawerLayout) home.findViewById(R.id.drawer_layout))
                .closeDrawer(GravityCompat.START, false);
        // The idle lets the fragment the entry adds be committed before callers look for its
        // views.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the client's row on the home list and opens the detail it starts. */
    static Activity openDetail(HomeActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Every row containing the name is tapped; with several matches several intents are queued
        // and only the first is built.
        Host.idleUntil(() -> Host.visibleText(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleText(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.linear_layout_lista_principal).performClick();
            }
        }
        Activity detail = Robolectric.buildActivity(Ad_detail_activity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The detail is ready once frameContainer shows the client's name.
        Host.idleUntil(() -> Host.visibleText(detail.findViewById(R.id.frameContainer)).contains(name));
        return detail;
    }

    /** The collection-day boxes the client form shows (none while it is not open). */
    private static int dayBoxes(Activity a) {
        ViewGroup days = a.findViewById(R.id.llCheckBox);
        // Counts every child of llCheckBox, or 0 while the form is not open.
        return days == null ? 0 : days.getChildCount();
    }


    /**
     * The fragment now in frameContainer; an activity that is not a FragmentActivity throws
     * ClassCastException.
     */
    private static Fragment current(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }
}
