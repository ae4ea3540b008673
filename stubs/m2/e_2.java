// Stand-in for Firebase Realtime Database's DatabaseException (m2.e_2), written for this project.
package m2;

public class e_2 extends RuntimeException {
    public e_2(String message) {
        super(message);
    }
}
