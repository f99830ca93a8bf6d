package com.velvavio.movil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvavio.movil.vista.principal.HomeActivity;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientListTest {

    private Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(Backend.DEFAULT_PORT);
        Host.prepare();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void homeListsTheCollectorsRouteClientsWithTheirFigures() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        String shown = Host.visibleText(home.findViewById(R.id.recycler_view));
        assertTrue(shown, shown.contains("Jorge Luis Cardona Ríos"));
        assertFalse(shown, shown.contains("Luz Dary"));
    }
}
