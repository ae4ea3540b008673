/*
 * Base for int-valued constants; toString returns the simple class name, for example
 * "ZeroConstant".
 */
package app.flags;

public abstract class IntValue {
   public abstract int getValue();

   @Override
   public final String toString() {
      String name = this.getClass().getSimpleName();
      return name;
   }
}
