// Stand-in for Firebase Realtime Database's QuerySpec (w2.h_2), written for this project.
package w2;

public final class h_2 {
    public final r2.g_2 a;
    public final g_2 b;

    public h_2(r2.g_2 path, g_2 params) {
        a = path;
        b = params;
    }
}
