/*
 * Shows a settings screen that fills its checkboxes, loans-per-screen field and labels from
 * SessionManager, and pairs a Bluetooth printer. Each checkbox writes its new state back at once,
 * while the send button saves the printer label text and the loan count. Printer search runs as a
 * chain of activity results: searchPrinter asks the system to enable Bluetooth (request 2) or
 * opens DeviceListActivity (request 1), and case 2 of onActivityResult continues into request 1.
 * Case 1 stores the returned address. The activity field is captured in onAttach, and
 * bluetoothAdapter is assigned only in searchPrinter, so both must be set before the result
 * handling and paired-device logging use them.
 */
package com.velvavio.movil.vista.configuracion;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvavio.movil.R;
import com.velvavio.movil.utilidad.Listeners;
import com.velvavio.movil.utilidad.SessionManager;
import com.velvavio.movil.utilidad.Utilities;

import java.util.Set;
import java.util.UUID;

public class ConfiguracionFragment extends Fragment implements Listeners.ProgressListener {

    TextView buscarImpresora, impresoraText, copiarCodigo, codigoRutaText;

    /**
     * Assigned only in searchPrinter; printPairedDevices and onActivityResult dereference it, so
     * they depend on a search having started in this fragment instance.
     */
    BluetoothAdapter bluetoothAdapter;
    SessionManager preferences;
    /**
     * Upper-cased simple class name, e.g. "CONFIGURACIONFRAGMENT", used as the log tag.
     */
    private String tag = getClass().getSimpleName().toUpperCase();
    /**
     * Set by captureActivity from onAttach; stays null if the attached context is not an Activity,
     * yet toasts, intents and the clipboard lookup all use it.
     */
    private Activity activity;
    TextView enviarText;

    EditText cantidadPrestamos;
    CheckBox atrasosCheck;

    CheckBox ocultarClientesCheck;

