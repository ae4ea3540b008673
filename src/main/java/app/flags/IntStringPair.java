/*
 * An immutable pair of an int code and a String label.
 */
package app.flags;

public final class IntStringPair {
   public final int code;
   public final String label;

   public IntStringPair(int code, String label) {
      this.code = code;
      this.label = label;
   }
}
