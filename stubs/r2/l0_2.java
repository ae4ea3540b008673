// Stand-in for Firebase Realtime Database's ValueEventRegistration (r2.l0_2), written for this
// project.
package r2;

import o2.Node;

public final class l0_2 {
    public final m2.s_2 listener;
    public final w2.h_2 spec;
    Node last; // the view last reported to the listener

    public l0_2(q_2 repo, m2.s_2 listener, w2.h_2 spec) {
        this.listener = listener;
        this.spec = spec;
    }
}
