// Stand-in for Google Sign-In's GoogleSignIn: holds the account signed in in this process.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_PLAYER = "playerName";

    /** The last account a sign-in result signed in; null until then and after sign-out. */
    static GoogleSignInAccount account;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Returns only this process's static field; the real library keeps the last account on the
     * device.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }

    /**
     * Answers the sign-in screen as a player would: the result Intent for signInIntent (from
     * GoogleSignInClient.getSignInIntent) saying that playerName signed in and granted its scopes.
     */
    public static Intent resultFor(Intent signInIntent, String playerName) {
        return new Intent()
                .putExtra(EXTRA_SCOPES, signInIntent.getStringArrayExtra(EXTRA_SCOPES))
                .putExtra(EXTRA_SERVER_CLIENT_ID, signInIntent.getStringExtra(EXTRA_SERVER_CLIENT_ID))
                .putExtra(EXTRA_PLAYER, playerName);
    }
}
