// Stand-in for Firebase Realtime Database's Path (r2.g_2), written for this project.
package r2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class g_2 {
    public final List<String> parts;

    public g_2(String path) {
        this(new ArrayList<>(), path);
    }

    private g_2(List<String> head, String path) {
        List<String> all = new ArrayList<>(head);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) all.add(part);
        }
        parts = Collections.unmodifiableList(all);
    }

    public g_2 child(String path) {
        return new g_2(parts, path);
    }

    public boolean isEmpty() {
        return parts.isEmpty();
    }

    public String key() {
        return parts.isEmpty() ? null : parts.get(parts.size() - 1);
    }

    // True when this path is other or one of its ancestors.
    public boolean contains(g_2 other) {
        return other.parts.size() >= parts.size() && other.parts.subList(0, parts.size()).equals(parts);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof g_2 && ((g_2) o).parts.equals(parts);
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
