// Stand-in for Firebase Realtime Database's Repo, written for this project. The data lives in
// process, in a static store keyed by the database URL (nothing is contacted). Writes and
// transactions apply at once; value events are posted to the main Looper
// (new Handler(Looper.getMainLooper()).post), as the real library delivers them, so under
// Robolectric's PAUSED looper they arrive when the main looper is idled.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Repo {
    private static final Map<String, Node> STORE = new HashMap<>();

    private final String url;
    private final List<ValueEventRegistration> registrations = new ArrayList<>();

    Repo(String url) {
        this.url = url;
    }

    private Node view(Query query) {
        Node root = STORE.get(url);
        return (root == null ? Node.EMPTY : root).at(query.path).limit(query.lastLimit);
    }

    // setValue: stores the node and tells each listener whose view changed.
    void set(Path path, Node node) {
        synchronized (STORE) {
            Node root = STORE.get(url);
            STORE.put(url, (root == null ? Node.EMPTY : root).with(path.parts, 0, node));
            for (ValueEventRegistration registration : registrations) {
                Path at = registration.query.path;
                if (path.contains(at) || at.contains(path)) {
                    Node now = view(registration.query);
                    if (!now.equals(registration.last)) {
                        registration.last = now;
                        post(registration, now, false);
                    }
                }
            }
        }
    }

    // The listener hears the current value once, then every change.
    void add(ValueEventRegistration registration) {
        synchronized (STORE) {
            registrations.add(registration);
            registration.last = view(registration.query);
            post(registration, registration.last, false);
        }
    }

    void remove(ValueEventListener listener, Path path) {
        synchronized (STORE) {
            registrations.removeIf(r -> r.listener.equals(listener) && r.query.path.equals(path));
        }
    }

    void once(Query query, ValueEventListener listener) {
        synchronized (STORE) {
            post(new ValueEventRegistration(listener, query), view(query), true);
        }
    }

    // The handler runs on the current value; on success the result is stored. As in the real
    // library, a handler that throws aborts the transaction.
    void transaction(Path path, Transaction.Handler handler) {
        synchronized (STORE) {
            Transaction.Result result;
            try {
                result = handler.doTransaction(new MutableData(view(new Query(this, path, null))));
            } catch (RuntimeException e) {
                Log.e("RepoOperation", "Caught Throwable.", e);
                return;
            }
            if (result.success) set(path, result.node);
        }
    }

    private void post(ValueEventRegistration registration, Node node, boolean once) {
        DataSnapshot snapshot = new DataSnapshot(node, new DatabaseReference(this, registration.query.path));
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean live;
            synchronized (STORE) {
                live = once || registrations.contains(registration);
            }
            if (live) registration.listener.onDataChange(snapshot);
        });
    }
}
