// Stand-in for Firebase Realtime Database's Transaction, written for this project.
package com.google.firebase.database;

public final class Transaction {
    private Transaction() {
    }

    public static Result success(MutableData data) {
        return new Result(true, data.node);
    }

    public interface Handler {
        Result doTransaction(MutableData data);
    }

    public static final class Result {
        final boolean success; // store node
        final Node node;

        Result(boolean success, Node node) {
            this.success = success;
            this.node = node;
        }
    }
}
