package com.velvavio.movil.utilidad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.p_2;
import com.velvavio.movil.utilidad.NoInternet.ConnectionChecker;
import com.velvavio.movil.vista.ad_detail.AdDetailFragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdManager {
    public static final String logTag = "a";
    private static SessionManager settings;
    static Runnable adRefreshTask;
    private static boolean adShown;
    private static com.google.android.gms.ads.a0.a appOpenAd;
    private static com.google.android.gms.ads.e0.b rewardedAd;


    public static void loadBanner(Activity activity, LinearLayout view) {
        try {
            settings = new SessionManager(activity);

            Log.d(logTag, "Loading Admob Banner... " + settings.getString("tiempoAds"));
            //ADS
            if (!Utilities.isNullOrBlank(settings.getString("tiempoAds"))) {
                if(Integer.parseInt(settings.getString("tiempoAds")) <= 600){

                    // Create a banner ad. The ad size and ad unit ID must be set before calling
                    // loadAd.
                    settings = new SessionManager(activity);
                    AdView adView = new AdView(activity);
                    adView.setAdSize(com.google.android.gms.ads.g_2.i);
                    adView.setAdUnitId(settings.getBannerAdUnitId());

                    //Load the banner ad
                    if(view!=null){
                        view.addView(adView);
                    }
                    com.google.android.gms.ads.f_2 adRequest =
                            new com.google.android.gms.ads.f_2.a()
                                    .c();
                    adView.b(adRequest);
                    adView.setAdListener(new com.google.android.gms.ads.c() {
                        @Override
                        public void m() {
                        }

                        @Override
                        public void r() {
                            if(view!=null){
                                view.setVisibility(View.VISIBLE);
                            }
                            Log.d(logTag, "Ad has has loaded to load");
                        }

                        @Override
                        public void s() {
                        }

                    });



                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void initAds(Activity activity) {
        /*ADS*/
        // Initialize the Google Mobile Ads SDK.
        com.google.android.gms.ads.n_2.a(activity, new com.google.android.gms.ads.z.c() {
            @Override
            public void a(com.google.android.gms.ads.z.b b1) {
            }
        });

        final com.google.android.gms.ads.f_2 adRequest =
                new com.google.android.gms.ads.f_2.a()
                        .c();

        //Ad Application Open
        adShown = false;
        settings = new SessionManager(activity);
        //Check network connection
        ConnectionChecker cc = ConnectionChecker.getInstance(activity);
        try {

            // Show the app open ad only once, when there is a connection.
            if (!adShown && cc.isConnected()) {
                if(Integer.parseInt(settings.getString("tiempoAds")) <= 600){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            com.google.android.gms.ads.a0.a.a(
                                    activity, settings.getAppOpenAdUnitId(), adRequest,new com.google.android.gms.ads.a0.b() {
                                        @Override
                                        public void a(com.google.android.gms.ads.l_2 loadAdError) {
                                            // Handle the error.
                                            Log.i(logTag,loadAdError.c());
                                            appOpenAd = null;
                                            String error =
                                                    String.format(
                                                            "domain: %s, code: %d, message: %s",
                                                            loadAdError.b(), loadAdError.a(), loadAdError.c());
                                        }

                                        @Override
                                        public void b(com.google.android.gms.ads.a0.a ad) {
                                            appOpenAd = ad;
                                            Log.i(logTag, "onAdLoaded");
                                            showAppOpenAd(activity);
                                            ad.b(new com.google.android.gms.ads.k_2() {
                                                @Override
                                                public void b() {
                                                    appOpenAd = null;
                                                    Log.d("TAG", "The ad was dismissed.");
                                                }

                                                @Override
                                                public void c(com.google.android.gms.ads.a adError) {
                                                    // Called when fullscreen content failed to show.
                                                    // Don't forget to set the ad reference to null so you
                                                    // don't show the ad a second time.
                                                    appOpenAd = null;
                                                    Log.d("TAG", "The ad failed to show.");
                                                }

                                                @Override
                                                public void e() {
                                                    Log.d("TAG", "The ad was shown.");
                                                }
                                            });
                                        }

                                    });
                        }
                    });

                }
            }
            //==>>Fin Ad Application Open

            ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
            if (!Utilities.isNullOrBlank(settings.getString("tiempoAds"))) {
                if(Integer.parseInt(settings.getString("tiempoAds")) <= 600){
                    scheduler.scheduleWithFixedDelay(adRefreshTask, Integer.parseInt(settings.getString("tiempoAds")), Integer.parseInt(settings.getString("tiempoAds")), TimeUnit.SECONDS);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AdException===>", e.toString());
        }
        /*==>>FIN ADS*/
    }
    public static boolean showRewardedAd(final Activity activity, final AdDetailFragment detailFragment) {
        if(detailFragment!=null){
            detailFragment.showNotes(false);
        }

        com.google.android.gms.ads.n_2.a(activity, new com.google.android.gms.ads.z.c() {
            @Override
            public void a(com.google.android.gms.ads.z.b b1) {
            }
        });

        final com.google.android.gms.ads.f_2 adRequest = new com.google.android.gms.ads.f_2.a().c();
        settings = new SessionManager(activity);
        ConnectionChecker.getInstance(activity);
        try {
            com.google.android.gms.ads.e0.b.b(activity,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    adRequest, new com.google.android.gms.ads.e0.c() {
                        @Override
                        public void a(com.google.android.gms.ads.l_2 loadAdError) {
                            Log.d(logTag, "loadAdError.toString(): " + loadAdError.toString());
                            rewardedAd = null;
                        }

                        @Override
                        public void b(com.google.android.gms.ads.e0.b ad) {
                            rewardedAd = ad;
                            Log.i(logTag,"getAmount: "+ad.a().e());
                            Log.d(logTag, "Ad was loaded.");
                        }
                    });

            boolean showAdLoaded = rewardedAd!=null;
            if (rewardedAd!= null) {
                rewardedAd.c(activity, new p_2() {
                    @Override
                    public void a(com.google.android.gms.ads.e0.a rewardItem) {
                        Log.d(logTag, "The user earned the reward.");
                        int rewardAmount = rewardItem.e();
                        String rewardType = rewardItem.d();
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

    private static void showAppOpenAd(Activity activity) {
        if (appOpenAd != null) {
            appOpenAd.d(activity);
            adShown = true;
        }
    }
}
