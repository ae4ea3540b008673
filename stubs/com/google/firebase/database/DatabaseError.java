// Stand-in for Firebase Realtime Database's DatabaseError, written for this project.
// The in-process database never cancels a listener, so none is ever made.
package com.google.firebase.database;

public final class DatabaseError {
}
