package com.velvavio.movil.servicio.ubicacion;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Checks, when the home screen opens, whether the app may read the phone's location (the GPS
 * jobs ask for it when they need it). The answer is logged.
 */
public class PermisoLocalizacion {

    public PermisoLocalizacion(Context context) {
        boolean concedido = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Log.i("PermisoLocalizacion", "permiso de ubicación concedido: " + concedido);
    }
}
