/*
 * Robolectric tests that log in as the administrator or a collector, open each report from the
 * home screen's drawer and, after the looper has delivered the backend's answers, compare what is
 * on screen with the inherited backend's state. Each test first gets a HomeActivity from
 * Host.home, then resolves the report fragment's view with Host.screen before reading or tapping
 * anything in it. The private helpers at the end read table cells, find list rows, set the start
 * date of a report's range, capture the next started activity and pick a stored document by name
 * prefix.
 */
package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.velvavio.movil.caja.CajaFragment;
import com.velvavio.movil.caja.GraficoFragment;
import com.velvavio.movil.expense.ExpenseDetailFragment;
import com.velvavio.movil.recaudo.AdCallback;
import com.velvavio.movil.recaudo.AgendaFragment;
import com.velvavio.movil.recaudo.CarteraFragment;
import com.velvavio.movil.recaudo.ClienteNuevosFragment;
import com.velvavio.movil.recaudo.GananciaFragment;
import com.velvavio.movil.recaudo.LoanDetailFragment2;
import com.velvavio.movil.recaudo.RecaudoClienteFragment;
import com.velvavio.movil.recaudo.RenewedClientsFragment;
import com.velvavio.movil.recaudo.ResumenCajaFragment;
import com.velvavio.movil.recaudo.VisitFragment;
import com.velvavio.movil.ui.base.RegisterBaseFragment;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;
import com.velvavio.movil.vista.principal.HomeActivity;

