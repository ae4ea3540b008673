/*
 * An IllegalArgumentException subtype for serialization failures, with or without a cause.
 */
package app.serial;

public class SerializationException extends IllegalArgumentException {
   public SerializationException(String message) {
      super(message);
   }

   public SerializationException(String message, Throwable cause) {
      super(message, cause);
   }
}
