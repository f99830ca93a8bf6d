/*
 * Exercises payments and extra charges under Robolectric against the server held in the backend
 * field: it registers them from the client detail and the drawer screens, prints and shares their
 * receipts, lists and voids payments, and reads the collection reports. Each test logs in through
 * Host.home, opens a screen through the drawer or a client's loan card, fills its fields, taps as
 * a user would and then compares what is shown with backend.state. The helpers find views by id or
 * by shown text and idle the main looper until the app's asynchronous answers arrive. Printing
 * uses Printer.Socket as a shadow, and sharing an image uses Gallery, each enabled per test
 * through @Config.
 */
package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.velvavio.movil.pago2.RegistrarPagoFragment;
import com.velvavio.movil.recaudo.AbonoClienteDiaFragment;
import com.velvavio.movil.recaudo.CobrosAdicionalesFragment;
import com.velvavio.movil.recaudo.LoanDetailFragment;
import com.velvavio.movil.recaudo.PagoDetalleFragment;
import com.velvavio.movil.recaudo.RecaudoClienteFragment;
import com.velvavio.movil.recaudo.RecaudoCobradorFragment;
import com.velvavio.movil.recaudo.RegistrarAbonoFragment;
import com.velvavio.movil.recaudo.RowSelectionListener;
import com.velvavio.movil.ui.adicional.RegistrarAdicionalFragment;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.vista.ad_detail.Ad_detail_activity;
import com.velvavio.movil.vista.configuracion.ConfiguracionFragment;
import com.velvavio.movil.vista.principal.HomeActivity;

import backend.Backend;
import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.function.Predicate;

