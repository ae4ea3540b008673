// Stand-in for Play Core's completion listener (R8 name v1.i_2): drops a finished request from its connection.
package v1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class i_2 implements OnCompleteListener {
    private final n_2 connection;
    private final TaskCompletionSource source;

    public i_2(n_2 connection, TaskCompletionSource source, int kind) {
        this.connection = connection;
        this.source = source;
    }

    @Override
    public void onComplete(Task task) {
        synchronized (connection.f) {
            connection.e.remove(source);
        }
    }
}
