// Stand-in for Firebase Auth's AuthCredential, written for this project (the link needs no token here).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
