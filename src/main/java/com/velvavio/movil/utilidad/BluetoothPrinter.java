/*
 * Sends one four-part text receipt to a Bluetooth printer chosen by its hardware address. Callers
 * set the address and the texts, call prepareDevice to look up the device and show a progress
 * dialog, then call connect, which opens the socket on a new thread. When the socket connects,
 * that thread posts to handler, which runs on the thread that created this object. Handler takes
 * the output stream, marks the printer connected, writes header, body, footer and trailer, each
 * with its own alignment and style, and then two blank lines. The socket stays open until
 * closeConnection.
 */
package com.velvavio.movil.utilidad;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velvavio.movil.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothPrinter implements Runnable {

    BluetoothDevice device;
    BluetoothAdapter adapter;
    OutputStream outputStream;
    /**
     * Only handler sets this, after the socket connects; until then the write methods send nothing
     * yet still return true.
     */
    private boolean connected;
    private BluetoothSocket socket;
    Context context;
    public char newlineChar = '\n';
    private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private ProgressDialog progressDialog;

    String printerName;

    String headerText = "";
    String bodyText= "";
    String footerText = "";
    String trailerText = "";


    private String tag = BluetoothPrinter.class.getSimpleName().toUpperCase();

    public BluetoothPrinter(Context context){
        this.context = context;
    }

    public boolean writeNewline(){

        try {
            if (this.connected) {
                this.outputStream.write(this.newlineChar);
            }
            return true;
        } catch (IOException e) {
            Log.e(this.tag, "Exception during write", e);
            return false;
        }
    }

    /**
     * If the socket close throws, including on a null socket after a failed connect, the stream
     * close is skipped and nothing is logged.
     */
    public void closeConnection() {
        try {
            this.socket.close();
            this.outputStream.close();
            Log.d(this.tag, "SocketClosed");
        } catch (Exception ioe) {
        }
    }

    /**
     * Must run before connect, because it sets adapter, device and progressDialog, which run and
     * handler read. It shows a toast and stops if there is no adapter or it is off. An invalid
     * address makes getRemoteDevice throw, and that is only printed. The result is false on every
     * path.
     */
    public boolean prepareDevice(){
        try {
            this.adapter = BluetoothAdapter.getDefaultAdapter();
            if (this.adapter == null) {
                Toast.makeText(this.context,this.context.getString(R.string.blutooth_problemas), Toast.LENGTH_LONG).show();
                return false;
            } else {
                if (!this.adapter.isEnabled()) {
                    Toast.makeText(this.context,this.context.getString(R.string.blutooth_no_habilitado), Toast.LENGTH_LONG).show();
                    return false;
                }

                Log.i(this.tag, "impresora: " +printerName );

                device = adapter.getRemoteDevice(printerName);
                // The dialog is indeterminate and cancelable; handler dismisses it on success, and
                // the failure path in run dismisses it otherwise.
                this.progressDialog = ProgressDialog.show(this.context,this.context.getString(R.string.blutooth_conectadose_impresora),
                        device.getName() + " : " +device.getAddress(),true,true);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setTrailerText(String trailerText) {
        this.trailerText = trailerText;
    }

    public void setPrinterName(String printerName){
        this.printerName = printerName;
    }

    /**
     * Returns at once; the outcome shows up only through handler or the failure path in run.
     */
    public void connect(){

        try {
            new Thread(this).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes in reverse argument order: the third array (alignment), then the second (style), then
     * the text, then newlineChar. For the header call that is center alignment, the bold style,
     * the header bytes and a newline. The first IOException stops the rest and gives false.
     */
    public boolean writeBytes(byte[] bytes, byte[] bytes2, byte[] bytes3) {
        try {
            if (this.connected) {
                this.outputStream.write(bytes3);
                this.outputStream.write(bytes2);
                this.outputStream.write(bytes);
                this.outputStream.write(this.newlineChar);
            }
            return true;
        } catch (IOException e) {
            Log.e(this.tag, "Exception during write", e);
            return false;
        }
    }
    @Override
    public void run() {
        try {
            this.socket = this.device.createRfcommSocketToServiceRecord(this.uuid);
            // Discovery is cancelled before connect because an ongoing discovery slows the
            // connection down.
            this.adapter.cancelDiscovery();
            this.socket.connect();
            // The message carries no data; handler treats any message as a successful connection.
            this.handler.sendEmptyMessage(0);
        } catch (Exception ioe) {
            Log.d(this.tag, "CouldNotConnectToSocket", ioe);
            if (this.progressDialog != null){
                this.progressDialog.dismiss();
            }

            closeConnection();

        }


    }

    /**
     * Built with the constructing thread's Looper, so handleMessage runs there and can dismiss the
     * dialog and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Relies on prepareDevice having set progressDialog; if it did not, this throws before
            // the stream is taken.
            progressDialog.dismiss();

            try {

                BluetoothPrinter.this.connected = true;
                BluetoothPrinter.this.outputStream = socket.getOutputStream();

                // Each call builds a new PrinterCommands, so the bold flag is set on a fresh style
                // array. The texts are encoded in the platform default charset.
                writeBytes(headerText.getBytes(),(new PrinterCommands()).setBoldFlag().getBytes(),PrinterCommands.alignCenter());
                writeBytes(bodyText.getBytes(),(new PrinterCommands()).setBoldFlag().getBytes(),PrinterCommands.alignCenter());
                writeBytes(footerText.getBytes(),(new PrinterCommands()).setBoldFlag().getBytes(),PrinterCommands.alignLeft());
                writeBytes(trailerText.getBytes(),(new PrinterCommands()).setBoldFlag().getBytes(),PrinterCommands.alignCenter());
                writeNewline();
                writeNewline();

            } catch (IOException e) {
                e.printStackTrace();
            }

            Toast.makeText(BluetoothPrinter.this.context, "DeviceConnected", Toast.LENGTH_SHORT).show();
        }
    };

}
