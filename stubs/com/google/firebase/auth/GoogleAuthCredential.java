// Stand-in for Firebase Auth's GoogleAuthCredential, written for this project.
package com.google.firebase.auth;

public final class GoogleAuthCredential {
    final String idToken;
    final String accessToken;

    public GoogleAuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
