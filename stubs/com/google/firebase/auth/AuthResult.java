// Stand-in for Firebase Auth's AuthResult, written for this project: the outcome of a sign-in or a link.
package com.google.firebase.auth;

public final class AuthResult {
    AuthResult() {
    }
}
