// Stand-in for Firebase Auth's FirebaseAuth, written for this project: anonymous sign-in and
// linking a Google credential, done in process (no network). Tasks are the real play-services ones.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public final class FirebaseAuth {
    private FirebaseUser currentUser;

    public FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return FirebaseApp.getInstance().get(FirebaseAuth.class);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // An existing anonymous user is reused; otherwise a new anonymous user becomes the current one.
    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser();
        }
        return Tasks.forResult(new AuthResult());
    }
}
