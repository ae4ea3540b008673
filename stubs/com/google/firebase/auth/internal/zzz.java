// Stand-in for Firebase Auth's AuthResult (internal zzz), written for this project.
package com.google.firebase.auth.internal;

public final class zzz {
    public zzz(zzaf user) {
    }
}
