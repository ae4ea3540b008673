// Stand-in for Firebase Realtime Database's Query (m2.o_2), written for this project.
package m2;

import r2.l0_2;

public class o_2 {
    public final r2.q_2 a;
    public final r2.g_2 b_3;
    public final w2.g_2 c;

    // The last argument is the real library's orderBy-called flag; queries here order by key only.
    public o_2(r2.q_2 repo, r2.g_2 path, w2.g_2 params, boolean orderByCalled) {
        a = repo;
        b_3 = path;
        c = params;
    }

    // addValueEventListener
    public void a(l0_2 registration) {
        a.add(registration);
    }

    // addListenerForSingleValueEvent
    public void b(s_2 listener) {
        a.once(new w2.h_2(b_3, c), listener);
    }

    // removeEventListener
    public void c(l0_2 registration) {
        a.remove(registration);
    }
}
