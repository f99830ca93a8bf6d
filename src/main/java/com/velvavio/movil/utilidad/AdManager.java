/*
 * Loads and shows Google Mobile Ads for an activity: a banner placed into a given layout, an app
 * open ad shown as soon as it loads and then requested again on a timer, and a rewarded ad whose
 * reward reveals notes in an ad detail fragment. The banner and app open paths read the saved
 * tiempoAds setting through a SessionManager kept in the shared static settings field, and they
 * request ads only when that value parses to 600 or less. All ad state lives in static fields, so
 * every activity that calls these methods shares it.
 */
package com.velvavio.movil.utilidad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.velvavio.movil.utilidad.NoInternet.ConnectionChecker;
import com.velvavio.movil.vista.ad_detail.AdDetailFragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdManager {
    public static final String logTag = "a";
    /**
     * Replaced with a new SessionManager on each entry call; the scheduled app open request reads
     * it when it runs, so it uses whichever activity's settings were set last.
     */
    private static SessionManager settings;
    /**
     * Only posts appOpenAdRequest to the UI thread, so the ad load itself does not run on the
     * scheduler's thread.
     */
    static Runnable adRefreshTask;
    /** The app open ad's request, made on the activity's UI thread (initAds sets it before it first requests the ad). */
    private static Runnable appOpenAdRequest;
    /**
     * Single-thread scheduler for the refresh; initAds shuts down any earlier one before creating
     * a new one, so at most one refresh schedule is live.
     */
    private static ScheduledExecutorService scheduler;
    /**
     * Set true by showAppOpenAd; initAds resets it to false before its first-request check.
     */
    private static boolean adShown;
    /**
     * Holds the loaded app open ad until it fails to load, fails to show or is dismissed, each of
     * which sets it back to null.
     */
    private static com.google.android.gms.ads.appopen.AppOpenAd appOpenAd;
    /**
     * Last rewarded ad delivered by a load callback, or null after a failed load; showRewardedAd
     * reads it to decide whether to show.
     */
    private static com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;


    /**
     * Adds a new banner to the given layout and requests it; the layout is made visible only once
     * the ad has loaded. Any exception, such as a non-numeric tiempoAds failing to parse, is
     * printed and no banner is added.
     */
    public static void loadBanner(Activity activity, LinearLayout view) {
        try {
            settings = new SessionManager(activity);

            Log.d(logTag, "Loading Admob Banner... " + settings.getString("tiempoAds"));
            //ADS
            if (!Utilities.isNullOrBlank(settings.getString("tiempoAds"))) {
                // With tiempoAds "300" a banner is created; with "900" nothing is added and the
                // layout keeps its current visibility.
                if(Integer.parseInt(settings.getString("tiempoAds")) <= 600){

                    // Create a banner ad. The ad size and ad unit ID must be set before calling
                    // loadAd.
                    settings = new SessionManager(activity);
                    AdView adView = new AdView(activity);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView.setAdUnitId(settings.getBannerAdUnitId());

                    //Load the banner ad
                    if(view!=null){
                        // With a null layout the ad still loads, but the banner is not attached to
                        // any view.
                        view.addView(adView);
                    }
                    com.google.android.gms.ads.AdRequest adRequest =
                            new com.google.android.gms.ads.AdRequest.Builder()
                                    .build();
                    adView.loadAd(adRequest);
                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdLoaded() {
                            if(view!=null){
                                view.setVisibility(View.VISIBLE);
                            }
                            Log.d(logTag, "Ad has has loaded to load");
                        }

                        @Override
                        public void onAdOpened() {
                        }

                    });



                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Initializes the SDK, builds the app open request, runs it once right away and schedules it
     * to repeat every tiempoAds seconds. The runnable captures this activity and one AdRequest and
     * reuses both on every refresh.
     */
    public static void initAds(Activity activity) {
        /*ADS*/
        // Initialize the Google Mobile Ads SDK.
        com.google.android.gms.ads.MobileAds.initialize(activity, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus b1) {
            }
        });

        final com.google.android.gms.ads.AdRequest adRequest =
                new com.google.android.gms.ads.AdRequest.Builder()
                        .build();

        //Ad Application Open
        adShown = false;
        settings = new SessionManager(activity);
        //Check network connection
        ConnectionChecker cc = ConnectionChecker.getInstance(activity);
        try {

            // Show the app open ad only once, when there is a connection.
                    appOpenAdRequest = new Runnable() {
                        @Override
                        public void run() {

                            // A loaded ad is shown at once from the callback rather than kept for
                            // later.
                            com.google.android.gms.ads.appopen.AppOpenAd.load(
                                    activity, settings.getAppOpenAdUnitId(), adRequest,new com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback() {
                                        @Override
                                        public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                                            // Handle the error.
                                            Log.i(logTag,loadAdError.getMessage());
                                            appOpenAd = null;
                                            String error =
                                                    String.format(
                                                            "domain: %s, code: %d, message: %s",
                                                            loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                                        }

                                        @Override
                                        public void onAdLoaded(com.google.android.gms.ads.appopen.AppOpenAd ad) {
                                            // Stored before showing because showAppOpenAd reads
                                            // the static field, not the callback argument.
                                            appOpenAd = ad;
                                            Log.i(logTag, "onAdLoaded");
                                            showAppOpenAd(activity);
                                            ad.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    // Dropping the reference after dismissal keeps the
                                                    // ad from being shown twice; the next scheduled
                                                    // request loads a new one.
                                                    appOpenAd = null;
                                                    Log.d("TAG", "The ad was dismissed.");
                                                }

                                                @Override
                                                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                                    // Called when fullscreen content failed to show.
                                                    // Don't forget to set the ad reference to null so you
                                                    // don't show the ad a second time.
                                                    appOpenAd = null;
                                                    Log.d("TAG", "The ad failed to show.");
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    Log.d("TAG", "The ad was shown.");
                                                }
                                            });
                                        }

                                    });
                        }
                    };
            if (!adShown && cc.isConnected()) {
                // A blank or non-numeric tiempoAds throws NumberFormatException here; the catch at
                // the end logs it, and the scheduler below is then not set up either.
                if(Integer.parseInt(settings.getString("tiempoAds")) <= 600){
                    activity.runOnUiThread(appOpenAdRequest);
                }
            }
            //==>>Fin Ad Application Open

            if (scheduler != null) {
                // Stops the schedule from an earlier initAds call so repeated calls do not stack
                // timers firing ad requests.
                scheduler.shutdownNow();
            }
            scheduler = Executors.newScheduledThreadPool(1);
            // each interval, the ad is requested again on the activity's UI thread
            adRefreshTask = () -> activity.runOnUiThread(appOpenAdRequest);
            if (!Utilities.isNullOrBlank(settings.getString("tiempoAds"))) {
                if(Integer.parseInt(settings.getString("tiempoAds")) <= 600){
                    // The value serves as both first delay and gap in seconds: with "120" the
                    // first refresh posts 120 s after this call and each later one 120 s after the
                    // previous run. Refreshes skip the connection check made for the first
                    // request. A value of 0 or below makes scheduleWithFixedDelay throw
                    // IllegalArgumentException, which the catch logs.
                    scheduler.scheduleWithFixedDelay(adRefreshTask, Integer.parseInt(settings.getString("tiempoAds")), Integer.parseInt(settings.getString("tiempoAds")), TimeUnit.SECONDS);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AdException===>", e.toString());
        }
        /*==>>FIN ADS*/
    }
    /**
     * Hides the fragment's notes, starts loading a rewarded ad, then shows whatever ad the field
     * holds at that moment; earning the reward shows the notes again. Returns true only when an ad
     * was held then, false otherwise or on an exception.
     */
    public static boolean showRewardedAd(final Activity activity, final AdDetailFragment detailFragment) {
        if(detailFragment!=null){
            detailFragment.showNotes(false);
        }

        com.google.android.gms.ads.MobileAds.initialize(activity, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus b1) {
            }
        });

        final com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        settings = new SessionManager(activity);
        ConnectionChecker.getInstance(activity);
        try {
            // load returns before its callback runs, so the check below reads the field as earlier
            // callbacks left it.
            com.google.android.gms.ads.rewarded.RewardedAd.load(activity,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    adRequest, new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                            Log.d(logTag, "loadAdError.toString(): " + loadAdError.toString());
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
                            rewardedAd = ad;
                            Log.i(logTag,"getAmount: "+ad.getRewardItem().getAmount());
                            Log.d(logTag, "Ad was loaded.");
                        }
                    });

            // Taken before show so the result reports whether an ad was available, not whether the
            // user earned the reward.
            boolean showAdLoaded = rewardedAd!=null;
            if (rewardedAd!= null) {
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                        Log.d(logTag, "The user earned the reward.");
                        int rewardAmount = rewardItem.getAmount();
                        String rewardType = rewardItem.getType();
                        if(detailFragment!=null){
                            detailFragment.showNotes(true);
                        }
                    }
                });

            } else {
                Log.d(logTag, "The rewarded ad wasn't ready yet.");
                if(detailFragment!=null){
                    detailFragment.showNotes(false);
                }
            }
            return showAdLoaded;

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AdException===>", e.toString());
        }
        /*==>>FIN ADS*/
        return false;
    }

    /**
     * Shows the app open ad only if one is stored, and marks adShown when it does.
     */
    private static void showAppOpenAd(Activity activity) {
        if (appOpenAd != null) {
            appOpenAd.show(activity);
            adShown = true;
        }
    }
}