    public ConfiguracionFragment() {
        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    /**
     * Logs the name and address of each bonded device at verbose level; an empty set logs nothing.
     */
    private void printPairedDevices() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                Log.v(tag, "PairedDevices: " + device.getName() + "  " + device.getAddress());
            }
        }
    }

    /**
     * Shared by both onAttach overloads; when the platform calls both, the second assignment
     * stores the same Activity again.
     */
    private void captureActivity(Context context) {
        Log.i(tag, "-onAttach------------> ");
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Lists capture, select and cancel options at indices 0 to 2; any exception while building or
     * showing the dialog is printed instead of thrown.
     */
    private void showImageOptionsDialog() {
        CharSequence[] charSequence = {getString(R.string.cliente_capturar_imagen),
                getString(R.string.cliente_seleccionar_imagen), getString(R.string.cancelar)};
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.cliente));
            builder.setItems(charSequence, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0 || item == 1) {
                    } else if (item == 3) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every progress-listener action, whatever its id, opens the image options dialog.
     */
    @Override
    public void onCallAction(int actionId) {
        showImageOptionsDialog();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the device list started here and in searchPrinter; request 2 is the system
        // enable-Bluetooth prompt from searchPrinter.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle address = data.getExtras();
                    // The address comes from the "DeviceAddress" extra and is trimmed before
                    // display and storage, so surrounding spaces never reach preferences.
                    String deviceAddress = address.getString("DeviceAddress");

                    Log.v(tag, "Coming incoming address " + deviceAddress);
                    impresoraText.setText(deviceAddress.trim());
                    preferences.setPrinterAddress(deviceAddress.trim());

                    bluetoothAdapter.getRemoteDevice(deviceAddress);

                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Once the user enables Bluetooth, this follows the same path as the enabled
                    // branch of searchPrinter.
                    printPairedDevices();
                    Intent enableIntent = new Intent(activity, DeviceListActivity.class);
                    startActivityForResult(enableIntent, 1);
                } else {
                    // A refused enable request only shows a short toast and starts no device
                    // search.
                    Toast.makeText(activity, "Message", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        captureActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        captureActivity(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configuracion, container, false);

        // Created here, so the click handlers below and onActivityResult can only use preferences
        // after the view has been created.
        preferences = new SessionManager(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        atrasosCheck = view.findViewById(R.id.checkAtrasos);

        // Listener is attached before setChecked, so restoring the saved state fires it and writes
        // the same value back.
        atrasosCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setShowOverdue(String.valueOf(isChecked));
            }
        });

        // Stored as a string; parseBoolean yields true only for "true" in any case, so null or any
        // other text leaves the box unchecked.
        atrasosCheck.setChecked(Boolean.parseBoolean(preferences.getShowOverdue()));

        cantidadPrestamos = view.findViewById(R.id.textCantidadPrestamosPantalla);
        cantidadPrestamos.setText(preferences.getLoansPerScreen());

        ocultarClientesCheck = view.findViewById(R.id.checkOcultarClientes);
        ocultarClientesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setHideClients(String.valueOf(isChecked));
            }
        });

        ocultarClientesCheck.setChecked(Boolean.parseBoolean(preferences.getHideClients()));

        enviarText = view.findViewById(R.id.textViewSend);
        // Both arguments get the same stored color; Color.parseColor throws
        // IllegalArgumentException if the stored string is not a recognised color.
        enviarText.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(preferences.getButtonColor()),
                Color.parseColor(preferences.getButtonColor()
                )));

        buscarImpresora = view.findViewById(R.id.textBuscarImpresora);
        buscarImpresora.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(preferences.getButtonColor()),
                Color.parseColor(preferences.getButtonColor()
                )));

        copiarCodigo = view.findViewById(R.id.textCopiarCodigo);
        copiarCodigo.setBackground(Utilities.createButtonDrawable(
                Color.parseColor(preferences.getButtonColor()),
                Color.parseColor(preferences.getButtonColor()
                )));

        impresoraText = view.findViewById(R.id.textImpresora);
        codigoRutaText = view.findViewById(R.id.textCodigoRuta);

        impresoraText.setText(preferences.getPrinterName());
        // The route code is the two stored strings joined with no separator.
        codigoRutaText.setText(preferences.getString("usrioId") + preferences.getString("prsnaEmprsaId"));

        getActivity().setTitle(getString(R.string.configuracion));
        enviarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever the printer label shows, which is the stored printer name when
                // the screen opens and the chosen address after a device-list result.
                preferences.setPrinterAddress(impresoraText.getText().toString());
                Toast.makeText(getActivity(), getString(R.string.guardado), Toast.LENGTH_LONG).show();

                String cantidad = cantidadPrestamos.getText().toString();
                // Blank or whitespace-only input falls back to "2"; otherwise the trimmed text is
                // saved unchecked, e.g. " 5 " becomes "5".
                cantidad = cantidad.trim().isEmpty() ? "2" : cantidad.trim();
                preferences.setLoansPerScreen(cantidad);
            }
        });

        buscarImpresora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPrinter();
            }
        });

        copiarCodigo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipData clip = ClipData.newPlainText("text", codigoRutaText.getText().toString());
                // Uses the Activity captured in onAttach rather than getActivity.
                ClipboardManager clipboard = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
            }
        });

        // Looks the swipe layout up in the host activity's view tree and disables it while this
        // screen shows; hosts without it are skipped.
        final SwipeRefreshLayout refreshLayout = getActivity().findViewById(R.id.swipe_refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onResume() {
        // An IllegalStateException from the superclass is printed and swallowed, so resume
        // continues.
        try {
            super.onResume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void searchPrinter() {
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth, handled by the first
            // branch.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                Toast.makeText(activity, "Message1", Toast.LENGTH_SHORT).show();
            } else {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent,
                            2);
                } else {
                    printPairedDevices();
                    Intent enableIntent = new Intent(activity, DeviceListActivity.class);
                    startActivityForResult(enableIntent, 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }
}
