// Stand-in for Firebase Realtime Database's Query, written for this project. Queries order by key;
// limitToLast keeps the last entries.
package com.google.firebase.database;

public class Query {
    final Repo repo;
    final Path path;
    final Integer lastLimit; // null: no limit

    Query(Repo repo, Path path, Integer lastLimit) {
        this.repo = repo;
        this.path = path;
        this.lastLimit = lastLimit;
    }

    public Query limitToLast(int limit) {
        // A query that already has a limit is rejected, because a second limit cannot be added.
        if (lastLimit != null) {
            throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        }
        return new Query(repo, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.add(new ValueEventRegistration(listener, this));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.once(this, listener);
    }

    // As in the real library, removing through a path's plain query removes the listener from
    // every query at that path.
    public void removeEventListener(ValueEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        repo.remove(listener, path);
    }
}