/** Payments and charges: registering them, their receipts, the payments list and voiding, the collection reports. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends AgainstBackend {

    @Test
    public void paymentFromTheClientDetailsLoanCardLowersItsBalance() {
        Ad_detail_activity detail = openClient(Host.home("cobrador", "cobro2024"), "Ana María");
        // Ana María's loan ID1 card has its own pay button, which opens the payment form.
        Host.tap(loanCard(detail, "ID1").findViewById(R.id.renovar));
        View form = Host.screen(detail, RegistrarAbonoFragment.class);

        ((Spinner) form.findViewById(R.id.spinnerFormapago)).setSelection(1);
        ((EditText) form.findViewById(R.id.textValorAbono)).setText("50000");
        Host.tap(form.findViewById(R.id.textViewSend));
        Host.tap(form.findViewById(R.id.textViewSend));
        // The request is answered asynchronously, so the test waits until the result text is
        // filled.
        Host.idleUntil(() -> !Host.text(form, R.id.textViewResultado).isEmpty());

        assertEquals("Pago registrado por $50,000", Host.text(form, R.id.textViewResultado));
        State.Pago pago = last(backend.state.pagos);
        assertEquals(1, pago.solicitudId);
        assertEquals(50000, pago.valor, 0);
        assertEquals(2, pago.origenId);
        // The loan's balance drops by the payment: 330,000 − 50,000 = 280,000.
        assertEquals(280000, backend.state.figuras(backend.state.solicitud(1)).saldo, 0);
        detail.onBackPressed();
        // Back on the detail, the card is redrawn from the server and has to show the new balance.
        Host.idleUntil(() -> card(detail, "ID1") != null && Host.visibleText(card(detail, "ID1")).contains("280,000"));
        String shown = Host.visibleText(detail.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("280,000"));
    }

    @Test
    public void emptyAmountsAreRefusedAndNothingIsRecorded() {
        Ad_detail_activity detail = openClient(Host.home("cobrador", "cobro2024"), "Ana María");
        Host.tap(loanCard(detail, "ID1").findViewById(R.id.renovar));
        View form = Host.screen(detail, RegistrarAbonoFragment.class);
        // Both counts are taken first, so neither list may grow from the refused taps.
        int pagos = backend.state.pagos.size(), adicionales = backend.state.adicionales.size();

        Host.tap(form.findViewById(R.id.textRegistrarAdicional));
        // An empty charge amount is flagged on the field and nothing is sent.
        assertEquals("!", ((EditText) form.findViewById(R.id.textValorAdicional)).getError().toString());

        Host.tap(form.findViewById(R.id.textViewSend));
        Host.tap(form.findViewById(R.id.textViewSend));
        Host.idleUntil(() -> !Host.text(form, R.id.textViewResultado).isEmpty());
        // The refusal shows in the form's result text, and neither the payments nor the charges
        // grow.
        assertEquals("El valor del pago debe ser mayor que cero", Host.text(form, R.id.textViewResultado));
        assertEquals(pagos, backend.state.pagos.size());
        assertEquals(adicionales, backend.state.adicionales.size());
    }

    @Test
    public void anAdditionalWithoutItsNoteIsNotSent() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        drawer(home, R.id.registrar_adicional);
        View form = Host.screen(home, RegistrarAdicionalFragment.class);
        ((EditText) form.findViewById(R.id.textValorBase)).setText("12000");
        Host.tap(form.findViewById(R.id.textViewSend));
        // The condition never holds, so this only idles for the given bound before the charges are
        // counted.
        Host.idleUntil(() -> false, 500);

        assertEquals("!", ((EditText) form.findViewById(R.id.textObservacion)).getError().toString());
        // Two is the number of charges the server starts with, so no charge was added.
        assertEquals(2, backend.state.adicionales.size());
    }

    @Test
    public void arrearsAreCollectedFromTheLoanCardWithTheirCharge() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        drawer(home, R.id.configuracion);
        // The arrears option is switched on in the settings before the client is opened, so the
        // loan card's arrears button can be used.
        Host.tap(Host.screen(home, ConfiguracionFragment.class).findViewById(R.id.checkAtrasos));
        home.onBackPressed();
        Ad_detail_activity detail = openClient(home, "Jorge Luis");
        Host.tap(loanCard(detail, "ID2").findViewById(R.id.btn_cobrar_atraso));
        View form = Host.screen(detail, RegistrarAbonoFragment.class);
        // The arrears form hides the normal payment section and shows the loan's 16 days of
        // arrears.
        assertFalse(form.findViewById(R.id.linearPagoNormal).isShown());
        assertEquals("16", Host.text(form, R.id.atraso_dia));

        ((EditText) form.findViewById(R.id.textValorAdicional)).setText("15000");
        Host.tap(form.findViewById(R.id.textRegistrarAdicional));
        Host.idleUntil(() -> !Host.text(form, R.id.textViewResultadoAdicional).isEmpty());

        assertEquals("Seguro registrado por $15,000", Host.text(form, R.id.textViewResultadoAdicional));
        State.Adicional charge = last(backend.state.adicionales);
        assertEquals(2, charge.solicitudId);
        assertEquals(2, charge.tipoId);
        assertTrue(charge.atraso);
        // The 15,000 charge is flagged as arrears and counted in the loan's fine figure.
        assertEquals(15000, backend.state.figuras(backend.state.solicitud(2)).multa, 0);
    }

    @Test
    @Config(shadows = Printer.Socket.class)
    public void receiptOfAPaymentIsPrintedSharedAsTextAndAsAnImage() throws Exception {
        // The printer is paired first, so the print button prints instead of reporting that no
        // printer is configured.
        Printer.pair();
        Ad_detail_activity detail = openClient(Host.home("cobrador", "cobro2024"), "Ana María");
        Host.tap(loanDetail(detail, "ID1").findViewById(R.id.textViewAbonar));
        View form = Host.screen(detail, RegistrarAbonoFragment.class);
        ((EditText) form.findViewById(R.id.textValorAbono)).setText("30000");
        Host.tap(form.findViewById(R.id.textViewSend));
        Host.tap(form.findViewById(R.id.textViewSend));
        // The print button appears only after the payment is registered.
        Host.idleUntil(() -> form.findViewById(R.id.textViewImprimir).isShown());

        Host.tap(form.findViewById(R.id.textViewImprimir));
        String printed = Printer.printed();
        // The receipt number is the id the server gave the last payment.
        int receipt = backend.state.pagos.get(backend.state.pagos.size() - 1).id;
        assertTrue(printed, printed.contains("Recibo de pago No. " + receipt) && printed.contains("Valor pagado: $30,000"));

        Host.tap(form.findViewById(R.id.textViewCompartir));
        Intent text = Host.shared(detail);
        // The balance after this 30,000 payment is 330,000 − 30,000 = 300,000.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT), text.getStringExtra(Intent.EXTRA_TEXT).contains("Saldo: $300,000"));

        String[] apps = {"com.whatsapp", "com.whatsapp.w4b", null};
        int[] buttons = {R.id.textViewCompartirFotoWhatsapp, R.id.textViewCompartirFotoWhatsappBusiness, R.id.textViewCompartirOtros};
        // Each of the three image buttons shares to its own package, the last to none; the image
        // must be the server's stored PNG for this receipt, and only the first two buttons add the
        // client's jid.
        for (int i = 0; i < buttons.length; i++) {
            Host.tap(form.findViewById(buttons[i]));
            Intent image = Host.shared(detail);
            assertEquals(apps[i], image.getPackage());
            assertEquals("image/png", image.getType());
            assertArrayEquals(backend.state.documentos.get("recibo-pago-" + receipt + ".png"), Host.downloaded(image));
            assertEquals(i < 2 ? "3012223344@s.whatsapp.net" : null, image.getStringExtra("jid"));
        }
    }

    @Test
    @Config(shadows = Printer.Socket.class)
    public void anInstallmentIsPaidWithAnOptionAndAnInterestDiscountAndPrinted() throws Exception {
        Printer.pair();
        Ad_detail_activity detail = openClient(Host.home("cobrador", "cobro2024"), "Ana María");
        View loan = loanDetail(detail, "ID1");
        // The installment is found by its id text, and its parent row holds that installment's pay
        // button.
        View installment = (View) Host.find(loan, v -> v.getId() == R.id.idcuota && ((TextView) v).getText().toString().equals("ID1010")).getParent();
        Host.tap(installment.findViewById(R.id.renovar));
        View form = Host.screen(detail, RegistrarPagoFragment.class);
        // The form adds a view with id 1 once it has loaded, and that view is tapped as the
        // option.
        Host.idleUntil(() -> form.findViewById(1) != null);

        Host.tap(form.findViewById(1));
        ((EditText) form.findViewById(R.id.textDescuentoInteres)).setText("2000");
        Host.tap(form.findViewById(R.id.textViewSend));
        // The first send fills in the total, 30,000 − 2,000 of interest discount = 28,000; the
        // second send registers it.
        assertEquals("28,000", Host.text(form, R.id.textValorTotal));
        Host.tap(form.findViewById(R.id.textViewSend));

        String printed = Printer.printed();
        assertTrue(printed, printed.contains("Valor pagado: $28,000") && printed.contains("Descuento: $2,000"));
        State.Pago pago = last(backend.state.pagos);
        assertEquals(28000, pago.valor, 0);
        assertEquals(2000, pago.descuento, 0);
        // The installment paid counts toward the loan's paid installments.
        assertEquals(10, backend.state.figuras(backend.state.solicitud(1)).pagadas);
    }

    @Test
    @Config(shadows = Printer.Socket.class)
    public void chargesAreRegisteredForAClientAndOnALoanWithTheirReceipt() throws Exception {
        Printer.pair();
        HomeActivity home = Host.home("cobrador", "cobro2024");
        drawer(home, R.id.registrar_adicional);
        View form = Host.screen(home, RegistrarAdicionalFragment.class);
        Spinner clients = form.findViewById(R.id.spinnerCliente);
        // The spinner entry whose item id is 2 is selected, and the result message confirms it is
        // Jorge Luis.
        for (int i = 0; i < clients.getCount(); i++) if (clients.getAdapter().getItemId(i) == 2) clients.setSelection(i);
        ((EditText) form.findViewById(R.id.textValorBase)).setText("12000");
        ((EditText) form.findViewById(R.id.textObservacion)).setText("Visita de cobro");
        Host.tap(form.findViewById(R.id.textViewSend));
        // The result comes in a dialog, so the test waits until a dialog with that text view
        // exists.
        dialog(R.id.editText3);
        assertEquals("Adicional de $12,000 registrado a Jorge Luis Cardona Ríos",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editText3)).getText().toString());
        assertEquals(2, last(backend.state.adicionales).clienteId);
        assertEquals("Visita de cobro", last(backend.state.adicionales).observacion);
        home.onBackPressed();

        Ad_detail_activity detail = openClient(home, "Jorge Luis");
        Host.tap(loanCard(detail, "ID2").findViewById(R.id.renovar));
        View payment = Host.screen(detail, RegistrarAbonoFragment.class);
        ((EditText) payment.findViewById(R.id.textValorAdicional)).setText("8000");
        Host.tap(payment.findViewById(R.id.textRegistrarAdicional));
        // The charge's print button shows only once the charge is registered.
        Host.idleUntil(() -> payment.findViewById(R.id.textImprimirAdicioinal).isShown());
        assertEquals("Multa registrado por $8,000", Host.text(payment, R.id.textViewResultadoAdicional));
        assertEquals(2, last(backend.state.adicionales).solicitudId);

        Host.tap(payment.findViewById(R.id.textImprimirAdicioinal));
        String printed = Printer.printed();
        // The receipt is numbered with the charge's id on the server.
        assertTrue(printed, printed.contains("Cobro adicional No. 4") && printed.contains("Valor: $8,000"));
        Host.tap(payment.findViewById(R.id.textCompartirAdicional));
        assertTrue(Host.shared(detail).getStringExtra(Intent.EXTRA_TEXT).contains("Concepto: Multa"));

        detail.onBackPressed();
        Host.tap(loanCard(detail, "ID2").findViewById(R.id.adicional));
        View list = Host.screen(detail, CobrosAdicionalesFragment.class);
        // The loan's charges list totals the single 8,000 fine.
        Host.idleUntil(() -> Host.text(list, R.id.totalAbonos).equals("8,000"));
        assertTrue(Host.visibleText(list), Host.visibleText(list).contains("Multa"));

        detail.onBackPressed();
        Host.tap(detail.findViewById(R.id.fabAdicionales));
        View ofClient = Host.screen(detail, CobrosAdicionalesFragment.class);
        // The client's charges total both charges made above: 12,000 + 8,000 = 20,000.
        Host.idleUntil(() -> Host.text(ofClient, R.id.totalAbonos).equals("20,000"));
        assertTrue(Host.visibleText(ofClient), Host.visibleText(ofClient).contains("Visita de cobro"));
    }

    @Test
    public void chargesAreListedByDatesWithTheirDocumentAndOneIsDeleted() throws Exception {
        HomeActivity home = Host.home("admin", "admin123");
        drawer(home, R.id.adicional);
        View list = Host.screen(home, CobrosAdicionalesFragment.class);
        ((EditText) list.findViewById(R.id.textFechaDesde)).setText(Utilities.formatDate(Utilities.addDays(new Date(), -30), "yyyy/MM/dd"));
        Host.tap(list.findViewById(R.id.btnBuscar));
        Host.idleUntil(() -> Host.text(list, R.id.totalAbonos).equals("25,000"));
        assertTrue(Host.visibleText(list), Host.visibleText(list).contains("Luz Dary Gómez Arango"));

        Host.tap(list.findViewById(R.id.btnCompartir));
        Intent document = Host.shared(home);
        assertEquals("application/pdf", document.getType());
        // The shared PDF must be byte for byte the document the server produced under that prefix.
        assertArrayEquals(document(backend, "adicionales-"), Host.downloaded(document));

        // The row is found by the client's name, two parents up from its text view.
        View row = (View) Host.find(list.findViewById(R.id.content_container),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Andrés Felipe Torres Mejía")).getParent().getParent();
        Host.tap(Host.find(row, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Eliminar")));
        // The delete asks for confirmation, and its send button confirms it.
        Host.tap(dialog(R.id.send_button).findViewById(R.id.send_button));
        // The total falls from 25,000 to 20,000, so the deleted charge was 5,000, leaving only
        // charge 1.
        Host.idleUntil(() -> Host.text(list, R.id.totalAbonos).equals("20,000"));
        assertEquals(1, backend.state.adicionales.size());
        assertEquals(1, backend.state.adicionales.get(0).id);
    }

    @Test
    @Config(shadows = {Printer.Socket.class, Gallery.class})
    public void paymentsAreListedByDatesAndAReceiptIsViewedSharedAndPrinted() throws Exception {
        Printer.pair();
        HomeActivity home = Host.home("cobrador", "cobro2024");
        drawer(home, R.id.pagos);
        View list = Host.screen(home, PagoDetalleFragment.class);
        ((EditText) list.findViewById(R.id.textFechaDesde)).setText(Utilities.formatDate(Utilities.addDays(new Date(), -7), "yyyy/MM/dd"));
        Host.tap(list.findViewById(R.id.btnBuscar));
        // Three payments within the last seven days add up to 270,000.
        Host.idleUntil(() -> Host.text(list, R.id.totalAbonos).equals("270,000"));
        RecyclerView rows = list.findViewById(R.id.ratingRecylerView);
        assertEquals(3, rows.getAdapter().getItemCount());

        Host.tap(rows.getChildAt(0).findViewById(R.id.prestamo));
        Dialog receipt = dialog(R.id.imagen_comprobante);
        assertNotNull(((ImageView) receipt.findViewById(R.id.imagen_comprobante)).getDrawable());
        Host.tap(receipt.findViewById(R.id.btnImprimir));
        String printed = Printer.printed();
        // The first row's receipt is payment 1, printed with the balance left after it.
        assertTrue(printed, printed.contains("Recibo de pago No. 1") && printed.contains("Saldo: $510,000"));
        Host.tap(receipt.findViewById(R.id.send_button));
        Intent image = Host.shared(home);
        assertEquals("image/jpeg", image.getType());
        // The image is shared as the address Gallery returned, and the saved bitmap is 420 wide.
        assertEquals(Gallery.saved, image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(420, Gallery.image.getWidth());
    }

    @Test
    public void theAdministratorVoidsAPaymentFromTheLoansPaymentsAndItsBalanceIsRestored() {
        Ad_detail_activity detail = openClient(Host.home("admin", "admin123"), "Ana María");
        Host.tap(loanDetail(detail, "ID1").findViewById(R.id.btnPagos));
        View list = Host.screen(detail, PagoDetalleFragment.class);
        // Before voiding, the loan's payments total 270,000.
        Host.idleUntil(() -> Host.text(list, R.id.totalAbonos).equals("270,000"));

        RecyclerView rows = list.findViewById(R.id.ratingRecylerView);
        // The third row is payment 3; voiding it brings the total to 180,000, so it was 90,000 and
        // the balance rises from 330,000 to 420,000.
        Host.tap(rows.getChildAt(2).findViewById(R.id.btnEliminar));
        Host.idleUntil(() -> Host.text(list, R.id.totalAbonos).equals("180,000"));

        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(ShadowToast.showedToast("Pago No. 3 anulado; saldo del préstamo $420,000"));
        assertTrue(backend.state.pagos.stream().noneMatch(p -> p.id == 3));
        assertEquals(420000, backend.state.figuras(backend.state.solicitud(1)).saldo, 0);
    }

    @Test
    public void collectionPerClientIsListedByPaymentMethodWithItsDocument() throws Exception {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        drawer(home, R.id.pagosCliente);
        View report = Host.screen(home, RecaudoClienteFragment.class);
        from(report, -7);
        ((Spinner) report.findViewById(R.id.spinnerFormapago)).setSelection(2);
        // The looper is idled so the spinner's selection takes effect before the search runs.
        shadowOf(getMainLooper()).idle();
        Host.tap(report.findViewById(R.id.btnBuscar));
        // The 90,000 total for this payment method is Ana María's 75,000 plus 15,000.
        Host.idleUntil(() -> Host.text(report, R.id.totalAbonos).equals("90,000"));
        String shown = Host.visibleText(report.findViewById(R.id.content_container));
        assertTrue(shown, shown.contains("Ana María Restrepo Vélez") && shown.contains("75,000") && shown.contains("15,000"));

        Host.tap(report.findViewById(R.id.btnCompartir));
        byte[] pdf = Host.downloaded(Host.shared(home));
        assertArrayEquals(document(backend, "abono-clientes-"), pdf);
    }

    @Test
    public void dailyCollectionIsListedForTheAdministratorWithItsDocument() throws Exception {
        HomeActivity home = Host.home("admin", "admin123");
        drawer(home, R.id.pagosClienteDia);
        View report = Host.screen(home, AbonoClienteDiaFragment.class);
        String day = Utilities.formatDate(Utilities.addDays(new Date(), -10), "yyyy/MM/dd");
        // The report loads by itself; the test waits for the row of the day ten days back.
        Host.idleUntil(() -> Host.visibleText(report).contains(day));
        String shown = Host.visibleText(report.findViewById(R.id.content_container));
        // That row shows, line by line, the day, one payment and its 30,000.
        assertTrue(shown, shown.contains(day + "\n1\n30,000"));

        Host.tap(report.findViewById(R.id.btnCompartir));
        byte[] pdf = Host.downloaded(Host.shared(home));
        assertArrayEquals(document(backend, "abono-cliente-dia-"), pdf);
    }

    @Test
    public void totalsPerPaymentMethodDrillDownToTheClientsThatPaidSo() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        drawer(home, R.id.medioPago);
        // This screen is looked up by RowSelectionListener, the class it is shown as.
        View report = Host.screen(home, RowSelectionListener.class);
        from(report, -7);
        Host.tap(report.findViewById(R.id.btnBuscar));
        Host.idleUntil(() -> Host.visibleText(report).contains("180,000"));
        View transfers = (View) Host.find(report.findViewById(R.id.tableFormaPago),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Transferencia"));
        // Two parents up from the method's name is its table row, which holds that method's 90,000
        // total.
        assertTrue(Host.visibleText((View) transfers.getParent().getParent()).contains("90,000"));

        // Tapping a method opens the per-client report, already filtered to it.
        Host.tap(transfers);
        View clients = Host.screen(home, RecaudoClienteFragment.class);
        Host.idleUntil(() -> Host.text(clients, R.id.totalAbonos).equals("90,000"));
        assertTrue(Host.visibleText(clients).contains("Ana María Restrepo Vélez"));
    }

    @Test
    public void collectionPerCollectorSumsEachUsersPayments() {
        HomeActivity home = Host.home("admin", "admin123");
        drawer(home, R.id.reporte_cobrador);
        View report = Host.screen(home, RecaudoCobradorFragment.class);
        from(report, -30);
        Host.tap(report.findViewById(R.id.btnBuscar));
        // Of the 500,000 collected, 470,000 is Carlos Pérez Mora's, and Laura Gómez Ruiz is listed
        // too.
        Host.idleUntil(() -> Host.text(report, R.id.totalAbonos).equals("500,000"));
        String shown = Host.visibleText(report.findViewById(R.id.content_container));
        assertTrue(shown, shown.contains("Carlos Pérez Mora") && shown.contains("470,000") && shown.contains("Laura Gómez Ruiz"));
    }

    // ---- helpers: what a user sees and taps ----

    /** The dialog the app shows last, once it is one with the view. */
    private static Dialog dialog(int view) {
        // The latest dialog may be an older one, so the wait also requires it to contain the view.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(view) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The document the replacement made and serves whose name starts so. */
    private static byte[] document(Backend backend, String name) {
        // The first entry the map yields with that prefix is returned, and null when none matches.
        for (java.util.Map.Entry<String, byte[]> d : backend.state.documentos.entrySet())
            if (d.getKey().startsWith(name)) return d.getValue();
        return null;
    }

    /** The phone's picture gallery: keeps the image the app saves there and answers its address. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Both are static, so they keep the last image saved by any test until the next save
         * replaces them.
         */
        static Bitmap image;
        static Uri saved;

        @Implementation
        protected static String insertImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
            image = bitmap;
            // Every save answers this same address.
            saved = Uri.parse("content://media/external/images/media/1");
            return saved.toString();
        }
    }

    /** Taps the client's card on the home list and opens the client detail it starts, once its loans show. */
    private static Ad_detail_activity openClient(HomeActivity home, String name) {
        // A text view that contains the name matches, and the first one found is tapped.
        Predicate<View> client = v -> v instanceof TextView && ((TextView) v).getText().toString().contains(name);
        Host.idleUntil(() -> Host.find(home.findViewById(R.id.recycler_view), client) != null);
        Host.tap(Host.find(home.findViewById(R.id.recycler_view), client));
        Intent started = shadowOf(home).getNextStartedActivity();
        Ad_detail_activity detail = Robolectric.buildActivity(Ad_detail_activity.class, started).setup().get();
        // The detail is ready once a loan's pay button is drawn.
        Host.idleUntil(() -> Host.find(detail.findViewById(android.R.id.content), v -> v.getId() == R.id.renovar) != null);
        return detail;
    }

    /** The loan card whose id text shows the loan's id, once the client detail shows it. */
    private static View loanCard(Activity detail, String loanId) {
        Host.idleUntil(() -> card(detail, loanId) != null);
        return card(detail, loanId);
    }

    /** The loan card whose id text shows the loan's id. */
    private static View card(Activity detail, String loanId) {
        View id = Host.find(detail.findViewById(android.R.id.content),
                v -> v.getId() == R.id.idprestamo && ((TextView) v).getText().toString().equals(loanId));
        // The card is the parent of its id text; null means it is not shown yet.
        return id == null ? null : (View) id.getParent();
    }

    /** Picks the start of a report's date range, the given days before today. */
    private static void from(View report, int days) {
        ((EditText) report.findViewById(R.id.textFechaDesde)).setText(Utilities.formatDate(Utilities.addDays(new Date(), days), "yyyy/MM/dd"));
    }

    /** Taps the drawer entry as a user would. */
    private static void drawer(HomeActivity home, int entry) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        // The drawer action commits a fragment change, which runs only once the main looper is
        // idled.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the loan's card on the client detail and returns the loan detail it opens, once the loan is shown. */
    private static View loanDetail(Ad_detail_activity detail, String loanId) {
        // Tapping the card's body, not its pay button, opens the loan detail, which is ready once
        // its rating card shows.
        Host.tap(card(detail, loanId).findViewById(R.id.linear_layout_card_view));
        View loan = Host.screen(detail, LoanDetailFragment.class);
        Host.idleUntil(() -> loan.findViewById(R.id.card_viewRating).isShown());
        return loan;
    }

    private static <T> T last(java.util.List<T> items) {
        // An empty list makes get throw, failing the test.
        return items.get(items.size() - 1);
    }
}
