// Stand-in for Firebase Realtime Database's FirebaseDatabase, written for this project. Without a
// configured database URL, the URL is built from the project id; with neither, it throws. The URL
// must point to the root: a path in it is rejected.
package com.google.firebase.database;

import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import java.net.URI;
import java.net.URISyntaxException;

public final class FirebaseDatabase {
    private final Repo repo;

    FirebaseDatabase(Repo repo) {
        this.repo = repo;
    }

    public static FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        String url = app.getOptions().getDatabaseUrl();
        if (url == null) {
            if (app.getOptions().getProjectId() == null) {
                throw new DatabaseException("Failed to get FirebaseDatabase instance: Can't determine Firebase Database URL. Be sure to include a Project ID in your configuration.");
            }
            url = "https://" + app.getOptions().getProjectId() + "-default-rtdb.firebaseio.com";
        }
        if (TextUtils.isEmpty(url)) {
            throw new DatabaseException("Failed to get FirebaseDatabase instance: Specify DatabaseURL within FirebaseApp or from your getInstance() call.");
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new DatabaseException("Invalid Firebase Database url specified: " + url);
        }
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new DatabaseException("Invalid Firebase Database url specified: " + url);
        }
        Path path = new Path(uri.getPath() == null ? "" : uri.getPath());
        if (!path.isEmpty()) {
            throw new DatabaseException("Specified Database URL '" + url
                    + "' is invalid. It should point to the root of a Firebase Database but it includes a path: " + path);
        }
        return app.get(FirebaseDatabaseComponent.class).get(uri.getScheme() + "://" + uri.getHost());
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, new Path(""));
    }
}
