// Stand-in for the PermissionsDispatcher library (permissions.dispatcher): marks a class whose
// permission dispatcher exists (here written by hand in the app's source tree).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RuntimePermissions {
}
