// Stand-in for the iterator over a Firebase DataSnapshot's children (o2.f_2), written for this
// project.
package o2;

import java.util.Iterator;
import java.util.Map;

import m2.c_2;
import m2.g_2;

public final class f_2 implements Iterator<c_2> {
    private final Iterator<Map.Entry<String, Node>> entries;
    private final g_2 parent;

    public f_2(Iterator<Map.Entry<String, Node>> entries, g_2 parent) {
        this.entries = entries;
        this.parent = parent;
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public c_2 next() {
        Map.Entry<String, Node> entry = entries.next();
        return new c_2(entry.getValue(), parent.d(entry.getKey()));
    }
}
