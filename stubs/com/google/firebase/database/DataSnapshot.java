// Stand-in for Firebase Realtime Database's DataSnapshot, written for this project.
package com.google.firebase.database;

import java.util.Iterator;
import java.util.Map;

public final class DataSnapshot {
    private final Node node;
    private final DatabaseReference ref;

    DataSnapshot(Node node, DatabaseReference ref) {
        this.node = node;
        this.ref = ref;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(node.at(new Path(path)), ref.child(path));
    }

    // in key order
    public Iterable<DataSnapshot> getChildren() {
        return () -> new Iterator<DataSnapshot>() {
            private final Iterator<Map.Entry<String, Node>> entries = node.children.entrySet().iterator();

            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public DataSnapshot next() {
                Map.Entry<String, Node> entry = entries.next();
                return new DataSnapshot(entry.getValue(), ref.child(entry.getKey()));
            }
        };
    }

    public boolean exists() {
        return !node.isEmpty();
    }

    public String getKey() {
        return ref.getKey();
    }

    public Object getValue() {
        return node.value();
    }

    public boolean hasChild(String path) {
        return !node.at(new Path(path)).isEmpty();
    }

    public boolean hasChildren() {
        return !node.children.isEmpty();
    }
}
