/*
 * A single stateless flow source whose allowed, denied and default sets are all the one shared
 * EmptySetHolder instance.
 */
package app.flags;

import java.util.Set;

import sets.EmptySetHolder;

public final class EmptySetProvider extends BaseFlowSource {
   public static final EmptySetProvider INSTANCE = new EmptySetProvider();

   @Override
   public final Set getAllowed() {
      return EmptySetHolder.INSTANCE;
   }

   @Override
   public final Set getDenied() {
      return EmptySetHolder.INSTANCE;
   }

   @Override
   public final Set getDefaults() {
      return EmptySetHolder.INSTANCE;
   }
}
