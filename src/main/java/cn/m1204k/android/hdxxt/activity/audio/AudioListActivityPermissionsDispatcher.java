/*
 * Routes the RECORD_AUDIO check for AudioListActivity. toIntentWithCheck either calls toIntent at
 * once, shows the rationale through showWhy, or asks the system directly.
 * onRequestPermissionsResult then turns the answer into toIntent, whyAgain or notAsk.
 */
package cn.m1204k.android.hdxxt.activity.audio;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AudioListActivityPermissionsDispatcher {
  private static final String[] PERMISSION_TOINTENT = new String[] {"android.permission.RECORD_AUDIO"};

  /**
   * Request code that ties the system's answer back to this permission. Results with any other
   * code are ignored.
   */
  private static final int REQUEST_TOINTENT = 0;

  private AudioListActivityPermissionsDispatcher() {
  }

  static void toIntentWithCheck(@NonNull AudioListActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TOINTENT)) {
      target.toIntent();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_TOINTENT)) {
        target.showWhy(new ToIntentPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_TOINTENT, REQUEST_TOINTENT);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull AudioListActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_TOINTENT:
        // When the target SDK is below M, grant results are not consulted. A permission still
        // missing counts as denied.
        if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_TOINTENT)) {
          target.whyAgain();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.toIntent();
        } else {
          // A denial with no rationale to show is treated as "never ask again".
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_TOINTENT)) {
            target.notAsk();
          } else {
            target.whyAgain();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class ToIntentPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale does not keep the activity alive. Both methods do nothing
     * once it is gone.
     */
    private final WeakReference<AudioListActivity> weakTarget;

    private ToIntentPermissionRequest(AudioListActivity target) {
      this.weakTarget = new WeakReference<AudioListActivity>(target);
    }

    @Override
    public void proceed() {
      AudioListActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_TOINTENT, REQUEST_TOINTENT);
    }

    @Override
    public void cancel() {
      AudioListActivity target = weakTarget.get();
      if (target == null) return;
      target.whyAgain();
    }
  }
}
