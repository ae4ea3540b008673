// Stand-in for Firebase Auth's GoogleAuthCredential, written for this project (the link needs no token here).
package com.google.firebase.auth;

public final class GoogleAuthCredential {
    public GoogleAuthCredential(String idToken, String accessToken) {
    }
}
