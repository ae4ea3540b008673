// Stand-in for Firebase Realtime Database's QueryParams (w2.g_2), written for this project.
// Only the limit is used here; queries order by key.
package w2;

public final class g_2 {
    public Integer a; // limit
    public int b; // 1: the limit counts from the end (limitToLast)
    public Object c, d, e, f, g; // start/end bounds and index: never set here

    // hasLimit
    public boolean c() {
        return a != null;
    }
}
