/*
 * A singleton int constant whose value is 0.
 */
package app.flags;

public final class ZeroConstant extends IntValue {
   public static final ZeroConstant INSTANCE = new ZeroConstant();

   @Override
   public final int getValue() {
      return 0;
   }
}
