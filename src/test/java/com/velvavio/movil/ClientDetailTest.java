/*
 * Drives the client detail screen against the running backend, always starting from a collector
 * login through Host.home. The first test checks the figures the detail shows, paging of its
 * loans, and a licence dialog that shows only on the fourth detail opened. The second starts the
 * contact actions and reads their intents and the map fragment. The third drags a row on the
 * routing screen and checks the stored positions and the home list order. drag feeds raw touch
 * events to the list; field reads a private field by reflection.
 */
package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.velvavio.movil.vista.enrrutar.EnrrutarActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientDetailTest extends AgainstBackend {

    @Test
    public void detailShowsTheComputedBalancesLoansAndNotesPagesItsLoansAndTheFourthViewWarnsOfTheLicence() {
        HomeActivity home = Host.home("cobrador", "cobro2024");

        // The expected figures for row 1: three overdue, 270,000 left and one of four paid, plus a
        // seeded payment promise note.
        Activity detail = ClientListTest.openDetail(home, 1); // Jorge Luis: one of four installments paid
        String shown = Host.visibleText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("VENCIDAS: 3"));
        assertTrue(shown, shown.contains("Saldo total 270,000"));
        assertTrue(shown, shown.contains("Pagadas 1 / 4"));
        assertTrue(shown, shown.contains("Promesa de pago"));

        Activity ana = ClientListTest.openDetail(home, 0); // a current loan renewing a paid-off one
        // Row 0 holds two loans, a current one and the paid-off one it renews, so the adapter
        // starts with two items.
        RecyclerView loans = ana.findViewById(R.id.ratingRecylerView);
        assertEquals(2, loans.getAdapter().getItemCount());
        ((Spinner) ana.findViewById(R.id.spinnerPaginador)).setSelection(0); // "1 Registros"
        // Position 0 of the pager spinner means one record per page; idling runs the queued
        // selection work before the count is read again.
        shadowOf(getMainLooper()).idle();
        // The recycler view is looked up again and its current adapter asked, as paging may set a
        // new adapter.
        assertEquals(1, ((RecyclerView) ana.findViewById(R.id.ratingRecylerView)).getAdapter().getItemCount());
        // The one row left is the current loan, with 9 of 20 installments paid.
        assertTrue(Host.visibleText(loans), Host.visibleText(loans).contains("Pagadas 9 / 20"));

        ClientListTest.openDetail(home, 2);
        // After the third detail no showing dialog may carry the editText3 message view, so the
        // warning must not come before the fourth opening.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && d.findViewById(R.id.editText3) != null);
        ClientListTest.openDetail(home, 3);
        Dialog licence = null;
        // Keeps the last showing dialog with that view; if none shows, licence stays null and the
        // next line fails with a NullPointerException instead of an assertion message.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.editText3) != null) licence = d;
        }
        assertEquals("Licencia vencida", ((TextView) licence.findViewById(R.id.editText3)).getText().toString());
    }

    @Test
    public void detailCallsWritesOnWhatsappOpensMapsAndShowsTheInAppMap() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        // Both messaging packages are installed so each of the two buttons finds its target app.
        Host.installLinkApp("com.whatsapp");
        Host.installLinkApp("com.whatsapp.w4b");
        // CALL_PHONE is granted before the tap, so the call can start without a runtime permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity detail = ClientListTest.openDetail(home, 0); // Ana María, 3012223344

        detail.findViewById(R.id.fabLLamar).performClick();
        // The call button first shows a confirmation dialog, recognised by its verifiedOrNotText
        // view; its send button places the call.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.verifiedOrNotText) != null) d.findViewById(R.id.send_button).performClick();
        }
        // The call intent may come after queued work, so the test idles until one is queued.
        // getNextStartedActivity also removes it, so each later check sees only the intents
        // started after it.
        Host.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:3012223344", call.getDataString());

        detail.findViewById(R.id.fabWhatsapp).performClick();
        Intent whatsapp = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The number goes into the phone parameter and text is empty, so the chat opens with no
        // prefilled message.
        assertEquals("https://api.whatsapp.com/send?phone=3012223344&text=", whatsapp.getDataString());
        detail.findViewById(R.id.fabWhatsappBusiness).performClick();
        assertEquals("com.whatsapp.w4b", shadowOf(detail).getNextStartedActivity().getPackage());

        detail.findViewById(R.id.fabVerMapa).performClick();
        // Only the prefix is checked: loc: followed by this client's stored coordinates,
        // 6.2476,-75.5658.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?q=loc:6.2476,-75.5658"));

        detail.findViewById(R.id.gps).performClick();
        // The gps button adds a fragment under the tag MapaFragment; idling commits the
        // transaction before the lookup.
        shadowOf(getMainLooper()).idle();
        Object map = ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("MapaFragment");
        // The fragment keeps its GoogleMap in a private field; a minimum zoom of 12 and a camera
        // target show the map was set up.
        GoogleMap google = field(map, "googleMap");
        assertEquals(12.0f, google.getMinZoomLevel(), 0);
        assertNotNull(google.getCameraTarget());
    }

    @Test
    public void routeOrderSavedFromEnrutarIsTheOrderOfTheHomeListByPosition() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.enrrutar);
        // The drawer entry only queues the routing intent; Robolectric does not start it, so the
        // test builds the activity from that intent.
        Activity route = Robolectric.buildActivity(EnrrutarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = route.findViewById(R.id.lv);
        // Rows come from the backend, so the drag waits until all four clients are in the adapter
        // and laid out for getChildAt.
        Host.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);

        // Dragging row 3 to the top: order 1,2,3,4 becomes 4,1,2,3, so client 4 gets position 1,
        // client 1 position 2 and client 3 position 4.
        drag(rows, 3, 0); // Pedro Pablo first
        route.findViewById(R.id.fab).performClick();
        // The save is confirmed by a toast starting with Ruta; waiting for it lets the request
        // reach the backend before its state is read.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Ruta"));
        // The reads hold backend.state's monitor, so they do not interleave with code that writes
        // under the same lock.
        synchronized (backend.state) {
            assertEquals(1, backend.state.cliente(4).posicion);
            assertEquals(2, backend.state.cliente(1).posicion);
            assertEquals(4, backend.state.cliente(3).posicion);
        }

        // A fresh login fetches the list again, so the new order has to come from the backend and
        // not from the old activity.
        HomeActivity again = Host.home("cobrador", "cobro2024");
        String list = ClientListTest.list(again);
        assertTrue(list, list.indexOf("Pedro Pablo") < list.indexOf("Ana María"));
    }

    /** Drags the row by its handle onto another row's place, as the finger does. */
    private static void drag(ListView list, int from, int to) {
        // The touch starts one pixel inside the move handle in list coordinates, found by
        // subtracting window positions: handle at (300, 420) and list at (0, 120) give x = 301, y
        // = 301.
        View handle = list.getChildAt(from).findViewById(R.id.iv_move);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + 1, y = at[1] - origin[1] + 1;
        // One pixel below the top edge of the destination row, so the move ends inside that row.
        float target = list.getChildAt(to).getTop() + 1;
        // DOWN, MOVE and UP at 0, 10 and 20 ms form one gesture; the final idle lets the list
        // apply the drop.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, target, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, target, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Reads a field declared on the object's own class only, not on its superclasses; a reflection
     * failure becomes an AssertionError carrying the cause, and a wrong T fails with
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
