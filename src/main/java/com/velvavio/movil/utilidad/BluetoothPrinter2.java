/*
 * Prints a text to a paired Bluetooth printer in one blocking call. print stores the printer name
 * and calls connect, which picks the first bonded device whose name contains that name or whose
 * address equals it. connect then replaces any earlier socket with one on RFCOMM channel 1 and
 * keeps its streams in fields. print then writes the text to the output stream. Failures in either
 * step are appended to log and shown as a toast.
 */
package com.velvavio.movil.utilidad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.velvavio.movil.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinter2 {

    BluetoothDevice device;
    BluetoothSocket socket;
    OutputStream outputStream;
    InputStream inputStream;
    BluetoothAdapter adapter;

    String printerName;

    Context context;

    /**
     * Appended to and never cleared, so each later failure's toast also repeats every earlier
     * message from this instance.
     */
    String log = "";


    private String tag = BluetoothPrinter2.class.getSimpleName().toUpperCase();

    public BluetoothPrinter2(Context context) {
        this.context = context;
    }

    /**
     * Runs on the calling thread and blocks during socket.connect. If no bonded name or address matches,
     * device stays null, and the exception ends in the catch toast.
     */
    public void connect() {
        adapter = BluetoothAdapter.getDefaultAdapter();

        try {

            // The enable request only starts the system screen; the method goes on at once without
            // waiting for the user's answer.
            if (!adapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Required when context is not an Activity, since starting an activity from
                // outside one needs a new task.
                enableBluetooth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(enableBluetooth);
            }

            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

            Log.i(tag,"pairedDevices.size(): " +pairedDevices.size());

            if (pairedDevices.size() > 0) {

                for (BluetoothDevice pairedDevice : pairedDevices) {

                    // A null printerName throws here and ends in the catch toast.
                    Log.i(tag,String.valueOf(pairedDevice.getName()).trim().toLowerCase() + " : " +printerName.toLowerCase().trim().replaceAll(" ", ""));

                    // Both names are lowercased with spaces removed before a substring test.
                    // Example: "mtp2" matches "MTP2 Printer" ("mtp2printer"). The address the
                    // settings keep matches too. The first match wins.
                    if (pairedDevice.getName() != null && pairedDevice.getName().trim().toLowerCase().replaceAll(" ", "").contains(printerName.toLowerCase().trim().replaceAll(" ", ""))
                            || pairedDevice.getAddress().equalsIgnoreCase(printerName.trim())) {

                        Toast.makeText(this.context, "PRINTER ... " + pairedDevice.getName(), Toast.LENGTH_LONG).show();

                        device = pairedDevice;
                        break;
                    }

                }

                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                // Open RFCOMM channel 1 through the hidden createRfcommSocket method
                Method m = device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                // The socket from an earlier call is closed before the field is replaced.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                socket = (BluetoothSocket) m.invoke(device, 1);
                adapter.cancelDiscovery();
                try {
                    socket.connect();
                } catch (Exception e) {
                    // Closes the failed socket and rethrows so the outer catch reports it; the
                    // stream fields keep their earlier values.
                    socket.close();
                    throw e;
                }

                 outputStream = socket.getOutputStream();
                 inputStream = socket.getInputStream();


            } else {
                log += this.context.getString(R.string.impresora_no_conectada);
                Toast.makeText(this.context, log, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            log += e.toString() + "\n" + " " + "InitPrinter \n";
            Toast.makeText(this.context, log, Toast.LENGTH_LONG).show();

        }
    }

    public void print(String header, String printerName) {

        byte[] msgLength = new byte[]{(byte) 170, 0x55, 2, 0};
        msgLength[3] = (byte) header.getBytes().length;

        this.printerName = printerName;

        // connect catches its own failures, so the write always runs; if no stream was ever set it
        // throws and ends in the catch below.
        connect();

        try {
            Log.i(this.tag,"+++++++++++++++++++++++++");
            // The bytes use the platform default charset, and the socket stays open afterwards
            // until a later connect replaces it.
            outputStream.write(header.getBytes());
        } catch (Exception ce) {

            ce.printStackTrace();

            log += ce.toString() + "\n" + "Excep IntentPrint " + "\n";
            Toast.makeText(this.context, log, Toast.LENGTH_LONG).show();
        }
    }


}
