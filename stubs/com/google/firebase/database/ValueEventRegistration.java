// Stand-in for Firebase Realtime Database's ValueEventRegistration, written for this project: a
// listener on a query.
package com.google.firebase.database;

final class ValueEventRegistration {
    final ValueEventListener listener;
    final Query query;
    Node last; // the view last reported to the listener

    ValueEventRegistration(ValueEventListener listener, Query query) {
        this.listener = listener;
        this.query = query;
    }
}
