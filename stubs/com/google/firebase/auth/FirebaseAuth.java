// Stand-in for Firebase Auth's FirebaseAuth, written for this project: anonymous sign-in and
// linking a Google credential, done in process (no network). Tasks are the real play-services ones.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.internal.zzaf;
import com.google.firebase.auth.internal.zzz;

public final class FirebaseAuth {
    public final c2.i_2 a; // the app
    public final Backend e = new Backend();
    public FirebaseUser f; // the current user
    public String i; // tenant id: none here

    public FirebaseAuth(c2.i_2 app) {
        a = app;
    }

    public static FirebaseAuth getInstance() {
        return getInstance(c2.i_2.d());
    }

    public static FirebaseAuth getInstance(c2.i_2 app) {
        return (FirebaseAuth) app.d.b(FirebaseAuth.class);
    }

    // linkWithCredential: the user keeps its id and is no longer anonymous.
    public Task<zzz> e(FirebaseUser user, GoogleAuthCredential credential) {
        zzaf linked = (zzaf) user;
        if (!linked.P()) {
            return Tasks.forException(new IllegalStateException("User has already been linked to the given provider."));
        }
        linked.provider = "google.com";
        linked.k = false;
        return Tasks.forResult(new zzz(linked));
    }

    // The sign-in service the real class calls (its field e).
    public static final class Backend {
        // signInAnonymously: a new anonymous user, handed to the callback, which makes it current.
        public Task<zzz> zza(c2.i_2 app, i2.c_2 callback, String tenant) {
            zzaf user = new zzaf(app);
            callback.a(user);
            return Tasks.forResult(new zzz(user));
        }
    }
}
