// Stand-in for Firebase Realtime Database's DatabaseReference (m2.g_2), written for this project.
package m2;

import o2.Node;

public final class g_2 extends o_2 {
    public g_2(r2.q_2 repo, r2.g_2 path) {
        super(repo, path, new w2.g_2(), false);
    }

    // child
    public g_2 d(String path) {
        return new g_2(a, b_3.child(path));
    }

    // getKey: null at the root
    public String e() {
        return b_3.key();
    }

    // runTransaction
    public void f(q_2 handler) {
        a.transaction(b_3, handler);
    }

    // setValue
    public void g(Object value) {
        a.set(b_3, Node.of(value));
    }
}
