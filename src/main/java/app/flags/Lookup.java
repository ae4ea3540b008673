/*
 * Resolves a symbol by name and location, and collects specs filtered by kind and by name.
 */
package app.flags;

import java.util.Collection;

import functions.Filter;
import location.Location;
import naming.Identifier;
import symbols.Symbol;

public interface Lookup {
   Symbol resolve(Identifier name, Location location);

   Collection collectSpecs(KindFilter filter, Filter nameFilter);
}
