/*
 * Adds writing a value to a ValueEncoder to the Deserializer contract.
 */
package app.serial;

import codec.ValueEncoder;

public interface Serializer extends Deserializer {
   void serialize(ValueEncoder encoder, Object value);
}
