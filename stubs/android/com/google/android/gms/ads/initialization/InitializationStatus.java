// Stand-in for AdMob's InitializationStatus (play-services-ads): carries nothing here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
