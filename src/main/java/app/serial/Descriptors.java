/*
 * Builds four shared caches once, when the class loads: flag caches over the low and high
 * FlagFactory and int caches over the low and high IntFactory. CacheMode.useFlag is read once and
 * picks the same mode argument for all four.
 */
package app.serial;

import cache.CacheMode;
import cache.FlagCache;
import cache.IntCache;

public abstract class Descriptors {
   public static final FlagCache
   flagLow;
   public static final FlagCache
   flagHigh;
   public static final IntCache
   intLow;
   public static final IntCache
   intHigh;

   static {
      FlagFactory lowFlags = FlagFactory.low;
      boolean useFlag = CacheMode.useFlag;
      // The mode argument is 0 when useFlag is true and 1 otherwise; the other three caches follow
      // the same rule.
      FlagCache flagCache = useFlag? new FlagCache(lowFlags, 0): new FlagCache(lowFlags, 1);
      flagLow = flagCache;
      FlagFactory highFlags = FlagFactory.high;
      flagCache = useFlag? new FlagCache(highFlags, 0): new FlagCache(highFlags, 1);
      flagHigh = flagCache;
      IntFactory lowInts = IntFactory.low;
      IntCache lowIntCache = useFlag? new IntCache(lowInts, 0): new IntCache(lowInts, 1);
      intLow = lowIntCache;
      IntFactory highInts = IntFactory.high;
      IntCache highIntCache = useFlag? new IntCache(highInts, 0): new IntCache(highInts, 1);
      intHigh = highIntCache;
   }
}
