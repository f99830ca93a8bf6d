/*
 * Holds one process-wide instance bound to the Application and answers connectivity by delegating
 * to SessionManager.isNetworkAvailable with its own log tag.
 */
package com.velvavio.movil.utilidad.NoInternet;

import android.app.Activity;
import android.app.Application;

import com.velvavio.movil.utilidad.SessionManager;

/**
 * Tells whether the phone has a network connection. Set up once by the application.
 */
public class ConnectionChecker {

    private static ConnectionChecker instance;

    private final Application application;

    private ConnectionChecker(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        instance = new ConnectionChecker(application);
    }

    public static ConnectionChecker getInstance(Activity activity) {
        // Lazy setup for callers that run before init; calling init again replaces the instance.
        if (instance == null) {
            init(activity.getApplication());
        }
        return instance;
    }

    public boolean isConnected() {
        return SessionManager.isNetworkAvailable(application, "ConnectionChecker");
    }
}
