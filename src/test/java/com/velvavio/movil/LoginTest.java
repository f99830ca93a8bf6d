/*
 * Drives the login screen under Robolectric through the Host helpers and checks the three ways a
 * login can end. A good login starts HomeActivity and fills the session preferences and the local
 * route, payment-mode and user tables. A wrong password starts nothing and shows the server's
 * message as a toast. An empty password is flagged on its field before any toast appears. Each
 * test launches its own AutenticacionActivity, and the session and tables are read back through
 * that same activity as context.
 */
package com.velvavio.movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.velvavio.movil.paymentmode.PaymentMode;
import com.velvavio.movil.paymentmode.PaymentModeDao;
import com.velvavio.movil.ruta.Ruta;
import com.velvavio.movil.ruta.RutaDao;
import com.velvavio.movil.user.UserDao;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.vista.autenticacion.AutenticacionActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AgainstBackend {

    @Test
    public void collectorLogsInToHomeWithSessionAndTablesFilled() {
        AutenticacionActivity login = Host.launch();

        // The failing tests assert that this result is null, so a null here means no next screen
        // was started.
        Intent home = Host.logIn(login, "cobrador", "cobro2024", "velvavio");

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        SessionManager session = new SessionManager(login);
        assertEquals("cobrador", session.getUser());
        assertEquals("velvavio", session.getCompanySlug());
        assertEquals("2", session.getString("rol"));
        assertEquals("Carlos Pérez Mora", session.getDisplayName());
        assertEquals("#2c3e50", session.getSecondaryColor());

        // The tables are read as soon as logIn returns, so the login must already have stored its
        // routes, payment modes and users by this point.
        List<Ruta> routes = new RutaDao(login).findAll();
        assertEquals(1, routes.size());
        assertEquals("Ruta Centro", routes.get(0).getNombreRuta());
        List<PaymentMode> modes = new PaymentModeDao(login).findAll();
        assertEquals(4, modes.size());
        assertEquals("Diario", modes.get(0).getName());
        assertEquals(Integer.valueOf(30), modes.get(3).getDays());
        assertEquals("carlos.perez@velvavio.example", new UserDao(login).findUser(2).getPersonEmail());

        // HomeActivity is built from the very intent the login started, so it opens with whatever
        // that intent carries and with the session just filled.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        String drawer = Host.openDrawer(homeActivity);
        assertTrue(drawer, drawer.contains("Carlos Pérez Mora"));
        assertTrue(drawer, drawer.contains("Inicio"));
    }

    @Test
    public void wrongPasswordKeepsLoginScreenWithServerMessage() {
        AutenticacionActivity login = Host.launch();

        Intent next = Host.logIn(login, "cobrador", "otra-clave", "velvavio");

        // A null intent and a visible login button together show that the app stayed on the login
        // screen.
        assertNull(next);
        assertEquals("Clave incorrecta", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.loginBtn).isShown());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        AutenticacionActivity login = Host.launch();

        Intent next = Host.logIn(login, "cobrador", "", "velvavio");

        assertNull(next);
        assertEquals("!", ((EditText) login.findViewById(R.id.login_password)).getError().toString());
        // No toast at all, unlike the wrong-password case, shows that no server answer came back
        // for the empty password.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
