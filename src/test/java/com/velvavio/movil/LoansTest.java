/*
 * Drives the app's loan screens end to end under Robolectric, against the backend state that this
 * class inherits from AgainstBackend. Each test logs in through Host.home and taps the same views
 * a user would. It then waits with Host.idleUntil until the backend state or the text on screen
 * shows the outcome. The assertions read records from backend.state and text gathered by
 * Host.visibleText. The private helpers at the end hold the shared navigation: drawer entries,
 * client rows, loan cards, confirmation dialogs, spinner entries, share choosers and text lookups.
 * Robolectric records started activities without launching them, so open builds Ad_detail_activity
 * from the intent a screen queued.
 */
package com.velvavio.movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;
import com.velvavio.movil.vista.principal.HomeActivity;

import backend.State;
import backend.Wire;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Loans, from the drawer and the client detail (Host logs in from the launcher). */
@RunWith(RobolectricTestRunner.class)
public class LoansTest extends AgainstBackend {

    @Before
    public void allowStorage() {
        // The user allows the storage the downloads are saved in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void drawerSimulatesAndRegistersALoanForTheChosenClientWithTheSimulatedInstallments() {
        // Host.home takes a user name and password and returns the HomeActivity shown after login.
        // This test uses the cobrador account.
        HomeActivity home = Host.home("cobrador", "cobro2024");
        drawer(home, R.id.prestamo);
        choose(home.findViewById(R.id.spinnerCliente), "Pedro Pablo");
        // The simulation below works from these three inputs: 100000 requested, 20 as the interest
        // figure and 4 installments.
        Host.type(home, R.id.textValorSolicitud, "100000");
        Host.type(home, R.id.textInteres, "20");
        Host.type(home, R.id.textNumeroCuotas, "4");
        home.findViewById(R.id.textViewSimular).performClick();
        // The send button only becomes visible once the simulation has been rendered, so waiting
        // for it also means the installments card is filled.
        Host.idleUntil(() -> home.findViewById(R.id.textViewSend).getVisibility() == View.VISIBLE);
        String simulated = Host.visibleText(home.findViewById(R.id.card_viewCuotas));
        String tomorrow = LocalDate.now().plusDays(1).format(Wire.DIA), fourth = LocalDate.now().plusDays(4).format(Wire.DIA);
        // Worked figures: 100000 split over 4 installments gives 25,000 of capital each, and 20%
        // of 100000 is 20,000, so 5,000 of interest each. Each installment is therefore 30,000,
        // and the total is 120,000. The first row is due tomorrow and the fourth falls four days
        // out, so installments are one day apart.
        assertTrue(simulated, simulated.contains(tomorrow + "\n25,000\n5,000\n30,000") && simulated.contains(fourth)
                && simulated.contains("120,000"));
        // The count is taken before sending so that the new loan can be read at index before. This
        // relies on new requests being appended to the list.
        int before = backend.state.solicitudes.size();

        home.findViewById(R.id.textViewSend).performClick();
        Host.idleUntil(() -> backend.state.solicitudes.size() > before);
        // peekNextStartedActivity only looks at the queued intent without removing it, so open can
        // still take the same intent afterwards.
        Host.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        State.Solicitud loan = backend.state.solicitudes.get(before);
        // Client id 4 is the one shown as Pedro Pablo in the spinner. The loan keeps the simulated
        // schedule: four installments, with the last one due on day four at 30,000.
        assertEquals(4, loan.clienteId);
        assertEquals(4, loan.cuotas.size());
        assertEquals(LocalDate.now().plusDays(4), loan.cuotas.get(3).vencimiento);
        assertEquals(30000, loan.cuotas.get(3).total, 0.001);
        Activity detail = open(home);
        String shown = Host.visibleText(detail.getWindow().getDecorView());
        // The new client detail must show the client's name and a card labelled with the new
        // loan's id.
        assertTrue(shown, shown.contains("Pedro Pablo") && shown.contains("ID" + loan.id));
    }

