/*
 * Exercises the app's work without a connection, under Robolectric, against the server that
 * AgainstBackend provides as the backend field. Most tests first let a screen download the
 * collector's loans while online, then call offline(), which marks the network as disconnected and
 * stops the server. With the server stopped, the searches, detail screens and payment dialogs that
 * follow can only use what the phone cached. online() starts a new server and reassigns backend,
 * so every assertion on backend.state after it reads that new server. Payments kept offline are
 * checked in the local PagoOffline table and, once uploaded, in the server's pagos list, by id and
 * by reference.
 */
package com.velvavio.movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavio.movil.datos.ClienteRepository;
import com.velvavio.movil.geo.GeoMapFragment;
import com.velvavio.movil.loan.LoanCache;
import com.velvavio.movil.loan.LoanRecord;
import com.velvavio.movil.notacliente.NotaClienteFragment;
import com.velvavio.movil.pago.PagoOffline;
import com.velvavio.movil.pago.PagoOfflineDao;
import com.velvavio.movil.recaudo.ClientesOfflineFragment;
import com.velvavio.movil.recaudo.PagosOfflineFragment;
import com.velvavio.movil.recaudo.RegistrarAbonoFragment;
import com.velvavio.movil.recaudo.SummaryFragment;
import com.velvavio.movil.utilidad.Keys;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.vista.offline.ClienteOfflineActivity;
import com.velvavio.movil.vista.offline.OfflineClientesFragment;
import com.velvavio.movil.vista.principal.HomeActivity;

