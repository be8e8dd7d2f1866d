/*
 * Routes LoginActivity's permission flow for READ_PHONE_STATE and READ_EXTERNAL_STORAGE.
 * needPermissionWithCheck calls needPermission directly when both permissions are held, shows the
 * rationale dialog when the system asks for one, and otherwise requests the permissions with code
 * 3. The activity forwards the system result to onRequestPermissionsResult, which either proceeds
 * or calls a denial callback.
 */
package cn.m1204k.android.hdxxt.activity.login;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {

  private static final int REQUEST_NEEDPERMISSION = 3;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE"};

  private LoginActivityPermissionsDispatcher() {
  }

  static void needPermissionWithCheck(LoginActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyNeedPermission(new LoginActivityPermissionsDispatcher.NeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
        // When the target SDK is below 23, the grant results are not used; the permissions
        // actually held decide the outcome.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
          target.againNeedPermission();
          return;
        }
        // Both entries must be granted for needPermission to run.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needPermission();
        } else {
          // If a denial comes with no rationale request, the user chose not to be asked again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
            target.neverAskAgainPermission();
          } else {
            target.againNeedPermission();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class NeedPermissionPermissionRequest implements PermissionRequest {

    /**
     * The reference is weak so that a pending request does not keep a closed activity alive;
     * proceed and cancel do nothing once it is gone.
     */
    private final WeakReference<LoginActivity> weakTarget;

    private NeedPermissionPermissionRequest(LoginActivity target) {
      this.weakTarget = new WeakReference<LoginActivity>(target);
    }

    @Override
    public void proceed() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      target.againNeedPermission();
    }
  }
}