import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Reports: the cash dashboard and cash reports, profit, portfolio, weekday clients, new and renewed clients, visits and agenda. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AgainstBackend {

    /**
     * The cash dashboard lists the week's totals, the chart, the client and payment-method tables
     * and the week label, and shares a PDF.
     */
    @Test
    public void cashDashboardSumsTheWeeksCashWithItsChartTablesAndDocument() throws Exception {
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.rendimiento);
        View dash = Host.screen(home, GraficoFragment.class);
        // The start date is set seven days back before tapping search so that the totals cover the
        // week the assertions expect.
        from(dash, -7);
        Host.tap(dash.findViewById(R.id.btnBuscar));
        // Loading is asynchronous, so the test waits for the first total to appear; reading cells
        // earlier could return an empty or stale table.
        Host.idleUntil(() -> Host.visibleText(dash.findViewById(R.id.content_container)).contains("270,000"));

        // cells() flattens the table row by row and skips the header row, so these six values are
        // every data cell in display order.
        assertEquals(List.of("270,000", "225,000", "45,000", "35,000", "390,000", "550,000"), cells(dash.findViewById(R.id.content_container)));
        List<Float> bars = new ArrayList<>();
        // Only the first data set is read, and each bar's Y value is collected in entry order;
        // assertion 150 shows that this order differs from the table's.
        for (BarEntry e : ((BarDataSet) ((BarChart) dash.findViewById(R.id.chartQuorum)).getData().getDataSets().get(0)).getValues()) bars.add(e.getY());
        assertEquals(List.of(35000f, 550000f, 225000f, 45000f, 270000f), bars);
        assertEquals(List.of("Clientes nuevos", "2", "Ver", "Clientes renovados", "0", "Ver"), cells(dash.findViewById(R.id.tableClientesNuevos)));
        assertEquals(List.of("Efectivo", "180,000", "Ver", "Transferencia", "90,000", "Ver", "Consignación", "0", "Ver"), cells(dash.findViewById(R.id.tableFormaPago)));
        // The week label runs from this week's Monday to Monday plus six days, which is Sunday,
        // both formatted as yyyy/MM/dd.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        String week = monday.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " - " + monday.plusDays(6).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertTrue(cells(dash.findViewById(R.id.content_container_resumen)).contains(week));

        // Sharing must produce a PDF intent whose downloaded bytes equal the document the backend
        // stored under a name starting with "caja-".
        Host.tap(dash.findViewById(R.id.btnCompartir));
        Intent shared = Host.shared(home);
        assertEquals("application/pdf", shared.getType());
        byte[] pdf = Host.downloaded(shared);
        assertArrayEquals(document("caja-"), pdf);
    }

    /**
     * Blocking affects only the collectors. The admin stays active, and a blocked collector's
     * later login fails with a toast that names the user.
     */
    @Test
    public void theAdministratorBlocksTheCollectorsWhoseNextLoginIsRefusedAndUnblocksThem() {
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.rendimiento);
        View dash = Host.screen(home, GraficoFragment.class);
        Host.tap(dash.findViewById(R.id.btnBloquear));
        // The toast is the only sign on screen that the request finished, so the backend state is
        // checked only after it appears.
        Host.idleUntil(() -> "Proceso ejecutado exitosamente".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.state.usuario("cobrador").activo);
        assertFalse(backend.state.usuario("cobradora").activo);
        assertTrue(backend.state.usuario("admin").activo);

        // Host.launch starts a new login screen; a null result from logIn means no home screen was
        // reached.
        assertNull(Host.logIn(Host.launch(), "cobrador", "cobro2024", "velvavio"));
        assertEquals("El usuario 'cobrador' está bloqueado", ShadowToast.getTextOfLatestToast());

        // The dashboard view captured earlier is still used, so unblocking is triggered from the
        // same screen. Waiting on one collector's flag is enough before the other is checked.
        Host.tap(dash.findViewById(R.id.btnDesbloquear));
        Host.idleUntil(() -> backend.state.usuario("cobrador").activo);
        assertTrue(backend.state.usuario("cobradora").activo);
    }

    /**
     * Each shortcut pairs a view on the dashboard with the fragment class it must open.
     */
    @Test
    public void theDashboardsShortcutsOpenTheScreensTheyName() {
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.rendimiento);
        View dash = Host.screen(home, GraficoFragment.class);
        // The tables are filled asynchronously, and the cell lookups in the array below would
        // return null if they ran before the payment table had rows.
        Host.idleUntil(() -> !cells(dash.findViewById(R.id.tableFormaPago)).isEmpty());
        Object[][] shortcuts = {
                {cell(dash.findViewById(R.id.tableClientesNuevos), "Clientes nuevos"), ClienteNuevosFragment.class},
                {cell(dash.findViewById(R.id.tableClientesNuevos), "Clientes renovados"), RenewedClientsFragment.class},
                {cell(dash.findViewById(R.id.tableFormaPago), "Transferencia"), RecaudoClienteFragment.class},
                {dash.findViewById(R.id.btnNuevaBase), RegisterBaseFragment.class},
                {dash.findViewById(R.id.btnGasto), ExpenseDetailFragment.class},
                {dash.findViewById(R.id.btnPrestamos), LoanDetailFragment2.class},
                {dash.findViewById(R.id.btnAbonoClientes), RecaudoClienteFragment.class},
                {dash.findViewById(R.id.btnClientesNuevos), ClienteNuevosFragment.class}};
        // The shortcut views are captured once before the loop, so each pass goes back and
        // confirms the dashboard is shown again before the next tap.
        for (Object[] shortcut : shortcuts) {
            Host.tap((View) shortcut[0]);
            // The cast is unchecked; a wrong class in the array shows up here as a failed screen
            // lookup rather than a compile error.
            Host.screen(home, (Class<? extends Fragment>) shortcut[1]);
            home.onBackPressed();
            Host.screen(home, GraficoFragment.class);
        }
        // Besides opening the collection screen, the "Transferencia" row must pass
        // "origentransaccion" = "2" as an argument so that the screen filters to that payment
        // method.
        Host.tap(cell(dash.findViewById(R.id.tableFormaPago), "Transferencia"));
        Host.screen(home, RecaudoClienteFragment.class);
        assertEquals("2", home.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getArguments().getString("origentransaccion"));
    }

    /**
     * A collector opening the cash report from the drawer sees its totals without picking dates.
     */
    @Test
    public void cashReportShowsTheCollectorsYearFromTheDrawer() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.caja);
        View report = Host.screen(home, CajaFragment.class);
        Host.idleUntil(() -> !cells(report.findViewById(R.id.content_container)).isEmpty());
        // The empty string is a cell that holds no TextView, which cells() records as "".
        assertEquals(List.of("800,000", "700,000", "100,000", "27,000", "", "0"), cells(report.findViewById(R.id.content_container)));
    }

    /**
     * The summary shows one row per day, a consolidated TOTAL row, a range mode with no total row,
     * and a shared PDF.
     */
    @Test
    public void cashSummaryListsEachDayWithItsTotalAndDocument() throws Exception {
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.resumen);
        View summary = Host.screen(home, ResumenCajaFragment.class);
        // The expected day is three days before today in the table's yyyy/MM/dd form.
        String day = Utilities.formatDate(Utilities.addDays(new Date(), -3), "yyyy/MM/dd");
        Host.idleUntil(() -> cells(summary.findViewById(R.id.content_container)).contains(day));
        List<String> days = cells(summary.findViewById(R.id.content_container));
        // The five cells that start at that date are its own row: the date followed by its four
        // amounts. For example, if the date is cell 10, cells 10 to 14 are taken. indexOf uses the
        // first occurrence.
        assertEquals(List.of(day, "400,000", "0", "0", "0"), days.subList(days.indexOf(day), days.indexOf(day) + 5));
        assertEquals(List.of("TOTAL", "2,350,000", "35,000", "500,000", "25,000"), cells(summary.findViewById(R.id.content_container_consolidado)));

        ((Spinner) summary.findViewById(R.id.spinnerFiltro)).setSelection(1);
        // After the filter spinner is set to its second entry, the rows show ranges written as
        // "start - end", so the test waits for " - " before checking anything.
        Host.idleUntil(() -> Host.visibleText(summary.findViewById(R.id.content_container)).contains(" - "));
        // In this mode the consolidated row is hidden, not just emptied.
        assertFalse(summary.findViewById(R.id.content_container_consolidado).isShown());

        Host.tap(summary.findViewById(R.id.btnCompartir));
        byte[] pdf = Host.downloaded(Host.shared(home));
        assertArrayEquals(document("resumen-operacion-"), pdf);
    }

    /**
     * Profit lists one row per paid loan with its amount paid and its interest, and a row opens
     * that client's detail.
     */
    @Test
    public void profitListsTheInterestOfEachLoanPaidAndOpensItsClient() {
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.ganancias);
        View profit = Host.screen(home, GananciaFragment.class);
        from(profit, -7);
        Host.tap(profit.findViewById(R.id.btnBuscar));
        // The total view is polled because the list and totals arrive after the search request.
        Host.idleUntil(() -> Host.text(profit, R.id.totalAbonos).equals("45,000"));
        assertEquals(List.of("Ana María Restrepo Vélez", "270,000", "45,000"), cells(profit.findViewById(R.id.content_container)));
        // The total row holds the count of loans (1), the sum paid and the sum of interest, which
        // match the single row above.
        assertEquals(List.of("1", "270,000", "45,000"), cells(profit.findViewById(R.id.content_container_total)));

        Host.tap(cell(profit.findViewById(R.id.content_container), "Ana María Restrepo Vélez"));
        // Tapping the client's name must start the client detail activity with the loan id "1" as
        // a string extra.
        assertEquals("1", started(home, Ad_detail_activity.class).getStringExtra("adId"));
    }

    /**
     * PaymentsTest.Gallery is installed so that the statement image the app saves can be compared
     * with what it shares.
     */
    @Test
    @Config(shadows = PaymentsTest.Gallery.class)
    public void portfolioShowsWhatEachClientOwesWithItsDocumentAndOpensTheClient() throws Exception {
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.cartera);
        View portfolio = Host.screen(home, CarteraFragment.class);
        // The outstanding total is polled as the sign that the portfolio has loaded.
        Host.idleUntil(() -> Host.text(portfolio, R.id.totalAbonos).equals("2,330,000"));
        RecyclerView cards = portfolio.findViewById(R.id.recycler_view);
        assertEquals(5, cards.getAdapter().getItemCount());
        String shown = Host.visibleText(cards);
        assertTrue(shown, shown.contains("Luz Dary Gómez Arango") && shown.contains("1,100,000"));
        // Totals row: five clients, then counts and amounts in the table's column order. The
        // 2,330,000 must agree with the total view above.
        assertEquals(List.of("5", "12", "369,333", "2,330,000", "2,025,000", "305,000", "324,000"), cells(portfolio.findViewById(R.id.content_container_total)));

        Host.tap(portfolio.findViewById(R.id.btnCompartir));
        byte[] pdf = Host.downloaded(Host.shared(home));
        assertArrayEquals(document("cartera-"), pdf);

        // The text view inside a card is found first; the loop on the next line walks up to the
        // card that is a direct child of the list.
        View card = Host.find(cards, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Jorge Luis"));
        while (card.getParent() != cards) card = (View) card.getParent();
        Host.tap(card.findViewById(R.id.compartir)); // his statement, shown and then shared
        // The statement dialog fills its image asynchronously, so the test waits until the image
        // view exists.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.imagen_comprobante) != null);
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.imagen_comprobante);
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.send_button));
        Intent statement = Host.shared(home);
        assertEquals("Compartir extracto del préstamo 2", statement.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream must be the URI Gallery recorded when the app saved the image, and the
        // bitmap in the dialog must be the very bitmap Gallery captured.
        assertEquals(PaymentsTest.Gallery.saved, statement.getParcelableExtra(Intent.EXTRA_STREAM));
        assertSame(((BitmapDrawable) image.getDrawable()).getBitmap(), PaymentsTest.Gallery.image);

        // Tapping the name text rather than the share button opens client detail for loan 2.
        Host.tap(Host.find(cards, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Jorge Luis")));
        assertEquals("2", started(home, Ad_detail_activity.class).getStringExtra("adId"));
    }

    /**
     * A collector picks a weekday and sees only that day's route clients; each name opens its
     * client.
     */
    @Test
    public void clientsOfTheRouteAreListedForTheWeekdayChosen() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.caslificacion_cartera);
        View week = Host.screen(home, AdCallback.class);
        ((Spinner) week.findViewById(R.id.spinnerDias)).setSelection(1);
        // The looper is idled so that the spinner's selection reaches the screen before search is
        // tapped.
        shadowOf(getMainLooper()).idle();
        Host.tap(week.findViewById(R.id.btnBuscar));
        Host.idleUntil(() -> Host.visibleText(week.findViewById(R.id.content_container)).contains("Ana María"));
        String shown = Host.visibleText(week.findViewById(R.id.content_container));
        // The check covers both sides: two clients of that day are listed and two others are left
        // out.
        assertTrue(shown, shown.contains("Marta Lucía") && !shown.contains("Jorge Luis") && !shown.contains("Luz Dary"));

        Host.tap(cell(week.findViewById(R.id.content_container), "Marta Lucía Ospina Gil"));
        assertEquals("3", started(home, Ad_detail_activity.class).getStringExtra("adId"));
    }

    /**
     * New clients found in the last week and renewed clients found in the last month each open
     * their client.
     */
    @Test
    public void newAndRenewedClientsAreListedForTheDatesAndOpenTheClient() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.clientes_nuevos);
        View created = Host.screen(home, ClienteNuevosFragment.class);
        from(created, -7);
        Host.tap(created.findViewById(R.id.btnBuscar));
        Host.idleUntil(() -> Host.visibleText(created.findViewById(R.id.content_container)).contains("Pedro Pablo"));
        assertEquals(List.of("Pedro Pablo", Utilities.formatDate(Utilities.addDays(new Date(), -3), "yyyy/MM/dd")),
                cells(created.findViewById(R.id.content_container)));
        // The consolidated table must contain the count "1" for the single new client.
        assertTrue(cells(created.findViewById(R.id.content_container_consolidado)).contains("1"));
        Host.tap(cell(created.findViewById(R.id.content_container), "Pedro Pablo"));
        assertEquals("4", started(home, Ad_detail_activity.class).getStringExtra("adId"));

        Host.tapDrawer(home, R.id.clientes_renovados);
        View renewed = Host.screen(home, RenewedClientsFragment.class);
        // The range starts thirty days back because the renewal is ten days old and would fall
        // outside a seven-day range.
        from(renewed, -30);
        Host.tap(renewed.findViewById(R.id.btnBuscar));
        Host.idleUntil(() -> Host.visibleText(renewed.findViewById(R.id.content_container)).contains("Ana María"));
        assertEquals(List.of("Ana María Restrepo Vélez", Utilities.formatDate(Utilities.addDays(new Date(), -10), "yyyy/MM/dd")),
                cells(renewed.findViewById(R.id.content_container)));
        Host.tap(cell(renewed.findViewById(R.id.content_container), "Ana María Restrepo Vélez"));
        assertEquals("1", started(home, Ad_detail_activity.class).getStringExtra("adId"));
    }

    /**
     * The day's visits can take a no-payment note, open a map link and the client, switch to the
     * visited clients, and be shared as a PDF.
     */
    @Test
    public void visitsOfTheDayTakeANoPaymentNoteOpenMapsTheClientAndTheirDocument() throws Exception {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.visitas);
        View visits = Host.screen(home, VisitFragment.class);
        RecyclerView rows = visits.findViewById(R.id.ratingRecylerView);
        Host.idleUntil(() -> Host.text(visits, R.id.numero_clientes).equals("2"));
        assertEquals("120,000", Host.text(visits, R.id.totalPagos));

        Host.tap(row(rows, "Ana María").findViewById(R.id.ubicacion));
        // A null class accepts any started activity; the map intent is identified by its data
        // string containing the client's coordinates.
        assertTrue(started(home, null).getDataString().contains("loc:6.2476,-75.5658"));
        Host.tap(row(rows, "Ana María").findViewById(R.id.linear_layout_card_view));
        assertEquals("1", started(home, Ad_detail_activity.class).getStringExtra("adId"));

        Host.tap(row(rows, "Jorge Luis").findViewById(R.id.no_paga));
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.send_button));
        // Confirming the note removes Jorge from the pending list, so the count drops from 2 to 1.
        Host.idleUntil(() -> Host.text(visits, R.id.numero_clientes).equals("1"));
        // The newest note is the last one in backend state, and it must name client 2 with the
        // fixed text.
        State.Nota note = backend.state.notas.get(backend.state.notas.size() - 1);
        assertEquals(2, note.clienteId);
        assertEquals("No paga", note.texto);
        // The pending total falls from 120,000 to 30,000 because the 90,000 owed by the noted
        // client is no longer counted.
        assertEquals("30,000", Host.text(visits, R.id.totalPagos));
        Host.tap(visits.findViewById(R.id.radioVisitados));
        Host.tap(visits.findViewById(R.id.btnBuscar));
        // Both the label and the count are waited on because switching the radio button and
        // searching refreshes them separately.
        Host.idleUntil(() -> Host.text(visits, R.id.lblClientes).equals("Clientes visitados") && Host.text(visits, R.id.numero_clientes).equals("1"));
        assertTrue(Host.visibleText(rows).contains("Jorge Luis Cardona Ríos"));

        Host.tap(visits.findViewById(R.id.btnCompartir));
        byte[] pdf = Host.downloaded(Host.shared(home));
        assertArrayEquals(document("visitas-"), pdf);
    }

    /**
     * The day's agenda shows one entry with its note and amount. Deleting it only clears the
     * enabled flag on the first agenda record.
     */
    @Test
    public void agendaOfTheDayOpensTheClientAndAnEntryIsDeleted() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.agendas);
        View agenda = Host.screen(home, AgendaFragment.class);
        RecyclerView rows = agenda.findViewById(R.id.ratingRecylerView);
        Host.idleUntil(() -> Host.text(agenda, R.id.numero_clientes).equals("1"));
        assertEquals("90,000", Host.text(agenda, R.id.totalPagos));
        String shown = Host.visibleText(rows);
        assertTrue(shown, shown.contains("Jorge Luis Cardona Ríos") && shown.contains("Cobrar las cuotas vencidas"));

        Host.tap(row(rows, "Jorge Luis").findViewById(R.id.linear_layout_card_view));
        assertEquals("2", started(home, Ad_detail_activity.class).getStringExtra("adId"));

        Host.tap(row(rows, "Jorge Luis").findViewById(R.id.btnEliminar));
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.send_button));
        Host.idleUntil(() -> rows.getAdapter().getItemCount() == 0);
        // The second agenda stays enabled, which shows that only the deleted entry's record was
        // changed.
        assertFalse(backend.state.agendas.get(0).habilitada);
        assertTrue(backend.state.agendas.get(1).habilitada);
    }

    // ---- helpers: what a user sees and taps ----

    /** The texts of a table's cells (not its headers), row by row: the stand-in TableView lays its rows out in a grid, headers first. */
    private static List<String> cells(View table) {
        // Three nested first children lead from the table view to the grid that holds the rows;
        // any change to that layout breaks every cells() call.
        ViewGroup grid = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) table).getChildAt(0)).getChildAt(0)).getChildAt(0);
        List<String> out = new ArrayList<>();
        // r starts at 1 to skip the header row, and c starts at 1 to skip each row's first child.
        for (int r = 1; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 1; c < row.getChildCount(); c++) {
                View cell = Host.find(row.getChildAt(c), v -> v instanceof TextView);
                // Keeping "" for a cell without a TextView preserves column positions, as the cash
                // report's fifth value relies on.
                out.add(cell == null ? "" : ((TextView) cell).getText().toString());
            }
        }
        return out;
    }

    /** The cell of a table that shows the text. */
    private static View cell(View table, String text) {
        // An exact text match returns the first such TextView, or null if none is found.
        return Host.find(table, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** The list row that shows the text, once it is there. */
    private static View row(RecyclerView rows, String text) {
        // The wait covers any descendant. The loop below then returns the direct child that holds
        // the text, so later findViewById calls see the whole row.
        Host.idleUntil(() -> Host.find(rows, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (Host.find(rows.getChildAt(i), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null) return rows.getChildAt(i);
        // null is returned only if the row disappears between the wait and the scan.
        return null;
    }

    /** Picks the start of a report's date range, the given days before today. */
    private static void from(View report, int days) {
        ((EditText) report.findViewById(R.id.textFechaDesde)).setText(Utilities.formatDate(Utilities.addDays(new Date(), days), "yyyy/MM/dd"));
    }

    /** The next activity the app starts (of the class, when given). */
    private static Intent started(Activity activity, Class<?> screen) {
        // A one-element array lets the lambda keep the intent it last read.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so intents for other classes
        // read while waiting are discarded.
        Host.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && (screen == null || screen.getName().equals(next[0].getComponent().getClassName())));
        return next[0];
    }

    /** The document the replacement made and serves whose name starts so. */
    private byte[] document(String name) {
        // The first entry whose key starts with the prefix wins. With no match the method returns
        // null and assertArrayEquals fails.
        for (java.util.Map.Entry<String, byte[]> d : backend.state.documentos.entrySet())
            if (d.getKey().startsWith(name)) return d.getValue();
        return null;
    }

}
