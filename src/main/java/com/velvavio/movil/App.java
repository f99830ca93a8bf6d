/*
 * Application subclass whose onCreate runs once when the app process starts. It initializes Fresco
 * image loading, registers the default notification channel on Android 8.0 and above, and then
 * initializes the connection checker and service factory with this application context.
 */
package com.velvavio.movil;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.velvavio.movil.utilidad.NoInternet.ConnectionChecker;
import com.velvavio.movil.utilidad.ServiceFactory;

public class App extends Application {
    private String tag = this.getClass().getSimpleName();

    private void createDefaultChannel() {
        // Notification channels exist only from API 26 (Oreo) onward, and older versions post
        // notifications without one, so this step is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = "default";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Re-creating a channel with an existing id does not duplicate it, so running this on
            // every start is harmless; IMPORTANCE_HIGH lets this channel's notifications appear as
            // heads-up.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(tag, "--------------------->");
        // Fresco has to be initialized before any Fresco view or image pipeline is used, so it
        // runs first in startup.
        Fresco.initialize(this);

        createDefaultChannel();
        ConnectionChecker.init(this);
        ServiceFactory.init(this);
    }

}
