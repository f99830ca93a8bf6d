package com.velvavio.movil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velvavio.movil.vista.ad_detail.NuevoClienteActivity;
import com.velvavio.movil.vista.principal.HomeActivity;

import backend.Backend;
import backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10: a client's records, from the home screen and the client's detail. */
@RunWith(RobolectricTestRunner.class)
public class ClientRecordsTest {

    private Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(Backend.DEFAULT_PORT);
        Host.prepare();
        // The phone has shared storage (Environment.isExternalStorageManager and the documents folder).
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void registersAClientWithAPhotoFromTheHomeButton() {
        HomeActivity home = Host.home("cobrador", "cobro2024");
        home.findViewById(R.id.fab).performClick();
        Activity form = Robolectric.buildActivity(NuevoClienteActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Host.idleUntil(() -> ((android.view.ViewGroup) form.findViewById(R.id.llCheckBox)).getChildCount() == 7);

        form.findViewById(R.id.imageSelected).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(options).clickOnItem(0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Host.idleUntil(() -> !backend.state.imagenes.isEmpty());

        type(form, R.id.editTextNombre, "Rosa Elena");
        type(form, R.id.editTextApellido, "Quintero");
        type(form, R.id.editTextDocumento, "52111333");
        type(form, R.id.editTextCelular, "3001112233");
        type(form, R.id.editTexDireccion, "Calle 1 # 2-3");
        form.findViewById(R.id.llCheckBox).findViewById(1).performClick();
        form.findViewById(R.id.textViewSend).performClick();
        Host.idleUntil(() -> current(form) instanceof com.velvavio.movil.ficha.RegistrarPrestamoFragment);

        State.Cliente saved = backend.state.clientes.get(backend.state.clientes.size() - 1);
        assertEquals("ROSA ELENA", saved.nombres);
        assertEquals(1, saved.rutaId);
        assertEquals(java.util.List.of(1), saved.dias);
        assertNotNull(backend.state.imagenes.get(saved.foto));
        pullToRefresh(home.findViewById(R.id.swipe_refresh_layout_1));
        Host.idleUntil(() -> Host.visibleText(home.findViewById(R.id.recycler_view)).contains("ROSA ELENA QUINTERO"));
        assertTrue(Host.visibleText(home.findViewById(R.id.recycler_view)).contains("ROSA ELENA QUINTERO"));
    }

    /** A pull on the list, as the finger's gesture ends: the layout calls its refresh listener. */
    private static void pullToRefresh(android.view.View layout) {
        try {
            java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Fragment current(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }
}
