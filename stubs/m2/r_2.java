// Stand-in for Firebase Realtime Database's Transaction.Result (m2.r_2), written for this project.
package m2;

import o2.Node;

public final class r_2 {
    public final boolean a; // success: store b
    public final Node b;

    public r_2(boolean success, Node node) {
        a = success;
        b = node;
    }
}
