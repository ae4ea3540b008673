// Stand-in for Firebase Realtime Database's Transaction.Handler (m2.q_2), written for this project.
package m2;

public interface q_2 {
    r_2 a(l_2 data);
}
