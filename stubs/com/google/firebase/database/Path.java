// Stand-in for Firebase Realtime Database's Path, written for this project.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Path {
    final List<String> parts;

    Path(String path) {
        this(new ArrayList<>(), path);
    }

    private Path(List<String> head, String path) {
        List<String> all = new ArrayList<>(head);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) all.add(part);
        }
        parts = Collections.unmodifiableList(all);
    }

    Path child(String path) {
        return new Path(parts, path);
    }

    boolean isEmpty() {
        return parts.isEmpty();
    }

    String key() {
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    // True when this path is other or one of its ancestors.
    boolean contains(Path other) {
        return other.parts.size() >= parts.size() && other.parts.subList(0, parts.size()).equals(parts);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Path && ((Path) o).parts.equals(parts);
    }

    @Override
    public int hashCode() {
        return parts.hashCode();
    }

    @Override
    public String toString() {
        return parts.isEmpty() ? "/" : "/" + String.join("/", parts);
    }
}
