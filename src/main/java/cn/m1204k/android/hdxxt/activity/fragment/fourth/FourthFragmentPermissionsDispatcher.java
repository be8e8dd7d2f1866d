/*
 * Runs the camera-permission flow for FourthFragment's avatar tap. pickImageWithCheck either calls
 * pickImage, shows the rationale with a request object, or asks the system.
 * onRequestPermissionsResult then maps the outcome to pickImage, notAsk or whyAgain. Request code
 * 1 links the system request to its result.
 */
package cn.m1204k.android.hdxxt.activity.fragment.fourth;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class FourthFragmentPermissionsDispatcher {
    private static final int REQUEST_PICKIMAGE = 1;
    private static final String[] PERMISSION_PICKIMAGE = new String[]{"android.permission.CAMERA"};

    private FourthFragmentPermissionsDispatcher() {
    }

    static void pickImageWithCheck(FourthFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(),PERMISSION_PICKIMAGE)) {
            target.pickImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_PICKIMAGE)) {
            target.showWhy(new FourthFragmentPermissionsDispatcher.PickImagePermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_PICKIMAGE, REQUEST_PICKIMAGE);
        }
    }

    static void onRequestPermissionsResult(FourthFragment target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_PICKIMAGE:
                // Below target SDK 23 the grant array is not consulted; the current permission
                // state decides, and a missing permission counts as a denial.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PICKIMAGE)) {
                    target.whyAgain();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickImage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_PICKIMAGE)) {
                    target.notAsk();
                } else {
                    target.whyAgain();
                }
            // The case has no break, so it falls into this empty default, which does nothing.
            default:
        }
    }

    private static final class PickImagePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so that a pending rationale dialog does not keep a destroyed fragment alive;
         * once the fragment is gone, proceed and cancel do nothing.
         */
        private final WeakReference<FourthFragment> weakTarget;

        private PickImagePermissionRequest(FourthFragment target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            FourthFragment target = this.weakTarget.get();
            if (target != null) {
                target.requestPermissions(FourthFragmentPermissionsDispatcher.PERMISSION_PICKIMAGE, REQUEST_PICKIMAGE);
            }

        }

        public void cancel() {
            FourthFragment target = this.weakTarget.get();
            if (target != null) {
                target.whyAgain();
            }

        }
    }
}
