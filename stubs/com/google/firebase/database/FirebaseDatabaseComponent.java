// Stand-in for Firebase Realtime Database's component, written for this project: one database per
// URL for its app.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseDatabaseComponent {
    private final Map<String, FirebaseDatabase> instances = new HashMap<>();

    synchronized FirebaseDatabase get(String url) {
        FirebaseDatabase database = instances.get(url);
        if (database == null) {
            database = new FirebaseDatabase(new Repo(url));
            instances.put(url, database);
        }
        return database;
    }
}
