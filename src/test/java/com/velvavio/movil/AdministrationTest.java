/*
 * Robolectric tests that log in as admin or collector and drive the administration screens. They
 * check both what the screen shows and the state kept in backend.state. Each test opens a screen
 * from the drawer through Host, fills fields, clicks, and waits with Host.idleUntil until the
 * screen or the backend state changes. The private helpers at the end locate views by visible
 * text: withText finds one text view, row and tableRow reach the list or table row around it, and
 * tapCell clicks a cell in such a row. The h2000dp qualifier gives a very tall screen, so lists
 * lay out more rows for these text searches to find.
 */
package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvavio.movil.recaudo.CambiarClaveFragment;
import com.velvavio.movil.ruta.Ruta;
import com.velvavio.movil.ruta.RutaDao;
import com.velvavio.movil.utilidad.Utilities;
import com.velvavio.movil.vista.autenticacion.AutenticacionActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Administration: collectors and passwords, bases, expenses, routes, products and price lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AdministrationTest extends AgainstBackend {

    /**
     * Lists collectors, changes one collector's password, deletes another collector, then checks
     * logins against both changes.
     */
    @Test
    public void collectorsListedOnesPasswordChangedAnotherDeleted() {
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.cobradores);
        Host.idleUntil(() -> shown(home).contains("cobradora"));
        // The row text follows UserAdapter's binding order: name, user name, document, role,
        // route.
        assertTrue(shown(home), shown(home).contains("Diana Ríos Vélez\ncobradora\n43567890\nCobrador\nRuta Norte\n"));

        // withText matches whole texts, so "cobrador" finds that user's row and not the row of
        // "cobradora".
        row(home, "cobrador").findViewById(R.id.btnCambiarClave).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof CambiarClaveFragment);
        ((TextView) home.findViewById(R.id.textClave)).setText("nueva2025 ");
        ((TextView) home.findViewById(R.id.textConfirmarClave)).setText("nueva2025");
        home.findViewById(R.id.btnModificar).performClick();
        Host.idleUntil(() -> "Clave de cobrador modificada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("nueva2025", backend.state.usuario("cobrador").clave);

        // Returning to the list makes it load again, which the wait for "cobradora" confirms.
        home.onBackPressed();
        Host.idleUntil(() -> shown(home).contains("cobradora"));
        row(home, "cobradora").findViewById(R.id.btnEliminar).performClick();
        // send_button is the confirm button of the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
        Host.idleUntil(() -> !shown(home).contains("cobradora"));
        assertEquals("Usuario cobradora eliminado", ShadowToast.getTextOfLatestToast());
        assertNull(backend.state.usuario("cobradora"));

        assertEquals(AutenticacionActivity.class.getName(), Host.logOut(home).getComponent().getClassName());
        // logIn returns null when the login is refused. The deleted user, and the old password of
        // the other user, are both refused, while the new password is accepted.
        assertNull(Host.logIn(Host.launch(), "cobradora", "norte2024", "velvavio"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no existe"));
        assertNull(Host.logIn(Host.launch(), "cobrador", "cobro2024", "velvavio"));
        assertNotNull(Host.logIn(Host.launch(), "cobrador", "nueva2025", "velvavio"));
    }

    @Test
    public void collectorRegisteredWithPhotoLogsInToHisRoute() {
        // The permissions are granted up front, so the picture source dialog opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.registrar_cobrador);
        home.findViewById(R.id.imageSelected).performClick();
        shadowOf(getMainLooper()).idle();
        // Picks item 1 of the picture source dialog; pickImage then answers whatever activity that
        // choice started for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickImage(home);
        Host.idleUntil(() -> "Subida con exito".equals(ShadowToast.getTextOfLatestToast()));

        ((Spinner) home.findViewById(R.id.spinnerRuta)).setSelection(1);
        ((TextView) home.findViewById(R.id.editTextNombre)).setText("Pedro Arango");
        ((TextView) home.findViewById(R.id.editTextDocumento)).setText("1037000111");
        ((TextView) home.findViewById(R.id.editTextClave)).setText("pedro123");
        home.findViewById(R.id.textViewSend).performClick();
        // Waits for both the user to exist in the backend and the credentials dialog, recognised
        // by its copy button, to appear.
        Host.idleUntil(() -> backend.state.usuario("1037000111") != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.copiar_button) != null);
        assertEquals("1037000111", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textUsuario)).getText().toString());

        State.Usuario pedro = backend.state.usuario("1037000111");
        // The name typed as "Pedro Arango" is stored in capitals.
        assertEquals("PEDRO ARANGO", pedro.nombres);
        assertEquals(10, pedro.rolId);
        assertEquals(List.of(2), pedro.rutas);
        assertTrue(pedro.foto, backend.state.imagenes.get(pedro.foto).length > 0);

        Host.logOut(home);
        HomeActivity his = Host.home("1037000111", "pedro123");
        assertTrue(Host.openDrawer(his).contains("PEDRO ARANGO"));
        // After his login, the local route store holds only the route assigned at registration.
        List<Ruta> routes = new RutaDao(his).findAll();
        assertEquals(1, routes.size());
        assertEquals("Ruta Norte", routes.get(0).getNombreRuta());
    }

    /**
     * Registers a collector with no document and checks the form refuses it without calling the
     * backend.
     */
    @Test
    public void collectorWithoutDocumentIsRefusedByTheForm() {
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.registrar_cobrador);
        int users = backend.state.usuarios.size();
        ((TextView) home.findViewById(R.id.editTextNombre)).setText("Pedro Arango");
        ((TextView) home.findViewById(R.id.editTextClave)).setText("pedro123");
        home.findViewById(R.id.textViewSend).performClick();
        // The condition is never true, so the call only lets pending work run up to idleUntil's
        // own limit, giving any request a chance to reach the backend before the user count is
        // compared.
        Host.idleUntil(() -> false);
        // The empty document field gets the "!" error, and a dialog names the missing document.
        assertEquals("!", ((TextView) home.findViewById(R.id.editTextDocumento)).getError().toString());
        assertTrue(Host.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("documento"));
        assertEquals(users, backend.state.usuarios.size());
    }

    @Test
    public void baseRegisteredThenListedAndDeleted() {
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.registrar_base);
        ((TextView) home.findViewById(R.id.textValorBase)).setText("150000");
        ((TextView) home.findViewById(R.id.textObservacion)).setText("Base Ruta Sur");
        home.findViewById(R.id.textViewSend).performClick();
        Host.idleUntil(() -> home.findViewById(R.id.textViewSend).getVisibility() == View.GONE);
        assertEquals("Base registrada", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editText3)).getText().toString());
        // Index 2 is the third base, the new one. Two bases exist before and after, as the size
        // assert at the end shows.
        State.Base base = backend.state.bases.get(2);
        assertEquals("Base Ruta Sur", base.nombre);
        assertEquals(150000, base.valor, 0);
        assertEquals(java.time.LocalDate.now(), base.fecha);

        Host.tapDrawer(home, R.id.lista_bases);
        Host.idleUntil(() -> shown(home).contains("Base Ruta Sur"));
        // The total of 700000 includes the new 150000, so the other two bases add up to 550000,
        // which is the total again after the delete.
        assertEquals(Utilities.formatMoney(700000.0), ((TextView) home.findViewById(R.id.totalAbonos)).getText().toString());
        tapCell(home, "Base Ruta Sur", "Eliminar");
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
        Host.idleUntil(() -> !shown(home).contains("Base Ruta Sur"));
        assertEquals(Utilities.formatMoney(550000.0), ((TextView) home.findViewById(R.id.totalAbonos)).getText().toString());
        assertEquals(2, backend.state.bases.size());
    }

    /**
     * A collector sees only his own expenses, adds one and deletes another.
     */
    @Test
    public void collectorListsRegistersAndDeletesHisExpenses() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        Host.tapDrawer(home, R.id.reporte_gastos);
        Host.idleUntil(() -> shown(home).contains("Transporte"));
        // An expense that exists in the backend but is not shown to this collector.
        assertFalse(shown(home), shown(home).contains("Papelería"));
        // Starts at 12000, and adding 9500 below makes the 21500 the wait checks for.
        assertEquals(Utilities.formatMoney(12000.0), ((TextView) home.findViewById(R.id.totalGastos)).getText().toString());

        ((TextView) home.findViewById(R.id.spinnerClasificacion)).setText("Alimentación");
        ((TextView) home.findViewById(R.id.valor_gasto)).setText("9500");
        // On this screen btnMaps submits the expense.
        home.findViewById(R.id.btnMaps).performClick();
        TextView total = home.findViewById(R.id.totalGastos);
        Host.idleUntil(() -> total.getText().toString().equals(Utilities.formatMoney(21500.0)));
        assertTrue(shown(home), shown(home).contains("Alimentación\n" + Utilities.formatMoney(9500.0)));
        // Index 3 is the fourth expense, the one just added; deleting "Transporte" brings the
        // count back to 3.
        State.Gasto gasto = backend.state.gastos.get(3);
        assertEquals(2, gasto.usuarioId);
        assertEquals(2, gasto.tipoGastoId);
        assertEquals(9500, gasto.valor, 0);

        tapCell(home, "Transporte", "Eliminar");
        Host.idleUntil(() -> !shown(home).contains("Transporte"));
        assertEquals("Gasto eliminado", ShadowToast.getTextOfLatestToast());
        assertEquals(3, backend.state.gastos.size());
    }

    /**
     * Creates a route, checks the collector form offers it, renames it, then deletes it.
     */
    @Test
    public void routeCreatedIsOfferedThenRenamedAndDeleted() {
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.rutas);
        Host.idleUntil(() -> shown(home).contains("Ruta Norte"));
        ((TextView) home.findViewById(R.id.nombre_ruta)).setText("Ruta Sur");
        home.findViewById(R.id.btnMaps).performClick();
        // Waits on the table container, not on the whole frame that also holds the name field just
        // typed into.
        Host.idleUntil(() -> table(home).contains("Ruta Sur"));
        assertEquals("Ruta Sur", backend.state.ruta(3).nombre);

        Host.tapDrawer(home, R.id.registrar_cobrador);
        Spinner routes = home.findViewById(R.id.spinnerRuta);
        // Two existing routes plus the new one. After the delete below, the local store is back to
        // 2.
        assertEquals(3, routes.getCount());
        assertTrue(Host.visibleText(routes.getAdapter().getView(2, null, routes)).contains("Ruta Sur"));

        Host.tapDrawer(home, R.id.rutas);
        Host.idleUntil(() -> shown(home).contains("Ruta Sur"));
        // "Modificar" opens the edit dialog, which also carries the delete button used further
        // down.
        tapCell(home, "Ruta Sur", "Modificar");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.nombre_ruta)).setText("Ruta Sur Oriente");
        edit.findViewById(R.id.send_button).performClick();
        Host.idleUntil(() -> shown(home).contains("Ruta Sur Oriente"));
        assertEquals("Ruta Sur Oriente", backend.state.ruta(3).nombre);

        tapCell(home, "Ruta Sur Oriente", "Modificar");
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        Host.idleUntil(() -> !shown(home).contains("Ruta Sur"));
        assertNull(backend.state.ruta(3));
        assertEquals(2, new RutaDao(home).findAll().size());
    }

    /**
     * Adds and renames a price list, registers a product with two prices and an image, then
     * deletes one price and saves again.
     */
    @Test
    public void priceListAddedAndRenamedThenProductRegisteredWithPricesAndImageBrowsedAndAPriceDeleted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        HomeActivity home = Host.home("admin", "admin123");
        Host.tapDrawer(home, R.id.lista_precios);
        Host.idleUntil(() -> shown(home).contains("Independiente"));
        ((TextView) home.findViewById(R.id.nombre_lista)).setText("Mayorista");
        home.findViewById(R.id.btnMaps).performClick();
        Host.idleUntil(() -> table(home).contains("Mayorista"));
        tapCell(home, "Mayorista", "Modificar");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.nombre_ruta)).setText("Mayorista VIP");
        rename.findViewById(R.id.send_button).performClick();
        Host.idleUntil(() -> shown(home).contains("Mayorista VIP"));
        // The new list takes id 4.
        assertEquals("Mayorista VIP", backend.state.tipoCliente(4).nombre);

        Host.tapDrawer(home, R.id.registrar_producto);
        ((TextView) home.findViewById(R.id.editTextReferencia)).setText("Televisor 55");
        ((TextView) home.findViewById(R.id.editTexCodigo)).setText("TV-55");
        ((TextView) home.findViewById(R.id.editTextCaracteristica)).setText("4K, smart");
        Spinner lists = home.findViewById(R.id.spinnerListaPrecio);
        // Spinner positions 0 and 3 end up as price lists 1 and 4 in the product's stored prices.
        addPrice(home, lists, 0, "2100000");
        addPrice(home, lists, 3, "1900000");
        assertTrue(shown(home), shown(home).contains("Comerciante") && shown(home).contains("Mayorista VIP"));
        home.findViewById(R.id.imageSelected).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pickImage(home);
        Host.idleUntil(() -> !backend.state.imagenes.isEmpty());
        home.findViewById(R.id.textViewSend).performClick();
        // A third product in the backend means the save reached it.
        Host.idleUntil(() -> backend.state.productos.size() == 3);
        State.Producto tv = backend.state.productos.get(2);
        assertEquals("TV-55", tv.codigo);
        assertTrue(backend.state.imagenes.containsKey(tv.imagen));
        assertEquals(2, tv.precios.size());
        assertEquals(4, tv.precios.get(1).tipoClienteId);
        assertEquals(1900000, tv.precios.get(1).valor, 0);

        Host.tapDrawer(home, R.id.productos);
        // Products are listed only after btnDescargar is pressed.
        home.findViewById(R.id.btnDescargar).performClick();
        Host.idleUntil(() -> shown(home).contains("Televisor 55"));
        assertTrue(shown(home), shown(home).contains("Nevera 250 L\nNV-250\nNo frost, dos puertas"));
        View row = (View) withText(home.findViewById(R.id.ratingRecylerView), "Televisor 55").getParent();
        row.findViewById(R.id.editar).performClick();
        Host.idleUntil(() -> shown(home).contains("Mayorista VIP"));
        View price = (View) withText(home.findViewById(R.id.recyclerReferencias), "Mayorista VIP").getParent();
        price.findViewById(R.id.btnEliminar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_button).performClick();
        // The price row disappears as soon as the delete is confirmed, before anything is saved.
        assertFalse(Host.visibleText(home.findViewById(R.id.recyclerReferencias)).contains("Mayorista VIP"));
        ((TextView) home.findViewById(R.id.editTextReferencia)).setText("Televisor 55");
        home.findViewById(R.id.textViewSend).performClick();
        home.onBackPressed(); // the user leaves before the reply comes
        // tv is the object read from backend.state above, so this wait ends only when the save
        // updates that same product's prices.
        Host.idleUntil(() -> tv.precios.size() == 1);
        assertEquals(1, tv.precios.get(0).tipoClienteId);
        assertEquals("TV-55", tv.codigo);
        assertEquals("4K, smart", tv.caracteristicas);
        // Saving the edit changes the existing product instead of adding a fourth one.
        assertEquals(3, backend.state.productos.size());
    }

    /** Answers the gallery the screen opened with a small picture. */
    private static void pickImage(Activity host) {
        // Takes the next intent the screen started for a result, answers it RESULT_OK with a
        // content URI, and registers an 8x8 PNG as that URI's data.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // Any URI works, because its input stream is registered just below.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Lets the screen handle the result before the caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** Chooses a price list on the product form and adds the price typed for it. */
    private static void addPrice(HomeActivity home, Spinner lists, int list, String price) {
        // The idle after the selection lets the spinner's selection callback run before the price
        // is typed and added.
        lists.setSelection(list);
        shadowOf(getMainLooper()).idle();
        ((TextView) home.findViewById(R.id.editTextValor)).setText(price);
        home.findViewById(R.id.btnAgregar).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The view under root that shows exactly this text. */
    private static TextView withText(View root, String text) {
        // Depth-first search in child order that returns the first text view whose whole text
        // equals the one given, or null if none does.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** What the screen in the home screen's frame shows. */
    private static String shown(HomeActivity home) {
        // Reads the frame that holds the current fragment, so the drawer and toolbar are not
        // included.
        return Host.visibleText(home.findViewById(R.id.frameContainer));
    }

    /** What the table of the screen in the home screen's frame shows. */
    private static String table(HomeActivity home) {
        return Host.visibleText(home.findViewById(R.id.content_container));
    }

    /** The list row of the user with this user name. */
    private static View row(HomeActivity home, String user) {
        // Takes the matched text view's direct parent as the row.
        return (View) withText(home.findViewById(R.id.ratingRecylerView), user).getParent();
    }

    /** Taps the cell showing cellText in the table row that shows rowText. */
    private static void tapCell(HomeActivity home, String rowText, String cellText) {
        // A cell matches when its visible text, trimmed, equals cellText; the first matching cell
        // is clicked.
        View row = tableRow(home.findViewById(R.id.content_container), rowText);
        for (int i = 0; row != null && i < ((ViewGroup) row).getChildCount(); i++) {
            View cell = ((ViewGroup) row).getChildAt(i);
            if (Host.visibleText(cell).trim().equals(cellText)) {
                cell.performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached when no row matched or the row had no such cell; the message includes the screen
        // text.
        throw new AssertionError("no cell " + cellText + " beside " + rowText + " in\n" + shown(home));
    }

    private static View tableRow(View view, String rowText) {
        // A parent is checked before its children, so the outermost horizontal LinearLayout whose
        // text contains rowText is returned. The match is by substring, so "Ruta Sur" also matches
        // a row showing "Ruta Sur Oriente".
        if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL
                && Host.visibleText(view).contains(rowText)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = tableRow(((ViewGroup) view).getChildAt(i), rowText);
            if (row != null) return row;
        }
        return null;
    }
}
