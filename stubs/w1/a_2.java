// Stand-in for Play Core's ReviewErrorCode names (R8 name w1.a_2): a names each code, b its doc anchor.
package w1;

import java.util.HashMap;

public final class a_2 {
    public static final HashMap<Integer, String> a = new HashMap<>();
    public static final HashMap<Integer, String> b = new HashMap<>();

    static {
        a.put(-1, "The Play Store app is missing or not the official one.");
        a.put(-2, "The ReviewInfo did not come from a review request.");
        a.put(-100, "Internal error; try again later.");
        b.put(-1, "PLAY_STORE_NOT_FOUND");
        b.put(-2, "INVALID_REQUEST");
        b.put(-100, "INTERNAL_ERROR");
    }
}
