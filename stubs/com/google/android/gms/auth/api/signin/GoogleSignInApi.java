// Stand-in for Google Sign-In's GoogleSignInApi: reads the sign-in screen's result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInApi {
    /** A result that names a player signs that account in; anything else is a cancelled sign-in. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignIn.EXTRA_PLAYER) == null) {
            return new GoogleSignInResult(null, new Status(12501)); // SIGN_IN_CANCELLED
        }
        Set<Scope> scopes = new HashSet<>();
        for (String uri : data.getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES)) scopes.add(new Scope(uri));
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(GoogleSignIn.EXTRA_PLAYER),
                scopes, data.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        GoogleSignIn.account = account;
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
