/*
 * Names a serializer class in with; RUNTIME retention lets reflection read it, and the default is
 * Serializer.class.
 */
package app.serial;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UsesSerializer {
   Class with() default Serializer.class;
}
