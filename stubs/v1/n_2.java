// Stand-in for Play Core's service connection (R8 name v1.n_2); never made here, as there is no Play Store.
package v1;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class n_2 {
    public final g_2 b;
    public final Set<TaskCompletionSource> e = new HashSet<>();
    public final Object f = new Object();
    public final AtomicInteger k = new AtomicInteger();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public n_2(g_2 logger) {
        b = logger;
    }

    public Handler a() {
        return handler;
    }
}
