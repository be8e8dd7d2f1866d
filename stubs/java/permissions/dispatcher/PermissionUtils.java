// Stand-in for the PermissionsDispatcher library (permissions.dispatcher): the helpers the
// dispatcher classes call, built on the support library's PermissionChecker / ActivityCompat.
package permissions.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** The app's targetSdkVersion (the device's SDK level when no context is at hand). */
    public static int getTargetSdkVersion(Context context) {
        if (context == null) {
            return Build.VERSION.SDK_INT;
        }
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** True when every permission is granted (also checking app-ops through PermissionChecker). */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the system says a rationale should be shown for at least one permission. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        if (activity == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /** True when there is at least one result and every result is PERMISSION_GRANTED. */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
