// Stand-in for Play Core's ReviewErrorCode names (R8 name w1.a_2): a names the code the game meets here (-1), b its doc anchor.
package w1;

import java.util.HashMap;

public final class a_2 {
    public static final HashMap<Integer, String> a = new HashMap<>();
    public static final HashMap<Integer, String> b = new HashMap<>();

    static {
        a.put(-1, "The Play Store app is missing or not the official one.");
        b.put(-1, "PLAY_STORE_NOT_FOUND");
    }
}
