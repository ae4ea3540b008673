// Stand-in for Firebase Auth's user class (internal zzaf), written for this project.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.FirebaseUser;

public final class zzaf extends FirebaseUser {
    private final c2.i_2 app;
    public boolean k = true; // the last sign-in made this user new
    public String provider; // the linked sign-in provider; none while anonymous

    public zzaf(c2.i_2 app) {
        this.app = app;
    }

    @Override
    public boolean P() {
        return provider == null;
    }

    @Override
    public c2.i_2 Q() {
        return app;
    }
}
