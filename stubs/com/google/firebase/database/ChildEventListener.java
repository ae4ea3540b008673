// Stand-in for Firebase Realtime Database's ChildEventListener, written for this project.
package com.google.firebase.database;

public interface ChildEventListener {
}
