// Stand-in for the PermissionsDispatcher library (permissions.dispatcher): marker annotation.
// The dispatcher classes it would generate are checked into the app's source tree.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnPermissionDenied {
    /** The permissions the annotated method belongs to. */
    String[] value();
}
