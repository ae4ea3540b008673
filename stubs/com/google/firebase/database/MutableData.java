// Stand-in for Firebase Realtime Database's MutableData, written for this project.
package com.google.firebase.database;

public final class MutableData {
    Node node;

    MutableData(Node node) {
        this.node = node;
    }

    public Object getValue() {
        return node.value();
    }

    public void setValue(Object value) {
        node = Node.of(value);
    }
}
