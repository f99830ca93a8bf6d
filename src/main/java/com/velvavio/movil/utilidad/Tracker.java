package com.velvavio.movil.utilidad;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static Tracker instance;
    private final Context appContext;
    private final Map<TrackerTarget, com.google.android.gms.analytics.i_2> trackers =
            new HashMap<TrackerTarget, com.google.android.gms.analytics.i_2>();
    private SessionManager settings;

    /**
     * Stores the possible destinations for my analytics hits.
     */
    public enum TrackerTarget {
        /**
         * Use for the app specific Google Analytics account.
         */
        APP,
    }


    private Tracker(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Returns the instance of the Tracker singleton class.
     *
     * @param context
     *            If the singleton has not been created, the context provided is used to create that.
     */
    public static synchronized Tracker getInstance(Context context) {

        if (instance == null) {

            instance = new Tracker(context);

        }

        return instance;

    }

    public static synchronized void init(Context context) {

        if(instance == null) {

            instance = new Tracker(context);

        }

    }

    /**

     * Returns the appropriate tracker for the given target, and creates it if it doesn't already exist.

     * @param trackerTarget

     * The target you want to return a tracker for

     * @return i_2

     */

    public synchronized com.google.android.gms.analytics.i_2 getTracker(TrackerTarget trackerTarget, String tracker) {
        settings = new SessionManager(appContext);
        if (!trackers.containsKey(trackerTarget)) {
            com.google.android.gms.analytics.c analytics = null;
            com.google.android.gms.analytics.i_2 t;

            switch (trackerTarget) {

                case APP:
                    analytics = com.google.android.gms.analytics.c.k(appContext);

                    t = analytics.m("" + tracker);

                    t.d(true);

                    t.b(true);
                    t.p(300L);
                    Log.d("tracket", analytics.toString() + tracker);
                    trackers.put(trackerTarget, t);
                    break;

                default:

                    throw new IllegalArgumentException("Unhandled analytics target "
                            + trackerTarget);

            }

        }

        return trackers.get(trackerTarget);

    }

    /**

     * Returns the default tracker.

     * Make sure that you've called getInstance at least once



     * @param context a context

     * @return com.google.android.gms.analytics.i_2

     */

    public synchronized com.google.android.gms.analytics.i_2 getDefaultTracker(Context context) {

        return getInstance(context).getTracker(TrackerTarget.APP, settings.getAnalyticsId());

    }

    public void sendScreenView(String screen) {

        if (screen != null) {

            try {

                com.google.android.gms.analytics.i_2 tracker = this.getDefaultTracker(appContext);

                tracker.m(screen);

                tracker.g(new com.google.android.gms.analytics.f_2().a());
                com.google.android.gms.analytics.c.k(appContext).h();
            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

}