    @Test
    public void loanFormRefusesAnEmptyAmountAndSendsNothing() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Activity detail = clientDetail(home, "Ana María");
        // The loan form is reached here from the client detail instead of the drawer, so it runs
        // inside the detail activity.
        detail.findViewById(R.id.prestamo).performClick();
        Host.idleUntil(() -> detail.findViewById(R.id.textViewSimular) != null);
        Host.type(detail, R.id.textInteres, "20");
        Host.type(detail, R.id.textNumeroCuotas, "4");
        int before = backend.state.solicitudes.size();
        detail.findViewById(R.id.textViewSimular).performClick();
        // The amount is left empty on purpose, so simulating should raise a dialog within 2000
        // rather than render installments.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        String message = Host.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(message, message.contains("Valor de la solicitud"));
        // Three things prove the form stopped at validation: the dialog names the missing field,
        // the installments card stays hidden, and backend.state gains no request.
        assertEquals(View.GONE, detail.findViewById(R.id.card_viewCuotas).getVisibility());
        assertEquals(before, backend.state.solicitudes.size());
    }

    @Test
    public void renewingFromTheLoanDetailRegistersTheBalanceAsANewLoanThatRenewsTheOldOne() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Activity detail = clientDetail(home, "Jorge Luis");
        loanDetail(detail, 0);
        // Host.find searches the whole window for the renew control, instead of only the
        // activity's content view.
        Host.find(detail.getWindow().getDecorView(), R.id.renovar).performClick();
        Host.idleUntil(() -> detail.findViewById(R.id.textViewSend) != null
                && detail.findViewById(R.id.textViewSend).getVisibility() == View.VISIBLE);
        // The form is prefilled with the loan's outstanding balance, the same 270,000 that
        // loanDetail shows for loan 2.
        assertEquals("270000.0", text(detail, R.id.textValorSolicitud));
        int before = backend.state.solicitudes.size();

        detail.findViewById(R.id.textViewSend).performClick();
        Host.idleUntil(() -> backend.state.solicitudes.size() > before);
        State.Solicitud renewal = backend.state.solicitudes.get(before);
        // The renewal points back to loan 2 through anteriorId. It carries the 270,000 balance as
        // its value, and it has 4 installments, the same count loan 2 shows (#4 present, no #5).
        assertEquals(Integer.valueOf(2), renewal.anteriorId);
        assertEquals(270000, renewal.valor, 0.001);
        assertEquals(2, renewal.modalidadId);
        assertEquals(4, renewal.cuotas.size());
        // Sending the renewal starts a fresh detail activity, which open builds so the new loan's
        // card can be checked.
        String shown = Host.visibleText(open(detail).getWindow().getDecorView());
        assertTrue(shown, shown.contains("ID" + renewal.id));
    }

    @Test
    public void loanDetailShowsTheComputedInstallmentsAndFiguresAndRefreshes() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Activity detail = clientDetail(home, "Jorge Luis");
        String shown = loanDetail(detail, 0);
        // The starting figures for loan 2 are a 270,000 balance with 3 installments overdue, out
        // of the four installments listed.
        assertTrue(shown, shown.contains("Saldo total 270,000 Vencidas 3"));
        assertTrue(shown, shown.contains("#4") && !shown.contains("#5"));
        // A payment is injected straight into backend.state, bypassing the UI, to check that the
        // screen picks it up only on refresh.
        State.Pago pago = new State.Pago();
        pago.id = 99;
        pago.solicitudId = 2;
        pago.fecha = java.time.LocalDateTime.now();
        pago.valor = 90000;
        // Locking backend.state means the add does not interleave with other code that
        // synchronizes on the same object while it reads the payments.
        synchronized (backend.state) {
            backend.state.pagos.add(pago);
        }

        // The loan detail keeps what it loaded until the refresh control is tapped.
        Host.find(detail.getWindow().getDecorView(), R.id.actualizar).performClick();
        Host.idleUntil(() -> Host.visibleText(detail.findViewById(R.id.html_text)).contains("180,000"));
        shown = Host.visibleText(detail.findViewById(R.id.html_text));
        // After the refresh, the 90,000 payment cuts the balance from 270,000 to 180,000, and one
        // fewer installment counts as overdue.
        assertTrue(shown, shown.contains("Saldo total 180,000 Vencidas 2"));
    }

    @Test
    public void settlingPaysTheBalanceAfterTheConfirmation() {
        // This test, and the ones below that settle, delete or edit installments, log in as admin
        // instead of cobrador.
        HomeActivity home = Host.home("admin", "admin123");
        Activity detail = clientDetail(home, "Ana María");
        loanDetail(detail, 0);
        detail.findViewById(R.id.saldar).performClick();
        confirm();
        // figuras computes the loan's figures from state, so the wait ends once loan 1's computed
        // balance reaches zero.
        Host.idleUntil(() -> backend.state.figuras(backend.state.solicitud(1)).saldo == 0);
        // Settling records a single payment equal to the whole balance of loan 1. That is 330,000,
        // the remaining figure the summary sheet test finds on its last row.
        assertEquals(330000, backend.state.pagos.get(backend.state.pagos.size() - 1).valor, 0.001);
        Host.idleUntil(() -> Host.visibleText(detail.getWindow().getDecorView()).contains("Saldo total 0"));
        String shown = Host.visibleText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Saldo total 0"));
    }

    @Test
    public void deletingMarksTheLoanDeletedAndTheClientDetailNoLongerShowsIt() {
        HomeActivity home = Host.home("admin", "admin123");
        Activity detail = clientDetail(home, "Pedro Pablo");
        loanDetail(detail, 0);
        detail.findViewById(R.id.eliminar).performClick();
        confirm();
        // Deleting only flags the request as eliminada; it stays in backend.state, which is why
        // solicitud(4) can still be read.
        Host.idleUntil(() -> backend.state.solicitud(4).eliminada);
        assertTrue(backend.state.solicitud(4).eliminada);
        // With btnFicha gone, the screen has left the loan detail. The client detail no longer
        // lists a card for loan 4.
        Host.idleUntil(() -> detail.findViewById(R.id.btnFicha) == null && !Host.visibleText(detail.getWindow().getDecorView()).contains("ID4"));
        String shown = Host.visibleText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Pedro Pablo") && !shown.contains("ID4"));
    }

    @Test
    public void removingOverdueInstallmentsLeavesTheOnesNotDue() {
        HomeActivity home = Host.home("admin", "admin123");
        Activity detail = clientDetail(home, "Jorge Luis");
        loanDetail(detail, 0);
        detail.findViewById(R.id.btnQuitarVencidas).performClick();
        confirm();
        // Loan 2 starts with 4 installments, 3 of them overdue. Removing the overdue ones should
        // leave 1, with nothing overdue.
        Host.idleUntil(() -> backend.state.solicitud(2).cuotas.size() < 4);
        assertEquals(1, backend.state.solicitud(2).cuotas.size());
        assertEquals(0, backend.state.figuras(backend.state.solicitud(2)).vencidas);
        Host.idleUntil(() -> Host.visibleText(detail.getWindow().getDecorView()).contains("VENCIDAS: 0"));
        String shown = Host.visibleText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("VENCIDAS: 0"));
    }

    @Test
    public void editingTheLoanSavesItsLateChargeExtraValueAndType() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Activity detail = clientDetail(home, "Jorge Luis");
        loanDetail(detail, 0);
        detail.findViewById(R.id.btnEditar).performClick();
        // The edit form loads asynchronously, so the wait is for both the field to exist and its
        // prefill to arrive.
        Host.idleUntil(() -> detail.findViewById(R.id.textInteres) != null && !text(detail, R.id.textInteres).isEmpty());
        assertEquals("270000.0", text(detail, R.id.textInteres));
        Host.type(detail, R.id.textInteres, "15000");
        Host.type(detail, R.id.textValorAdicional, "2000");
        Host.type(detail, R.id.textDiasAdicional, "3");
        // The type spinner is set through Host.type with the text of its entry. The saved
        // tipoSolicitudId of 2 confirms the choice took effect.
        Host.type(detail, R.id.spinnerTipoSolicitud, "Renovación");
        detail.findViewById(R.id.textViewSend).performClick();
        // mora is read as nullable here and is null until the edit is saved, so the wait ends on
        // the first saved edit.
        Host.idleUntil(() -> backend.state.solicitud(2).mora != null);
        State.Solicitud loan = backend.state.solicitud(2);
        assertEquals(15000, loan.mora, 0.001);
        assertEquals(2000, loan.valorDiaSiniestro, 0.001);
        assertEquals(3, loan.diasSiniestro);
        assertEquals(2, loan.tipoSolicitudId);
        // The form is reopened so the saved values are checked as they come back from the backend,
        // not as they were typed.
        Host.idleUntil(() -> detail.findViewById(R.id.btnEditar) != null);
        detail.findViewById(R.id.btnEditar).performClick();
        Host.idleUntil(() -> detail.findViewById(R.id.textInteres) != null && !text(detail, R.id.textInteres).isEmpty());
        assertEquals("15000.0", text(detail, R.id.textInteres));
        assertEquals("2000.0", text(detail, R.id.textValorAdicional));
    }

    @Test
    public void addingAnInstallmentAndDeletingTheAddedOne() {
        HomeActivity home = Host.home("admin", "admin123");
        Activity detail = clientDetail(home, "Marta Lucía");
        loanDetail(detail, 0);
        detail.findViewById(R.id.btnAgregarCuota).performClick();
        Host.idleUntil(() -> detail.findViewById(R.id.btnAgregar) != null);
        Host.type(detail, R.id.textFecha, LocalDate.now().plusDays(5).format(Wire.DIA));
        detail.findViewById(R.id.btnAgregar).performClick();
        // The condition never holds, so this serves as a fixed 300 wait that lets the click's
        // handling run.
        Host.idleUntil(() -> false, 300);
        // A missing value marks the field with the error text "!". Loan 3 keeps its original 2
        // installments.
        assertEquals("!", ((TextView) detail.findViewById(R.id.textValor)).getError().toString());
        assertEquals(2, backend.state.solicitud(3).cuotas.size());
        Host.type(detail, R.id.textValor, "15000");
        detail.findViewById(R.id.btnAgregar).performClick();
        Host.idleUntil(() -> backend.state.solicitud(3).cuotas.size() == 3);
        // The added installment is appended as the third one and flagged agregada.
        State.Cuota added = backend.state.solicitud(3).cuotas.get(2);
        assertTrue(added.agregada);
        assertEquals(15000, added.total, 0.001);
        // With an empty value on the first attempt and 15000 on the second, the only outstanding
        // amount is the added installment, so the balance reads 15,000.
        Host.idleUntil(() -> Host.visibleText(detail.findViewById(R.id.html_text)).contains("Saldo total 15,000"));

        detail.findViewById(R.id.btnAgregarCuota).performClick();
        Host.idleUntil(() -> detail.findViewById(R.id.btnAgregar) != null);
        // In the add-installment screen, the added installment is shown by its value. Tapping that
        // cell asks for confirmation before deleting it.
        tap(detail.findViewById(R.id.content_container), "15,000");
        confirm();
        Host.idleUntil(() -> backend.state.solicitud(3).cuotas.size() == 2);
        assertEquals(2, backend.state.solicitud(3).cuotas.size());
    }

    @Test
    public void changingAnInstallmentsDueDate() {
        HomeActivity home = Host.home("admin", "admin123");
        Activity detail = clientDetail(home, "Ana María");
        loanDetail(detail, 0);
        detail.findViewById(R.id.btnModificarCuota).performClick();
        // The wait also covers the date field, which gets a prefilled value once the installments
        // load.
        Host.idleUntil(() -> detail.findViewById(R.id.btnModificar) != null && !text(detail, R.id.textFechaNueva).isEmpty());
        Spinner cuotas = detail.findViewById(R.id.spinnerFiltro);
        // Index 19 is the twentieth installment, shown as #20. It is the last one of loan 1, due
        // ten days from now.
        cuotas.setSelection(19);
        Host.idleUntil(() -> text(detail, R.id.textCuotaNumero).equals("#20"));
        // Clearing the date should fail validation, with the "!" error and the due date left at
        // ten days out.
        Host.type(detail, R.id.textFechaNueva, "");
        detail.findViewById(R.id.btnModificar).performClick();
        Host.idleUntil(() -> false, 300);
        assertEquals("!", ((TextView) detail.findViewById(R.id.textFechaNueva)).getError().toString());
        assertEquals(LocalDate.now().plusDays(10), backend.state.solicitud(1).cuotas.get(19).vencimiento);
        Host.type(detail, R.id.textFechaNueva, LocalDate.now().plusDays(40).format(Wire.DIA));
        detail.findViewById(R.id.btnModificar).performClick();
        Host.idleUntil(() -> backend.state.solicitud(1).cuotas.get(19).vencimiento.equals(LocalDate.now().plusDays(40)));
        assertEquals(LocalDate.now().plusDays(40), backend.state.solicitud(1).cuotas.get(19).vencimiento);
        String message = Host.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Only a fragment of the success message is matched.
        assertTrue(message, message.contains("xito"));
    }

    @Test
    public void loanSummarySheetAndItsReceiptFromTheLoanCardAndTheLoanDetail() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Activity detail = clientDetail(home, "Ana María");
        // The loan card shows the amount 270,000. Tapping that text walks up to the card's click
        // handler and opens the summary sheet.
        tap(detail.findViewById(R.id.ratingRecylerView), "270,000");
        Host.idleUntil(() -> detail.findViewById(R.id.content_container) != null
                && Host.visibleText(detail.findViewById(R.id.content_container)).contains("Recogido"));
        String sheet = Host.visibleText(detail.findViewById(R.id.content_container));
        String first = LocalDate.now().minusDays(9).format(Wire.DIA), last = LocalDate.now().plusDays(10).format(Wire.DIA);
        // The sheet's first row is dated nine days back and the last ten days ahead, which is
        // twenty daily rows, matching loan 1's twenty installments. The last row shows 0 and the
        // 330,000 that settling later pays.
        assertTrue(sheet, sheet.contains(first + "\n30,000\n570,000") && sheet.contains(last + "\n0\n330,000"));
        detail.findViewById(R.id.btnCompartir).performClick();
        assertPdfShared(detail, "prestamo-1.pdf");

        // Going back leaves the sheet and returns to the client detail, so the same loan can be
        // opened through its detail screen.
        detail.onBackPressed();
        loanDetail(detail, 0);
        // Clearing the stored documents means the next check can only pass if this screen's share
        // stores the PDF again.
        backend.state.documentos.clear();
        detail.findViewById(R.id.btnCompartir).performClick();
        assertPdfShared(detail, "prestamo-1.pdf");
        detail.findViewById(R.id.btnFicha).performClick();
        // btnFicha disappears once the sheet replaces the loan detail. The sheet's first row
        // proves it is the same loan 1 schedule.
        Host.idleUntil(() -> detail.findViewById(R.id.btnFicha) == null
                && Host.visibleText(detail.findViewById(R.id.content_container)).contains(first + "\n30,000\n570,000"));
        assertTrue(Host.visibleText(detail.findViewById(R.id.html_text)).contains("330,000"));
    }

    @Test
    public void drawerListsTheLoansOfADateRangeSharesThemAndOpensOne() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        drawer(home, R.id.lista_prestamos);
        // Only the start date is typed, thirty days back. The end date keeps the form's own value.
        Host.type(home, R.id.textFechaDesde, LocalDate.now().minusDays(30).format(Wire.DIA));
        home.findViewById(R.id.btnBuscar).performClick();
        Host.idleUntil(() -> Host.visibleText(home.findViewById(R.id.content_container)).contains("Jorge Luis"));
        String shown = Host.visibleText(home.findViewById(R.id.content_container));
        // The range lists Jorge Luis, Ana María and Pedro Pablo, but neither Marta Lucía nor
        // Andrés Felipe.
        assertTrue(shown, shown.contains("Ana María") && shown.contains("Pedro Pablo") && !shown.contains("Marta Lucía")
                && !shown.contains("Andrés Felipe"));
        assertEquals("1,200,000", text(home, R.id.totalAbonos));
        home.findViewById(R.id.btnCompartir).performClick();
        // The list's PDF is stored under a different name from a single loan's sheet.
        assertPdfShared(home, "prestamos-0.pdf");

        // tap matches the whole text exactly, so the full name is needed. The loan detail then
        // opens inside the home activity itself.
        tap(home.findViewById(R.id.content_container), "Jorge Luis Cardona Ríos");
        Host.idleUntil(() -> home.findViewById(R.id.btnFicha) != null
                && Host.visibleText(home.findViewById(R.id.html_text)).contains("Saldo total"));
        assertTrue(Host.visibleText(home.findViewById(R.id.html_text)).contains("Saldo total 270,000"));
    }

    @Test
    public void administratorsOverdueLoansWithTheirTotalsOpenTheLoanDetail() {
        HomeActivity home = Host.home("admin", "admin123");
        drawer(home, R.id.lista_prestamos_vencidos);
        Host.idleUntil(() -> ((RecyclerView) home.findViewById(R.id.ratingRecylerView)).getChildCount() > 0);
        String cards = Host.visibleText(home.findViewById(R.id.ratingRecylerView));
        // The overdue list holds loans 2 and 6 but not loan 1.
        assertTrue(cards, cards.contains("ID2") && cards.contains("ID6") && !cards.contains("ID1"));
        String totals = Host.visibleText(home.findViewById(R.id.content_container));
        // The totals area shows the count of overdue loans, 2, the same as the cards above,
        // followed by 420,000.
        assertTrue(totals, totals.contains("2\n420,000"));

        tap(home.findViewById(R.id.ratingRecylerView), "ID6");
        Host.idleUntil(() -> home.findViewById(R.id.btnFicha) != null
                && Host.visibleText(home.findViewById(R.id.html_text)).contains("Saldo total"));
        // Loan 6 opens with 9 installments counted as overdue.
        assertTrue(Host.visibleText(home.findViewById(R.id.html_text)).contains("Vencidas 9"));
    }

    @Test
    public void deletedLoanOfAClientIsListedAndRecovered() {
        // Loans 1 and 4 are flagged deleted in state before login, so the screens load them
        // already deleted.
        backend.state.solicitud(1).eliminada = true;
        backend.state.solicitud(4).eliminada = true;
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Activity detail = clientDetail(home, "Ana María");
        assertTrue(!Host.visibleText(detail.getWindow().getDecorView()).contains("ID1"));
        detail.findViewById(R.id.btnSolicitudesEliminadas).performClick();
        // Ana María's deleted-loans dialog lists loan 1. Loan 4 is deleted too but belongs to
        // Pedro Pablo, so it must be absent.
        Host.idleUntil(() -> Host.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Recuperar"));
        View deleted = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Host.visibleText(deleted), Host.visibleText(deleted).contains("ID1") && !Host.visibleText(deleted).contains("ID4"));

        // Recovering clears the flag in state, and the client detail's card list then shows loan 1
        // again.
        deleted.findViewById(R.id.btnRecuperar).performClick();
        Host.idleUntil(() -> !backend.state.solicitud(1).eliminada);
        Host.idleUntil(() -> Host.visibleText(detail.findViewById(R.id.ratingRecylerView)).contains("ID1"));
        assertTrue(Host.visibleText(detail.findViewById(R.id.ratingRecylerView)).contains("ID1"));
    }

    @Test
    public void cancellationsPerDayAndTheLoansPaidOffThatDay() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        drawer(home, R.id.cancelaciones);
        home.findViewById(R.id.btnBuscar).performClick(); // the last 30 days
        // In backend.state, one loan was paid off twenty days ago, so that date must appear inside
        // the last-30-days search.
        String day = LocalDate.now().minusDays(20).format(Wire.DIA);
        Host.idleUntil(() -> Host.visibleText(home.findViewById(R.id.content_container)).contains(day));
        String shown = Host.visibleText(home.findViewById(R.id.content_container));
        // The day's row shows the date, the count of loans paid off (1) and the amount (220,000).
        assertTrue(shown, shown.contains(day + "\n1\n220,000"));

        // Tapping the day opens that day's list, which names Marta Lucía Ospina Gil with 220,000.
        tap(home.findViewById(R.id.content_container), day);
        Host.idleUntil(() -> Host.visibleText(home.getWindow().getDecorView()).contains("Marta Lucía"));
        shown = Host.visibleText(home.findViewById(R.id.content_container));
        assertTrue(shown, shown.contains("Marta Lucía Ospina Gil") && shown.contains("220,000"));
    }

    // ---- navigation the way the screens do it ----

    /** Taps a drawer entry the user sees. */
    private static void drawer(HomeActivity home, int id) {
        // Entries are fired through the drawer's menu instead of tapped views.
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // The item must be visible to the logged-in user; an entry hidden for that account fails
        // here instead of being fired anyway.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        // A fixed 300 wait so the screen the entry opens has time to appear.
        Host.idleUntil(() -> false, 300);
    }

    /** Taps the client's row on the home list and opens the detail activity it starts. */
    private static Activity clientDetail(HomeActivity home, String name) {
        // Only rows currently laid out are scanned, so a client scrolled out of view is not found.
        RecyclerView list = home.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.visibleText(row).contains(name)) {
                // The click goes to the row's inner layout, which carries the listener, and that
                // starts the detail activity which open then builds.
                row.findViewById(R.id.linear_layout_lista_principal).performClick();
                return open(home);
            }
        }
        // On failure, the message includes everything the list shows, so the missing name can be
        // compared against it.
        throw new AssertionError("no row for " + name + " in\n" + Host.visibleText(list));
    }

    /** Opens the client detail activity the screen started. */
    private static Activity open(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // opened only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(Ad_detail_activity.class.getName(), started.getComponent().getClassName());
        // setup drives the activity through create, start and resume, with the intent the screen
        // sent, so it reads the same extras.
        Activity detail = Robolectric.buildActivity(Ad_detail_activity.class, started).setup().get();
        // Returns only after at least one card is laid out, waiting up to 5000. A client with no
        // cards would end this wait without any.
        Host.idleUntil(() -> ((RecyclerView) detail.findViewById(R.id.ratingRecylerView)).getChildCount() > 0, 5000);
        return detail;
    }

    /** Taps the loan card on the client detail and returns what the loan detail shows. */
    private static String loanDetail(Activity detail, int card) {
        // card is a position among the laid-out children, so 0 is the first card shown.
        Host.idleUntil(() -> detail.findViewById(R.id.ratingRecylerView) != null
                && ((RecyclerView) detail.findViewById(R.id.ratingRecylerView)).getChildCount() > card);
        ((RecyclerView) detail.findViewById(R.id.ratingRecylerView)).getChildAt(card)
                .findViewById(R.id.linear_layout_card_view).performClick();
        // The loan detail replaces the card list inside the same activity. btnFicha and the "Saldo
        // total" text mark that it has fully loaded.
        Host.idleUntil(() -> detail.findViewById(R.id.btnFicha) != null
                && Host.visibleText(detail.findViewById(R.id.html_text)).contains("Saldo total"));
        // Returns the whole window's text, which callers search with contains.
        return Host.visibleText(detail.getWindow().getDecorView());
    }

    /** Accepts the confirmation dialog shown last. */
    private static void confirm() {
        // Waits up to 2000 for the most recent dialog to be showing. An older dialog that is no
        // longer showing does not count.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
    }

    /** Picks the spinner entry that shows the text. */
    private static void choose(Spinner spinner, String shown) {
        // Each entry is rendered through the adapter with no recycled view to read its text. The
        // first entry containing the text is selected.
        for (int i = 0; i < spinner.getCount(); i++)
            if (Host.visibleText(spinner.getAdapter().getView(i, null, spinner)).contains(shown)) {
                spinner.setSelection(i);
                // A short fixed wait so the selection listener can run before the next step.
                Host.idleUntil(() -> false, 100);
                return;
            }
        throw new AssertionError("no " + shown + " to choose");
    }

    /** Waits for the share chooser the screen starts with the downloaded document, made by the replacement as a PDF. */
    private void assertPdfShared(Activity screen, String document) {
        // Waits without taking the intent, then takes it, so the chooser is consumed and a later
        // check sees the next one.
        Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT. That inner intent carries the
        // PDF type and the file stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        // The stored bytes must begin with the "%PDF" signature that opens every PDF file.
        assertEquals("%PDF", new String(backend.state.documentos.get(document), 0, 4));
    }

    /** Taps the view that shows the text (a table cell, a list row). */
    private static void tap(View root, String shown) {
        // The text must match a TextView exactly. It is often inside a row or cell that owns the
        // listener.
        View view = find(root, shown);
        if (view == null) throw new AssertionError("no " + shown + " in\n" + Host.visibleText(root));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String shown) {
        // Depth-first in child order, returning the first TextView whose text equals the given
        // text, or null if there is none.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(shown)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) return found;
            }
        return null;
    }

    private static String text(Activity screen, int id) {
        // Works for any TextView subclass, such as the EditText fields filled by Host.type, and
        // reads the text as currently shown.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
