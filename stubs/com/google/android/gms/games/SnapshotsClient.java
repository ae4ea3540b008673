// Stand-in for Play Games' SnapshotsClient: saved games kept in process per account and name.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    private static final Map<String, byte[]> saved = new HashMap<>();
    private final String accountId;

    SnapshotsClient(String accountId) {
        this.accountId = accountId;
    }

    /** A missing save is created (the game always asks for that); one process never writes a conflicting copy. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        byte[] data;
        synchronized (saved) {
            data = saved.get(accountId + "/" + name);
        }
        // createIfNotFound and conflictPolicy are ignored: a missing save always opens empty,
        // whereas Play Games fails the open when createIfNotFound is false.
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, data == null ? new byte[0] : data)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        try {
            byte[] data = snapshot.getSnapshotContents().readFully();
            synchronized (saved) {
                saved.put(accountId + "/" + name, data);
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new SnapshotMetadata(name));
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
