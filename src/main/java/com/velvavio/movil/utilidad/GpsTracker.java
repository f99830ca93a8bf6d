/*
 * Reads a single position when it is built: if a provider is on and fine-location permission is
 * granted, it asks for the last known GPS fix and falls back to the network one. The getters then
 * report that stored fix. showSettingsAlert lets the caller send the user to turn location on when
 * canGetLocation is false.
 */
package com.velvavio.movil.utilidad;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.velvavio.movil.R;

/**
 * The phone's last known position, from GPS or else the network.
 */
public class GpsTracker {

    private final Activity activity;
    private final LocationManager locationManager;
    private Location location;

    public GpsTracker(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled provider or the permission, location stays null and both getters
        // return 0.0; the fix is never refreshed, so a newer one needs a new instance.
        if (canGetLocation() && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    public boolean canGetLocation() {
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public double getLatitude() {
        // 0.0 here means no fix was found, not a real coordinate.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    /** Asks the user to turn location on, and opens the location settings if they agree. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alerta)
                .setMessage(R.string.no_gps)
                .setPositiveButton(R.string.configuracion, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; the tracker does not read the
                        // position again when the user comes back.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }
}
