/*
 * Acts as the dialog action for requestWithRationale, starting the request for the denied
 * permission list. On Android 10 and later, it wraps the original callback in a
 * PermissionRetryAction, so a grant first triggers a media-location request and only then reaches
 * the caller. Below that version, the callback is passed through unchanged.
 */
package app.permission2;

import android.app.Activity;
import android.os.Build;

import java.util.List;

import app.permission.PermissionDialog;
import app.permissions.RxPermissions;

public final class SdkAwarePermissionAction implements PermissionDialog.PermissionCallback {
    public final Activity activity;
    public final RxPermissions helper;
    public final PermissionHelper.PermissionCallback callback;
    public final List permissions;
    public final boolean forceRequest;

    @Override
    public final void onGoToAuthorization() {
        RxPermissions rxPermissionsKt = this.helper;
        PermissionHelper.PermissionCallback permissionCallback = this.callback;
        List list = this.permissions;
        boolean forceRequest = this.forceRequest;

        // Any non-string element in the raw list makes this copy throw ArrayStoreException.
        String[] permissionsArray = (String[]) list.toArray(new String[0]);

        PermissionHelper.PermissionCallback fallbackCallback = permissionCallback;

        // From Android 10 on, the media location permission is requested after the others
        if (Build.VERSION.SDK_INT >= 29) {
            fallbackCallback = new PermissionRetryAction(rxPermissionsKt, activity, permissionCallback, forceRequest);
        }

        boolean passForceRequest;
        // The ad flag reaches only the last step of the chain: below Android 10 it goes straight
        // to the flow, while from Android 10 the first flow gets false and the retry carries
        // forceRequest. Example: on SDK 33 with forceRequest true, the first flow passes false and
        // an ad may follow the media-location result.
        if (fallbackCallback == permissionCallback && forceRequest) {
            passForceRequest = true;
        } else {
            passForceRequest = false;
        }

        PermissionHelper.startPermissionFlow(activity, rxPermissionsKt, fallbackCallback, permissionsArray, passForceRequest);
    }

    public SdkAwarePermissionAction(Activity activity, RxPermissions helper, PermissionHelper.PermissionCallback callback, List permissions, boolean forceRequest) {
        this.activity = activity;
        this.helper = helper;
        this.callback = callback;
        this.permissions = permissions;
        this.forceRequest = forceRequest;
    }
}