import backend.Backend;
import backend.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Work without a connection: loans downloaded, the offline client, payments kept on the phone, reviewed and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends AgainstBackend {

    @Test
    public void loansDownloadedForOfflineUseAreSearchedWithoutNetwork() throws Exception {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        SessionManager session = new SessionManager(home);
        session.saveResponse(""); // the home list's daily sync kept the same answer: forget it, to see this screen's own
        // The clientes drawer entry is the screen that downloads the loans; the waits below rely
        // on that download.
        Fragment screen = Host.tapDrawer(home, R.id.clientes);
        assertTrue(screen instanceof OfflineClientesFragment);
        // The download ends by writing its answer into the session's cached ratings, so a
        // non-empty value means the loans are cached and it is safe to go offline.
        Host.idleUntil(() -> !session.getCachedRatings().isEmpty());

        Set<Integer> vigentes = owed("cobrador");
        // Both sides are TreeSets of loan ids, so the comparison ignores the order in which the
        // server and the cache list them.
        assertEquals(vigentes, cachedLoans(session));
        String shown = Host.visibleText(list(screen));
        assertTrue(shown, shown.contains("Ana María") && shown.contains("Jorge Luis") && shown.contains("Pedro Pablo"));

        // From here on the server is stopped, so the search below can only be served from the
        // cached answer.
        offline();
        search(screen, "jorge");
        shown = Host.visibleText(list(screen));
        assertTrue(shown, shown.contains("Jorge Luis") && !shown.contains("Ana María"));
        // Searching while offline must neither drop nor replace the cached loans.
        assertEquals(vigentes, cachedLoans(session));
    }

    @Test
    public void offlineClientShowsItsCachedLoansAndItsActionsPostOnceOnline() {
        // Both permissions are granted up front, so the call and location actions below run
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Host.home("cobrador", "cobro2024");
        ClienteOfflineActivity detail = openOffline(home, "jorge");
        String shown = Host.visibleText(detail.findViewById(android.R.id.content));
        // These are Jorge's cached loan figures: loan ID2, a total balance of 270,000 and one of
        // four installments paid.
        assertTrue(shown, shown.contains("Saldo total 270,000") && shown.contains("ID2") && shown.contains("Pagadas 1 / 4"));

        Host.tap(detail.findViewById(R.id.call));
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.send_button));
        // The dial intent appears only after the confirmation is handled, so the test idles until
        // it exists; peek leaves it in the queue for the get that follows.
        Host.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Each getNextStartedActivity consumes the intent it returns, so every later call sees the
        // next activity started.
        assertEquals("tel:3154445566", shadowOf(detail).getNextStartedActivity().getDataString());
        Host.tap(detail.findViewById(R.id.mapa));
        // The map link built from the detail's map button carries the client's stored coordinates
        // and address.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().contains("loc:6.2502,-75.5689 (Carrera 52 # 49-30)"));
        fab(detail, R.id.fabVerMapa);
        // The map entry of the action menu sends the same coordinates but labels them "--" instead
        // of the address.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().contains("loc:6.2502,-75.5689 (--)"));
        Host.tap(detail.findViewById(R.id.resumen));
        assertEquals("2", shownScreen(detail, SummaryFragment.class).getArguments().getString(Keys.customerPersonIdKey));
        // Going back pops the shown screen, so the next tap opens its own screen in the same
        // container.
        detail.onBackPressed();
        Host.tap(detail.findViewById(R.id.notas));
        assertEquals("2", shownScreen(detail, NotaClienteFragment.class).getArguments().getString(Keys.customerPersonIdKey));
        detail.onBackPressed();
        Host.tap(detail.findViewById(R.id.gps));
        shownScreen(detail, GeoMapFragment.class);
        detail.onBackPressed();

        // The network has to be back here, because every action from this point is checked on the
        // server.
        online();
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A GPS provider that is enabled and has a last known location gives the geolocate action
        // coordinates to send.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.2518);
        here.setLongitude(-75.5636);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        fab(detail, R.id.fabGeolocalizar);
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.send_button));
        // The wait compares the latitude exactly, as it reaches the server unchanged; the
        // longitude is then checked within 1e-9.
        Host.idleUntil(() -> backend.state.cliente(2).latitud == 6.2518);
        assertEquals(-75.5636, backend.state.cliente(2).longitud, 1e-9);

        fab(detail, R.id.fabAgendar);
        Dialog visit = ShadowDialog.getLatestDialog();
        ((EditText) visit.findViewById(R.id.textHora)).setText("18:30");
        ((EditText) visit.findViewById(R.id.editText3)).setText("Cobrar el viernes");
        // The size is taken before sending, so the new visit is found at this index whatever the
        // server already held.
        int visits = backend.state.agendas.size();
        Host.tap(visit.findViewById(R.id.send_button));
        Host.idleUntil(() -> backend.state.agendas.size() > visits);
        // Only a time was typed, so the visit is expected on today's date at 18:30.
        assertEquals(LocalDate.now().atTime(18, 30), backend.state.agendas.get(visits).fecha);
        assertEquals(2, backend.state.agendas.get(visits).clienteId);

        fab(detail, R.id.fabAgregarNota);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.editText3)).setText("Volver el lunes");
        Host.tap(note.findViewById(R.id.send_button));
        Host.idleUntil(() -> last(backend.state.notas).texto.equals("Volver el lunes"));
        assertEquals(2, last(backend.state.notas).clienteId);

        fab(detail, R.id.fabAgregarUsuario);
        // The user created for client 2 is looked up under the login "2", and it must point back
        // to client 2.
        Host.idleUntil(() -> backend.state.usuario("2") != null);
        assertEquals(Integer.valueOf(2), backend.state.usuario("2").clienteId);
        // The credentials dialog is ready once it shows "Clave", and its user field then holds the
        // same login "2".
        Host.idleUntil(() -> Host.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Clave"));
        assertEquals("2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textUsuario)).getText().toString());
    }

    @Test
    public void paymentsStoredOfflineStayOnThePhoneUnderTheUserAndNothingIsSent() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        // The payment count is taken before the temporary payment, so any upload would show up as
        // a change in it.
        int pagos = backend.state.pagos.size();
        Activity online = ClientListTest.openDetail(home, 0); // Ana María, loan 1
        Host.tap(Host.find(online.findViewById(android.R.id.content), v -> v.getId() == R.id.renovar));
        View form = shownScreen((FragmentActivity) online, RegistrarAbonoFragment.class).getView();
        ((EditText) form.findViewById(R.id.textValorAbono)).setText("30000");
        // This button keeps the payment on the phone instead of sending it, and it opens the
        // dialog handled next.
        Host.tap(form.findViewById(R.id.textViewSendTemporal));
        Dialog kept = ShadowDialog.getLatestDialog();
        Host.tap(kept.findViewById(R.id.textViewSend));
        assertEquals("Pago registrado", ((TextView) kept.findViewById(R.id.textViewResultado)).getText().toString());
        // The condition never holds, so this only idles for the given bound, giving any request
        // that might have started time to reach the server before the count is compared.
        Host.idleUntil(() -> false, 500);
        assertEquals(pagos, backend.state.pagos.size());
        Host.tap(kept.findViewById(R.id.textViewMostrarPagosTemporales));
        View pending = shownScreen((FragmentActivity) online, PagosOfflineFragment.class).getView();
        assertTrue(Host.visibleText(pending).contains("30,000"));

        // This also downloads the loans and then goes offline, so Jorge's payment can only be
        // stored locally.
        ClienteOfflineActivity detail = openOffline(home, "jorge");
        payOffline(detail, "50000");

        // Stored rows come back in the order they were kept: Ana María's payment on loan 1 first,
        // then Jorge's on loan 2.
        List<PagoOffline> stored = new PagoOfflineDao(home).findByUsuario("cobrador");
        assertEquals(2, stored.size());
        assertEquals(1, (int) stored.get(0).getCreditoId());
        assertEquals(30000, stored.get(0).getTotalPagar(), 0);
        assertEquals(2, (int) stored.get(1).getCreditoId());
        assertEquals(2, (int) stored.get(1).getClienteId());
        assertEquals(50000, stored.get(1).getTotalPagar(), 0);
        // Rows are kept per user, so another login finds none of them.
        assertTrue(new PagoOfflineDao(home).findByUsuario("cobradora").isEmpty());
    }

    @Test
    public void aClientTheHomeListFindsWithoutNetworkOpensAtHisOwnPosition() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        // The local client table must already know Jorge before the network goes, or the offline
        // search below would find nothing.
        Host.idleUntil(() -> !new ClienteRepository(home).buscarClientes("jorge").isEmpty());
        offline();
        // The home list is searched through the toolbar's search view; passing true to setQuery
        // also submits it.
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("jorge", true);
        Host.idleUntil(() -> ClientListTest.list(home).contains("Jorge") && !ClientListTest.list(home).contains("Ana"));
        RecyclerView rows = home.findViewById(R.id.recycler_view);
        rows.getChildAt(0).findViewById(R.id.linear_layout_lista_principal).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Both extras, read under their names as they stand, must carry Jorge's coordinates taken
        // from the phone's own data, because there is no server to ask.
        assertEquals(6.2502, started.getDoubleExtra("clnteLttud", 0), 0);
        assertEquals(-75.5689, started.getDoubleExtra("clnteLngtud", 0), 0);
    }

    @Test
    public void voiceSearchFromAnOfflineClientListsWhomEachSearchNames() {
        ClienteOfflineActivity detail = openOffline(Host.home("cobrador", "cobro2024"), "jorge");
        // Voice search results come from the server, so the network is brought back before
        // speaking.
        online();
        speak(detail, "ospina");
        Host.idleUntil(() -> ClientListTest.list(detail).contains("Marta"));
        speak(detail, "cardona");
        // Each spoken search replaces the list, so after "cardona" Marta, found by the first
        // search, must be gone.
        Host.idleUntil(() -> ClientListTest.list(detail).contains("Jorge"));
        assertTrue(ClientListTest.list(detail), ClientListTest.list(detail).contains("Jorge Luis Cardona Ríos"));
        assertFalse(ClientListTest.list(detail), ClientListTest.list(detail).contains("Marta"));
    }

    /** The microphone button, and the recogniser answering with the words. */
    private static void speak(Activity screen, String words) {
        // The microphone starts the recogniser for a result; the result is then delivered as
        // RESULT_OK with the words as its only entry under EXTRA_RESULTS.
        screen.findViewById(R.id.microfono).performClick();
        Intent speech = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(words))));
    }

    @Test
    public void anEmptyUnreadableOrTooLargeOfflinePaymentIsRefusedAndNothingIsKept() {
        ClienteOfflineActivity detail = openOffline(Host.home("cobrador", "cobro2024"), "jorge");
        // An empty amount and an unreadable "." are both flagged on the field with "!"; the dialog
        // is reused to read that error.
        Dialog dialog = payOffline(detail, "");
        assertEquals("!", ((EditText) dialog.findViewById(R.id.textValorAbono)).getError().toString());
        dialog = payOffline(detail, ".");
        assertEquals("!", ((EditText) dialog.findViewById(R.id.textValorAbono)).getError().toString());
        // 270,001 is one more than the 270,000 balance shown for Jorge's loan, so it is refused
        // with a toast instead of a field error.
        payOffline(detail, "270001");
        assertEquals("El valor supera el saldo", ShadowToast.getTextOfLatestToast());
        assertTrue(new PagoOfflineDao(detail).findByUsuario("cobrador").isEmpty());
    }

    @Test
    public void pendingPaymentsStayWithoutNetworkAndAreUploadedOnceWhenItIsBack() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        ClienteOfflineActivity detail = openOffline(home, "jorge");
        payOffline(detail, "50000");
        payOffline(detail, "20000");
        // Closing the detail leaves HomeActivity in front again, so its drawer can be used.
        detail.finish();
        PagoOfflineDao table = new PagoOfflineDao(home);
        List<String> referencias = new ArrayList<>();
        // The references are taken before the upload, so they can be matched with those the server
        // records.
        for (PagoOffline p : table.findByUsuario("cobrador")) referencias.add(p.getReferencia());

        View screen = Host.tapDrawer(home, R.id.subir_pagos).getView();
        String shown = Host.visibleText(screen);
        assertTrue(shown, shown.contains("50,000") && shown.contains("20,000") && shown.contains("Jorge Luis"));
        // Tapped while offline, the upload leaves both rows in the table and both in the list.
        Host.tap(screen.findViewById(R.id.btnDescargar));
        Host.idleUntil(() -> false, 500);
        assertEquals(2, table.findByUsuario("cobrador").size());
        assertEquals(2, rows(screen).getAdapter().getItemCount());

        online();
        int pagos = backend.state.pagos.size();
        screen.findViewById(R.id.btnDescargar).performClick();
        // Both taps happen before any answer arrives, yet the checks below expect each payment to
        // be applied only once.
        screen.findViewById(R.id.btnDescargar).performClick(); // a second tap before the answers arrive
        Host.idleUntil(() -> table.findByUsuario("cobrador").isEmpty() && rows(screen).getAdapter().getItemCount() == 0);
        // Idling a while longer gives any duplicate upload the time to reach the server before the
        // count is checked.
        Host.idleUntil(() -> false, 500);
        assertEquals(pagos + 2, backend.state.pagos.size());
        List<String> applied = new ArrayList<>();
        for (State.Pago p : backend.state.pagos.subList(pagos, pagos + 2)) applied.add(p.referencia);
        Collections.sort(applied);
        Collections.sort(referencias);
        // Sorting both lists makes the match independent of the order in which the uploads were
        // applied.
        assertEquals(referencias, applied);
        // The loan's balance falls from 270,000 by the two payments: 270,000 − 50,000 − 20,000 =
        // 200,000.
        assertEquals(200000, backend.state.figuras(backend.state.solicitud(2)).saldo, 0);
        assertEquals("No hay pagos pendientes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = Printer.Socket.class)
    public void onePendingPaymentIsUploadedAndItsReceiptSharedAndPrintedAnotherIsDiscarded() throws Exception {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        ClienteOfflineActivity detail = openOffline(home, "jorge");
        payOffline(detail, "50000");
        payOffline(detail, "20000");
        detail.finish();
        online();
        View screen = Host.tapDrawer(home, R.id.subir_pagos).getView();
        int pagos = backend.state.pagos.size();

        // The button on a single row uploads only that payment, and a receipt dialog opens once
        // the server has answered.
        Host.tap(row(screen, "50,000").findViewById(R.id.btnMaps));
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && Host.visibleText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Recibo de pago"));
        assertEquals(pagos + 1, backend.state.pagos.size());
        assertEquals(50000, last(backend.state.pagos).valor, 0);
        // Only the uploaded payment has left the table; the 20,000 one is still stored.
        assertEquals(1, new PagoOfflineDao(home).findByUsuario("cobrador").size());
        Dialog receipt = ShadowDialog.getLatestDialog();
        Host.tap(receipt.findViewById(R.id.send_button));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The share action starts a chooser, and the intent actually shared travels inside it as
        // EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Valor pagado: $50,000"));
        Host.tap(receipt.findViewById(R.id.cancel_button));
        // With no printer paired, the print button only reports this toast.
        assertEquals("No hay impresora configurada", ShadowToast.getTextOfLatestToast());
        Printer.pair();
        // After pairing, the same button prints, and the printed receipt carries the id the server
        // gave the payment.
        Host.tap(receipt.findViewById(R.id.cancel_button));
        String printed = Printer.printed();
        assertTrue(printed, printed.contains("Recibo de pago No. " + last(backend.state.pagos).id));

        Host.tap(row(screen, "20,000").findViewById(R.id.eliminar));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("¿Desea eliminar?", ((TextView) confirm.findViewById(R.id.editText3)).getText().toString());
        Host.tap(confirm.findViewById(R.id.send_button));
        // Deleting asks for confirmation and removes the row from the table and the list, without
        // sending anything: the server's count stays at one more than before.
        assertTrue(new PagoOfflineDao(home).findByUsuario("cobrador").isEmpty());
        assertEquals(0, rows(screen).getAdapter().getItemCount());
        assertEquals(pagos + 1, backend.state.pagos.size());
    }

    @Test
    public void cachedLoansAreDownloadedSearchedPaidAndRemovedFromTheirOwnScreen() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Fragment screen = Host.tapDrawer(home, R.id.clientes_offline);
        // This screen keeps its downloaded loans in LoanCache instead of the session's cached
        // answer.
        assertTrue(screen instanceof ClientesOfflineFragment);
        LoanCache cache = new LoanCache(home);
        // An empty search text returns every loan cached for the user, so a non-empty result means
        // the download is done.
        Host.idleUntil(() -> !cache.searchLoans("cobrador", "").isEmpty());
        assertEquals(owed("cobrador"), loanIds(cache.searchLoans("cobrador", "")));

        offline();
        search(screen, "jorge");
        assertEquals(1, rows(screen.getView()).getAdapter().getItemCount());
        View row = row(screen.getView(), "Jorge Luis");
        assertTrue(Host.visibleText(row).contains("270,000"));
        Host.tap(row.findViewById(R.id.btnMaps));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with no amount flags the field and stores nothing.
        Host.tap(dialog.findViewById(R.id.textViewSend));
        assertEquals("!", ((EditText) dialog.findViewById(R.id.textValorAbono)).getError().toString());
        assertTrue(new PagoOfflineDao(home).findByUsuario("cobrador").isEmpty());
        ((EditText) dialog.findViewById(R.id.textValorAbono)).setText("40000");
        Host.tap(dialog.findViewById(R.id.textViewSend));
        List<PagoOffline> stored = new PagoOfflineDao(home).findByUsuario("cobrador");
        assertEquals(1, stored.size());
        assertEquals(2, (int) stored.get(0).getCreditoId());
        assertEquals(2, (int) stored.get(0).getClienteId());
        // The dialog is dismissed so that taps reach the list again.
        dialog.dismiss();

        Host.tap(row(screen.getView(), "Jorge Luis").findViewById(R.id.eliminar));
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.send_button));
        // Deleting the row removes only Jorge's loan 2 from the cache, leaving loans 1 and 4.
        assertEquals(Set.of(1, 4), loanIds(cache.searchLoans("cobrador", "")));
        assertEquals(0, rows(screen.getView()).getAdapter().getItemCount());
    }

    // ---- helpers: the phone's network, what a user sees and taps, the phone's tables ----

    /** The phone loses its network: the app's connection check sees none and the server can't be reached. */
    private void offline() {
        // The connectivity service is made to report a disconnected Wi-Fi network, and the server
        // is stopped as well, so any request fails even if the app does not check the network
        // first.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        backend.stop();
    }

    /** The network is back, and the server with it (nothing reached it meanwhile). */
    private void online() {
        // The new server is started before the network is reported as back, and it is stored in
        // backend, so later assertions read its state instead of the stopped server's.
        backend = Backend.start(Backend.DEFAULT_PORT);
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** "Clientes sin internet" once the loans are downloaded; then, offline, the client the search finds. */
    private ClienteOfflineActivity openOffline(HomeActivity home, String text) {
        // The loans are downloaded before going offline, because only what that download cached
        // can be found later.
        Fragment screen = Host.tapDrawer(home, R.id.clientes);
        SessionManager session = new SessionManager(home);
        Host.idleUntil(() -> !session.getCachedRatings().isEmpty());
        offline();
        search(screen, text);
        // findViewById returns the first card in the result list, so the search text has to single
        // out the client.
        Host.tap(list(screen).findViewById(R.id.linear_layout_card_view));
        Intent started = shadowOf(home).getNextStartedActivity();
        // The activity the tap started is built by hand from its intent, because a started
        // activity is only recorded and never launched on its own.
        ClienteOfflineActivity detail = Robolectric.buildActivity(ClienteOfflineActivity.class, started).setup().get();
        // A pay button in the detail means its cached loans have been drawn.
        Host.idleUntil(() -> Host.find(detail.findViewById(android.R.id.content), v -> v.getId() == R.id.renovar) != null);
        return detail;
    }

    /** The pay button of the offline client's first loan, the amount typed in its dialog and "Registrar"; returns the dialog. */
    private static Dialog payOffline(ClienteOfflineActivity detail, String amount) {
        // Host.find returns the first pay button in the layout, which belongs to the first loan.
        Host.tap(Host.find(detail.findViewById(android.R.id.content), v -> v.getId() == R.id.renovar));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textValorAbono)).setText(amount);
        // The dialog is returned even when the amount is refused, so callers can read the field's
        // error.
        Host.tap(dialog.findViewById(R.id.textViewSend));
        return dialog;
    }

    private static void search(Fragment screen, String text) {
        ((EditText) screen.getView().findViewById(R.id.texto)).setText(text);
        Host.tap(screen.getView().findViewById(R.id.btnBuscar));
    }

    /** The loans still owed by the clients of the user's routes, as the replacement holds them. */
    private Set<Integer> owed(String user) {
        Set<Integer> ids = new TreeSet<>();
        // For each client of the user's routes, every loan the server still counts as current is
        // collected.
        for (State.Cliente c : backend.state.clientesDe(backend.state.usuario(user)))
            for (State.Solicitud sol : backend.state.vigentesDe(c.id)) ids.add(sol.id);
        return ids;
    }

    /** The loans the download cached on the phone (the answer kept in the preferences). */
    private static Set<Integer> cachedLoans(SessionManager session) throws Exception {
        // The cached answer holds a "solicitudes" array, and each entry's "id" is a loan id.
        JSONArray solicitudes = new JSONObject(session.getCachedRatings()).getJSONArray("solicitudes");
        Set<Integer> ids = new TreeSet<>();
        for (int i = 0; i < solicitudes.length(); i++) ids.add(solicitudes.getJSONObject(i).getInt("id"));
        return ids;
    }

    private static Set<Integer> loanIds(List<LoanRecord> records) {
        Set<Integer> ids = new TreeSet<>();
        for (LoanRecord r : records) ids.add(r.getId());
        return ids;
    }

    private static View list(Fragment screen) {
        return screen.getView().findViewById(R.id.recycler_view);
    }

    private static RecyclerView rows(View screen) {
        // This list id differs from the recycler_view that list() reads, so each helper suits
        // different screens.
        return screen.findViewById(R.id.ratingRecylerView);
    }

    /** The row of the screen's list that shows the text. */
    private static View row(View screen, String text) {
        RecyclerView rows = rows(screen);
        // Only the rows currently attached as children are searched, so the wanted row has to be
        // on screen; otherwise the error shows what the list does show.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (Host.visibleText(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        throw new AssertionError("no row shows " + text + ": " + Host.visibleText(rows));
    }

    /** Opens the client's action menu and taps the entry. */
    private static void fab(Activity detail, int entry) {
        // The floating button opens the action menu, and its entries can be tapped only after
        // that.
        Host.tap(detail.findViewById(R.id.fab));
        Host.tap(detail.findViewById(entry));
    }

    /** The screen of the class the activity shows now. */
    private static <T extends Fragment> T shownScreen(FragmentActivity activity, Class<T> screen) {
        // Fragment changes commit asynchronously, so the test idles until the container holds a
        // fragment of that class before casting it.
        Host.idleUntil(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer)));
        return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer));
    }

    private static <T> T last(List<T> items) {
        // An empty list makes get throw, failing the test.
        return items.get(items.size() - 1);
    }

}
