// Stand-in for Play Core's request runnable (R8 name v1.k_2); with no review service a review request fails.
package v1;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.a_2;

public final class k_2 implements Runnable {
    private final TaskCompletionSource source;
    private final Object request;
    private final int kind;

    public k_2(Object owner, TaskCompletionSource source, Object request, int kind) {
        this.source = source;
        this.request = request;
        this.kind = kind;
    }

    /** Kind 0 runs a request queued on the connection; kind 2 is the review request itself. */
    @Override
    public void run() {
        if (kind == 0) ((Runnable) request).run();
        else source.trySetException(new a_2(new Status(-1)));
    }
}
