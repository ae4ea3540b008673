// Stand-in for Firebase Auth's FirebaseUser, written for this project.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseUser {
    private String provider; // the linked sign-in provider; none while anonymous

    FirebaseUser() {
    }

    public boolean isAnonymous() {
        return provider == null;
    }

    // The user keeps its id and is no longer anonymous.
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (!isAnonymous()) {
            return Tasks.forException(new IllegalStateException("User has already been linked to the given provider."));
        }
        provider = credential.provider;
        return Tasks.forResult(new AuthResult());
    }
}
