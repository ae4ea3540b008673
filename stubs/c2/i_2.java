// Stand-in for Firebase's FirebaseApp (c2.i_2), written for this project: one default app per
// running Application, its options read from the string resources the way the real library does
// (project_id, firebase_database_url), and its components (database, auth).
package c2;

import android.app.ActivityThread;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

public final class i_2 {
    private static i_2 instance;

    private final Context context;
    public final Options c;
    public final Components d = new Components();

    private i_2(Context context) {
        this.context = context;
        c = new Options(read(context, "firebase_database_url"), read(context, "project_id"));
        d.put(m2.j_2.class, new m2.j_2());
        d.put(FirebaseAuth.class, new FirebaseAuth(this));
    }

    // The app is made once per process; a new Application (a new Robolectric test) gets a new one.
    public static synchronized i_2 d() {
        Context app = ActivityThread.currentApplication();
        if (instance == null || instance.context != app) {
            instance = new i_2(app);
        }
        return instance;
    }

    // Checks that the app was not deleted; apps are never deleted here.
    public void b() {
    }

    private static String read(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getResources().getString(id);
    }

    public static final class Options {
        public final String c; // database URL
        public final String g; // project id

        Options(String databaseUrl, String projectId) {
            c = databaseUrl;
            g = projectId;
        }
    }

    public static final class Components {
        private final Map<Class<?>, Object> components = new HashMap<>();

        void put(Class<?> type, Object component) {
            components.put(type, component);
        }

        public Object b(Class<?> type) {
            return components.get(type);
        }
    }
}
