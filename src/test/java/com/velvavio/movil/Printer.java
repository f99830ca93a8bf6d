package com.velvavio.movil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.velvavio.movil.utilidad.SessionManager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The phone's paired Bluetooth printer: a test that prints runs with @Config(shadows = Printer.Socket.class). */
final class Printer {

    private Printer() {
    }

    /** Pairs a Bluetooth printer as the phone's settings would, and keeps its address as the app's settings do. */
    static void pair() {
        Socket.last = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("MTP-II Printer");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        new SessionManager(RuntimeEnvironment.getApplication()).setPrinterAddress(printer.getAddress());
    }

    /** What the printer received, once it arrived. */
    static String printed() throws IOException {
        Host.idleUntil(() -> Socket.last != null && available() > 0);
        Host.idleUntil(() -> false, 300);
        byte[] bytes = new byte[available()];
        Socket.last.getOutputStreamSink().read(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int available() {
        try {
            return Socket.last.getOutputStreamSink().available();
        } catch (IOException e) {
            return 0;
        }
    }

    /** The phone's Bluetooth socket, remembered so the test reads what the app wrote to the printer. */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        static Socket last;

        @Implementation
        @Override
        protected OutputStream getOutputStream() {
            last = this;
            return super.getOutputStream();
        }
    }
}
