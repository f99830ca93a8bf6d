// Stand-in for the Facebook SDK's AccessTokenTracker (facebook-core): the token never changes here.
package com.facebook;

public abstract class AccessTokenTracker {

    public void stopTracking() {
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
