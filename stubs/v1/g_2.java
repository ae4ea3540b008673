// Stand-in for Play Core's logger (R8 name v1.g_2): a tag and the "tag : message" formatting.
package v1;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

public final class g_2 {
    public final String b;

    public g_2(String tag) {
        b = tag;
    }

    public static String c(String tag, String format, Object[] args) {
        if (args.length > 0) {
            try {
                format = String.format(Locale.US, format, args);
            } catch (IllegalFormatException e) {
                format = format + " " + Arrays.toString(args);
            }
        }
        return tag + " : " + format;
    }

    /** Logs at info level. */
    public void b(String format, Object... args) {
        if (Log.isLoggable("PlayCore", 4)) Log.i("PlayCore", c(b, format, args));
    }
}
