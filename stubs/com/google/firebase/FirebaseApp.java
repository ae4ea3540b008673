// Stand-in for Firebase's FirebaseApp, written for this project: one default app per running
// Application, its options read from the string resources the way the real library does
// (project_id, firebase_database_url), and its components (database, auth).
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabaseComponent;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;
    private final FirebaseOptions options;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseApp(Context context) {
        this.context = context;
        options = new FirebaseOptions(read(context, "firebase_database_url"), read(context, "project_id"));
        components.put(FirebaseDatabaseComponent.class, new FirebaseDatabaseComponent());
        components.put(FirebaseAuth.class, new FirebaseAuth());
    }

    // The app is made once per process; a new Application (a new Robolectric test) gets a new one.
    public static synchronized FirebaseApp getInstance() {
        Context app = ActivityThread.currentApplication();
        // Created on first use; the real getInstance throws until the default app is initialized.
        if (instance == null || instance.context != app) {
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public <T> T get(Class<T> type) {
        return type.cast(components.get(type));
    }

    private static String read(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getResources().getString(id);
    }
}
