/*
 * Exercises the home client list against the running backend. It covers the collector's route from
 * the login cache and after a pull to refresh, filtering from the toolbar, by voice and on the
 * search screen, the administrator's route dialog, sort and owing-only checkbox, favourites, and
 * hiding clients on the phone. The static helpers openDetail, list and refresh are also called
 * from the other test classes. list reads the rendered text of R.id.recycler_view, so checks
 * compare what a user sees, and the backend is changed here only inside blocks synchronized on
 * backend.state.
 */
package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvavio.movil.clientes.lista.BaseActivity;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;

import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientListTest extends AgainstBackend {

    @Test
    public void homeListsTheCollectorsRouteFromTheLoginCacheThenFreshOnRefresh() throws Exception {
        HomeActivity home = Host.home("cobrador", "cobro2024");

        String shown = list(home);
        // The trailing newline requires the full name to end a text line, not just to occur inside
        // a longer one.
        assertTrue(shown, shown.contains("Jorge Luis Cardona Ríos\n"));
        assertTrue(shown, shown.contains("270,000")); // his balance
        // Clients of route 2 must not appear, so the list is limited to this collector's own
        // route.
        assertFalse(shown, shown.contains("Luz Dary")); // route 2 is not his
        // A background sync stores the loans in the session cache after login; the test waits for
        // its solicitudes key before reading the cache.
        Host.idleUntil(() -> new SessionManager(home).getCachedRatings().contains("solicitudes"));
        String loans = new SessionManager(home).getCachedRatings(); // the day's solicitudes_background sync
        // The comma after each id keeps id 2 from matching ids such as 20 or 21; loan 5 must be
        // absent from this collector's cache.
        assertTrue(loans, loans.contains("\"id\":2,") && !loans.contains("\"id\":5,"));

        // A 90,000 payment on loan 2 is written straight into backend state, with an id from
        // nextId, so only a fresh fetch can show it. The balance shown before, 270,000, less
        // 90,000 gives the 180,000 the refreshed list must show.
        synchronized (backend.state) {
            State.Pago p = new State.Pago();
            p.id = backend.state.nextId(backend.state.pagos);
            p.solicitudId = 2;
            p.usuarioId = 2;
            p.fecha = LocalDateTime.now();
            p.valor = 90000;
            backend.state.pagos.add(p);
        }
        // refresh calls the pull-to-refresh listener directly, which reloads from the backend
        // rather than from the login cache.
        refresh(home);
        Host.idleUntil(() -> list(home).contains("180,000"));
        assertTrue(list(home), list(home).contains("180,000"));
    }

    @Test
    public void toolbarAndVoiceSearchListOnlyMatchingClients() {
        HomeActivity home = Host.home("cobrador", "cobro2024");

        // The search widget is the action view of the toolbar's search item; passing true submits
        // the query as if the user pressed search.
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The query is lower case while the name is capitalised, so a match here shows the filter
        // ignores case.
        search.setQuery("cardona", true);
        Host.idleUntil(() -> list(home).contains("Cardona") && !list(home).contains("Ana María"));
        assertTrue(list(home), list(home).contains("Jorge Luis Cardona Ríos"));
        assertFalse(list(home), list(home).contains("Ana María"));

        // The microphone starts speech recognition for a result. receiveResult answers with one
        // recognised word as the first of EXTRA_RESULTS, and that word must filter the list like
        // typed text.
        home.findViewById(R.id.microfono).performClick();
        Intent speech = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("ospina")));
        shadowOf(home).receiveResult(speech, Activity.RESULT_OK, spoken);
        Host.idleUntil(() -> list(home).contains("Marta") && !list(home).contains("Jorge"));
        assertTrue(list(home), list(home).contains("Marta Lucía Ospina Gil"));
        assertFalse(list(home), list(home).contains("Jorge"));

        // A query with no match leaves the list showing no text at all, not a stale list.
        search.setQuery("nadie se llama asi", true);
        Host.idleUntil(() -> list(home).isEmpty());
        assertEquals("", list(home));
    }

    @Test
    public void toolbarSearchFromAnotherHomeScreenListsOnlyTheMatchingClient() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        // The drawer switches to the hidden-clients screen first, so the toolbar search must still
        // fill the client list from another home screen.
        Host.tapDrawer(home, R.id.clientes_ocultos);

        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("ospina", true);
        Host.idleUntil(() -> list(home).contains("Ospina"));
        assertTrue(list(home), list(home).contains("Marta Lucía Ospina Gil"));
        assertFalse(list(home), list(home).contains("Jorge") || list(home).contains("Ana María"));
    }

    @Test
    public void homeSearchBoxOpensTheSearchScreenWithMatchesOrItsEmptyMessage() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        // The search screen reads the query from ad_title and its caller from requestFrom; the
        // same intent is reused below with another query.
        Intent box = new Intent(home, BaseActivity.class).putExtra("ad_title", "Restrepo").putExtra("requestFrom", "Home");

        Activity search = Robolectric.buildActivity(BaseActivity.class, box).setup().get();
        Host.idleUntil(() -> Host.visibleText(search.findViewById(R.id.recycler_view)).contains("Ana María"));
        assertTrue(Host.visibleText(search.findViewById(R.id.recycler_view)).contains("Ana María Restrepo Vélez"));
        // textView6 holds the empty-result message and must stay hidden while there are matches.
        assertFalse(search.findViewById(R.id.textView6).isShown());

        // putExtra overwrites ad_title on the existing intent, so the second screen gets the new
        // query with the same requestFrom.
        Activity none = Robolectric.buildActivity(BaseActivity.class, box.putExtra("ad_title", "Zapata")).setup().get();
        Host.idleUntil(() -> none.findViewById(R.id.textView6).isShown());
        assertEquals("No se encontraron clientes", Host.visibleText(none.findViewById(R.id.rel1)).trim());
    }

    @Test
    public void administratorSeesEveryRouteFiltersARouteSortsAndHidesClientsWithoutBalance() {
        HomeActivity home = Host.home("admin", "admin123");
        // An administrator starts on the first route, so clients of route 2 are not listed yet.
        assertFalse(list(home), list(home).contains("Luz Dary")); // the first route is chosen at start

        home.findViewById(R.id.btnMostrarRuta).performClick();
        Dialog routes = ShadowDialog.getLatestDialog();
        // The route button opens a dialog whose eliminar button shows the clients of every route.
        routes.findViewById(R.id.eliminar).performClick(); // "Mostrar todos"
        shadowOf(getMainLooper()).idle();
        assertTrue(list(home), list(home).contains("Luz Dary") && list(home).contains("Ana María"));

        // The test keeps using the first dialog object, so the route button must show that same
        // dialog again. Spinner index 1 is Ruta Norte, and send applies it, leaving only that
        // route's clients.
        home.findViewById(R.id.btnMostrarRuta).performClick();
        ((Spinner) routes.findViewById(R.id.spinnerRuta)).setSelection(1); // Ruta Norte
        shadowOf(getMainLooper()).idle();
        routes.findViewById(R.id.send_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(list(home), list(home).contains("Luz Dary") && !list(home).contains("Ana María"));

        Spinner sort = home.findViewById(R.id.spinner);
        // A down event reaches the sort spinner before the selection, as a finger would touch it
        // before choosing an entry.
        sort.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        sort.setSelection(1); // "Cuotas vencidas", descending
        // Sorting by overdue installments, descending, must put the client with more overdue above
        // the other; the choice is kept in the session under ordenador as the text v.vencidas
        // desc.
        Host.idleUntil(() -> list(home).indexOf("Andrés Felipe") >= 0 && list(home).indexOf("Andrés Felipe") < list(home).indexOf("Luz Dary"));
        assertTrue(list(home), list(home).indexOf("Andrés Felipe") < list(home).indexOf("Luz Dary"));
        assertEquals("v.vencidas desc", new SessionManager(home).getString("ordenador"));

        home.findViewById(R.id.btnMostrarRuta).performClick();
        // The dialog again shows every route; the checkbox then keeps only clients who still owe,
        // so a paid-off client leaves the list and an owing one stays.
        routes.findViewById(R.id.eliminar).performClick();
        ((CheckBox) home.findViewById(R.id.checkbox_todos)).performClick(); // only clients who owe
        Host.idleUntil(() -> list(home).contains("Jorge") && !list(home).contains("Marta"));
        assertFalse(list(home), list(home).contains("Marta Lucía")); // paid off
        assertTrue(list(home), list(home).contains("Jorge Luis"));
    }

    @Test
    public void favouriteToggledOnTheDetailIsKeptForTheUserAndMarkedByTheFavouritesAction() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Activity detail = openDetail(home, 0); // Ana María

        // The toast count taken before the tap tells a new toast from older ones, since the latest
        // text alone could be stale.
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.addfav).performClick();
        Host.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Ana María Restrepo Vélez es favorito", ShadowToast.getTextOfLatestToast());
        // Exactly one favourite must exist on the backend, linking user 2, the collector, with
        // client 1.
        synchronized (backend.state) {
            assertEquals(1, backend.state.favoritos.size());
            assertEquals(2, backend.state.favoritos.get(0).usuarioId);
            assertEquals(1, backend.state.favoritos.get(0).clienteId);
        }

        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        // The action_share menu item is used as the favourites action; it marks favourite rows
        // with the word Favorito.
        Host.idleUntil(() -> list(home).contains("Favorito"));
        RecyclerView rows = home.findViewById(R.id.recycler_view);
        // Only row 0, the client just marked, carries the mark; row 1 must not.
        assertTrue(Host.visibleText(rows.getChildAt(0)).contains("Favorito"));
        assertFalse(Host.visibleText(rows.getChildAt(1)).contains("Favorito"));
    }

    @Test
    public void clientHiddenOnThePhoneLeavesTheListUntilShownAgainFromHiddenClients() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        // The settings checkbox is ticked before returning home; the test then uses the hide
        // control on the first row.
        Host.tapDrawer(home, R.id.configuracion);
        ((CheckBox) home.findViewById(R.id.checkOcultarClientes)).performClick();
        Host.tapDrawer(home, R.id.home);
        Host.idleUntil(() -> list(home).contains("Ana María"));

        RecyclerView rows = home.findViewById(R.id.recycler_view);
        // Hiding row 0 takes that client off the list on the phone; backend state is not read
        // here.
        rows.getChildAt(0).findViewById(R.id.textOcultarCliente).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Cliente ocultado", ShadowToast.getTextOfLatestToast());
        assertFalse(list(home), list(home).contains("Ana María"));

        Host.tapDrawer(home, R.id.clientes_ocultos);
        View hidden = home.findViewById(R.id.recyclerOmitidos);
        assertTrue(Host.visibleText(hidden), Host.visibleText(hidden).contains("Ana María Restrepo Vélez"));
        ((RecyclerView) hidden).getChildAt(0).findViewById(R.id.btnMostrarCliente).performClick();
        // Showing the only hidden client again empties the hidden list, so the textSinOmitidos
        // message becomes visible.
        assertEquals("El cliente se muestra de nuevo", ShadowToast.getTextOfLatestToast());
        assertTrue(home.findViewById(R.id.textSinOmitidos).isShown());

        Host.tapDrawer(home, R.id.home);
        // Back on the home screen the client is listed again.
        Host.idleUntil(() -> list(home).contains("Ana María"));
        assertTrue(list(home), list(home).contains("Ana María Restrepo Vélez"));
    }

    /** Taps the client's row on the list and opens the detail screen it starts. */
    static Activity openDetail(HomeActivity home, int row) {
        // row is a child index of the recycler view, so it must be a row already laid out.
        RecyclerView rows = home.findViewById(R.id.recycler_view);
        rows.getChildAt(row).findViewById(R.id.linear_layout_lista_principal).performClick();
        // The tap only queues the detail intent; the activity is built from it, setup running
        // create, start and resume. The wait for Saldo total makes sure the loan figures have
        // loaded before callers read the screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(Ad_detail_activity.class, intent).setup().get();
        Host.idleUntil(() -> Host.visibleText(detail.getWindow().getDecorView()).contains("Saldo total"));
        return detail;
    }

    /** What the client list on the screen shows. */
    static String list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Returns empty text when the activity has no such list, such as while another screen
        // fills it.
        return list == null ? "" : Host.visibleText(list);
    }

    /** The list's pull to refresh. */
    static void refresh(Activity activity) throws Exception {
        // The refresh listener is a private field of SwipeRefreshLayout read by reflection, so the
        // refresh runs without a gesture and without the spinner's refreshing state. If the
        // library renamed mListener, this would throw NoSuchFieldException.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout_1);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
