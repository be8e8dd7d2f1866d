// Stand-in for the PermissionsDispatcher library (permissions.dispatcher): a pending permission
// request handed to a rationale method, which either goes on with it or gives it up.
package permissions.dispatcher;

public interface PermissionRequest {
    /** Go on and ask the system for the permissions. */
    void proceed();

    /** Give up the request. */
    void cancel();
}
