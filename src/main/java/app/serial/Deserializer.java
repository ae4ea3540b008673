/*
 * Turns values read from a ValueDecoder back into objects and exposes the type descriptor it works
 * with.
 */
package app.serial;

import codec.ValueDecoder;
import descriptor.TypeDescriptor;

public interface Deserializer {
   Object deserialize(ValueDecoder decoder);

   TypeDescriptor getDescriptor();
}
