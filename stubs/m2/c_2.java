// Stand-in for Firebase Realtime Database's DataSnapshot (m2.c_2), written for this project.
package m2;

import o2.Node;

public final class c_2 {
    public final IndexedNode a;
    public final g_2 b_3;

    public c_2(Node node, g_2 ref) {
        a = new IndexedNode(node);
        b_3 = ref;
    }

    // child
    public c_2 a(String path) {
        return new c_2(a.b.at(new r2.g_2(path)), b_3.d(path));
    }

    // getChildren, in key order
    public Iterable<c_2> b() {
        return () -> new o2.f_2(a.b.children.entrySet().iterator(), b_3);
    }

    // getValue
    public Object c() {
        return a.b.value();
    }

    // getValue
    public Object d() {
        return a.b.value();
    }

    // hasChild
    public boolean e(String path) {
        return !a.b.at(new r2.g_2(path)).isEmpty();
    }

    // hasChildren
    public boolean f() {
        return !a.b.children.isEmpty();
    }

    public static final class IndexedNode {
        public final Node b;

        IndexedNode(Node node) {
            b = node;
        }
    }
}
