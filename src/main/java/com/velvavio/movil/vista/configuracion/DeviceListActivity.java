/*
 * Activity that lists the phone's paired Bluetooth devices, shown as name and address. It fills
 * two parallel lists in one loop: labels for the ListView and addresses for the result. The result
 * is CANCELED until a row is tapped; a tap returns that row's address and closes the activity.
 */
package com.velvavio.movil.vista.configuracion;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvavio.movil.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the Bluetooth devices paired with the phone. Tapping one returns its address to the
 * caller (ConfiguracionFragment) under the "DeviceAddress" extra, with RESULT_OK.
 */
public class DeviceListActivity extends AppCompatActivity {

    private static final String TAG = DeviceListActivity.class.getSimpleName();

    /**
     * Parallel to the row labels: index i in both lists refers to the same device, because both
     * are appended in the same loop iteration.
     */
    private final ArrayList<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setTitle(getString(R.string.dispositivos_vinculados));
        // Set before anything else, so leaving with back or any early exit reports RESULT_CANCELED
        // to the caller.
        setResult(Activity.RESULT_CANCELED);

        ArrayList<String> names = new ArrayList<>();
        // Returns null on a device without Bluetooth, which leaves the list empty.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // getBondedDevices can throw SecurityException without the needed permission. The
            // catch keeps whatever rows were added before the throw.
            Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice device : devices) {
                    // A device with no name is shown as an empty first line followed by its
                    // address.
                    names.add((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
                    addresses.add(device.getAddress());
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read the paired devices", e);
        }

        TextView empty = findViewById(R.id.textSinDispositivos);
        // The "no devices" text is shown exactly when no row was added, whether there was no
        // adapter, no paired device or no permission.
        empty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);

        ListView list = findViewById(R.id.listDispositivos);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The tapped position indexes addresses directly, which works because the labels
                // were built in the same order.
                result.putExtra("DeviceAddress", addresses.get(position));
                setResult(Activity.RESULT_OK, result);
                // finish delivers the RESULT_OK set just above to the caller.
                finish();
            }
        });
    }
}
