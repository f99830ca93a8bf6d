// Stand-in for Google Play services' PendingResult (play-services-base): a result handed to its callback.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
