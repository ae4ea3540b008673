// Stand-in for Firebase Realtime Database's Repo (r2.q_2), written for this project. The data
// lives in process, in a static store keyed by the database URL (nothing is contacted). Writes and
// transactions apply at once; value events are posted to the main Looper
// (new Handler(Looper.getMainLooper()).post), as the real library delivers them, so under
// Robolectric's PAUSED looper they arrive when the main looper is idled.
package r2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import o2.Node;

public final class q_2 {
    private static final Map<String, Node> STORE = new HashMap<>();

    private final String url;
    private final List<l0_2> registrations = new ArrayList<>();

    public q_2(String url) {
        this.url = url;
    }

    private Node view(w2.h_2 spec) {
        Node root = STORE.get(url);
        return (root == null ? Node.EMPTY : root).at(spec.a).limit(spec.b);
    }

    // setValue: stores the node and tells each listener whose view changed.
    public void set(g_2 path, Node node) {
        synchronized (STORE) {
            Node root = STORE.get(url);
            STORE.put(url, (root == null ? Node.EMPTY : root).with(path.parts, 0, node));
            for (l0_2 registration : registrations) {
                g_2 at = registration.spec.a;
                if (path.contains(at) || at.contains(path)) {
                    Node now = view(registration.spec);
                    if (!now.equals(registration.last)) {
                        registration.last = now;
                        post(registration, now, false);
                    }
                }
            }
        }
    }

    // The listener hears the current value once, then every change.
    public void add(l0_2 registration) {
        synchronized (STORE) {
            registrations.add(registration);
            registration.last = view(registration.spec);
            post(registration, registration.last, false);
        }
    }

    // As in the real library, removing through a path's plain query removes the listener from
    // every query at that path.
    public void remove(l0_2 registration) {
        synchronized (STORE) {
            registrations.removeIf(r -> r.listener.equals(registration.listener) && r.spec.a.equals(registration.spec.a));
        }
    }

    public void once(w2.h_2 spec, m2.s_2 listener) {
        synchronized (STORE) {
            post(new l0_2(this, listener, spec), view(spec), true);
        }
    }

    // The handler runs on the current value; on success the result is stored. As in the real
    // library, a handler that throws aborts the transaction.
    public void transaction(g_2 path, m2.q_2 handler) {
        synchronized (STORE) {
            m2.r_2 result;
            try {
                result = handler.a(new m2.l_2(view(new w2.h_2(path, new w2.g_2()))));
            } catch (RuntimeException e) {
                Log.e("RepoOperation", "Caught Throwable.", e);
                return;
            }
            if (result.a) set(path, result.b);
        }
    }

    private void post(l0_2 registration, Node node, boolean once) {
        m2.c_2 snapshot = new m2.c_2(node, new m2.g_2(this, registration.spec.a));
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean live;
            synchronized (STORE) {
                live = once || registrations.contains(registration);
            }
            if (live) registration.listener.h(snapshot);
        });
    }
}
