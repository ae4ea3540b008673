// Stand-in for Firebase Realtime Database's ChildEventListener (m2.a_2), written for this project.
package m2;

public interface a_2 {
}
