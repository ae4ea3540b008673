// Stand-in for Firebase Realtime Database's ValueEventListener (m2.s_2), written for this project.
package m2;

public interface s_2 {
    void h(c_2 snapshot);

    void c(d_2 error);
}
