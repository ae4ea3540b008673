// Stand-in for Firebase Realtime Database's DatabaseReference, written for this project.
package com.google.firebase.database;

public final class DatabaseReference extends Query {
    DatabaseReference(Repo repo, Path path) {
        super(repo, path, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(repo, this.path.child(path));
    }

    // null at the root
    public String getKey() {
        return path.key();
    }

    public void runTransaction(Transaction.Handler handler) {
        repo.transaction(path, handler);
    }

    public void setValue(Object value) {
        repo.set(path, Node.of(value));
    }
}
