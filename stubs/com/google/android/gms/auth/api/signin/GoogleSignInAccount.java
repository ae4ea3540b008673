// Stand-in for Google Sign-In's GoogleSignInAccount: a player signed in on the sign-in screen.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String idToken;
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String displayName, Set<Scope> grantedScopes, String serverClientId) {
        // Derived from the name; the real id is the Google account's.
        this.id = UUID.nameUUIDFromBytes(displayName.getBytes(StandardCharsets.UTF_8)).toString();
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
        // An id token is issued only when the options asked for one, for that server client id.
        this.idToken = serverClientId == null ? null : id + "@" + serverClientId;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
