// Stand-in for Firebase Realtime Database's ParsedUrl (u2.i_2), written for this project.
package u2;

public final class i_2 {
    public final String a; // the database root, "scheme://host"
    public final r2.g_2 b; // the path after the root

    i_2(String root, r2.g_2 path) {
        a = root;
        b = path;
    }
}
