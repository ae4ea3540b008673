// Stand-in for Firebase Auth's AuthResult (internal zzz), written for this project.
package com.google.firebase.auth.internal;

public final class zzz {
    public final zzaf a; // the signed-in user

    public zzz(zzaf user) {
        a = user;
    }
}
