// Stand-in for Firebase Auth's FirebaseUser, written for this project.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    // isAnonymous
    public abstract boolean P();

    // the app this user belongs to
    public abstract c2.i_2 Q();
}
