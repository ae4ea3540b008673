/*
 * A singleton whose value is computed once from KindFilter's masks when the class loads. For
 * example, a base of 0b1111 with exclusions 0b0001 and 0b0100 gives 0b1010.
 */
package app.flags;

public final class MaskConstant extends IntValue {
   public static final MaskConstant INSTANCE;
   public static final int mask;

   @Override
   public final int getValue() {
      return mask;
   }

   static {
      MaskConstant instance = new MaskConstant();
      INSTANCE = instance;
      int baseMask = KindFilter.baseMask;
      int firstExcluded = KindFilter.firstExcludedMask;
      int secondExcluded = KindFilter.secondExcludedMask;
      // base kinds with both excluded kinds cleared
      mask = baseMask & ~(firstExcluded | secondExcluded);
   }
}
