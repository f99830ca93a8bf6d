// Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth): every sign-in ends cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Ignores the intent and always reports a cancelled sign-in, where the real API reads the
     * result the intent carries.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null, Status.RESULT_CANCELED);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(null, Status.RESULT_CANCELED));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new OptionalPendingResult<>(Status.RESULT_SUCCESS);
    }
}
