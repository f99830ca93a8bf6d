// Stand-in for the Facebook SDK's FacebookSdk (facebook-core): hands out the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static Context getApplicationContext() {
        // Uninitialized, the SDK throws; this stub fetches the current Application through
        // ActivityThread instead.
        if (applicationContext == null) {
            try {
                applicationContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applicationContext;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
