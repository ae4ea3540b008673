// Stand-in for Firebase Realtime Database's DatabaseError (m2.d_2), written for this project.
// The in-process database never cancels a listener, so none is ever made.
package m2;

public final class d_2 {
}
