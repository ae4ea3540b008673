// Stand-in for the helper R8 inlined as s9.f0.t: Firebase's Transaction.success(MutableData).
package s9;

import m2.l_2;
import m2.r_2;

public final class f0 {
    public static r_2 t(l_2 data) {
        return new r_2(true, data.node);
    }
}
