package com.velvavio.movil.utilidad;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static Tracker instance;
    private final Context appContext;
    private final Map<TrackerTarget, com.google.android.gms.analytics.Tracker> trackers =
            new HashMap<TrackerTarget, com.google.android.gms.analytics.Tracker>();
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

     * @return the analytics tracker for the target

     */

    public synchronized com.google.android.gms.analytics.Tracker getTracker(TrackerTarget trackerTarget, String tracker) {
        settings = new SessionManager(appContext);
        if (!trackers.containsKey(trackerTarget)) {
            com.google.android.gms.analytics.GoogleAnalytics analytics = null;
            com.google.android.gms.analytics.Tracker t;

            switch (trackerTarget) {

                case APP:
                    analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(appContext);

                    t = analytics.newTracker("" + tracker);

                    t.enableExceptionReporting(true);

                    t.enableAutoActivityTracking(true);
                    t.setSessionTimeout(300L);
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

     * @return com.google.android.gms.analytics.Tracker

     */

    public synchronized com.google.android.gms.analytics.Tracker getDefaultTracker(Context context) {

        return getInstance(context).getTracker(TrackerTarget.APP, settings.getAnalyticsId());

    }

    public void sendScreenView(String screen) {

        if (screen != null) {

            try {

                com.google.android.gms.analytics.Tracker tracker = this.getDefaultTracker(appContext);

                tracker.setScreenName(screen);

                tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
                com.google.android.gms.analytics.GoogleAnalytics.getInstance(appContext).dispatchLocalHits();
            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

}
