/*
 * A lookup that also exposes allowed, denied and default sets and name-and-location searches;
 * DEFAULT refers to the FlowSourceDefaults singleton.
 */
package app.flags;

import java.util.Collection;
import java.util.Set;

import location.Location;
import naming.Identifier;

public interface FlowSource extends Lookup {
   FlowSourceDefaults DEFAULT = FlowSourceDefaults.INSTANCE;

   Set getAllowed();

   Collection findMatches(Identifier name, Location location);

   Collection findAll(Identifier name, Location location);

   Set getDenied();

   Set getDefaults();
}
