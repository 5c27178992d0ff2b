/*
 * Runs when the user picks authorization in the permission dialog, starting the RxPermissions
 * request flow for the stored list with the stored callback. forceRequest is passed on as the
 * flow's ad flag, so it decides whether an ad may come before the callback once access is granted.
 * The raw list is copied into a String array, so any non-string element makes the copy throw
 * ArrayStoreException.
 */
package app.permission2;

import android.app.Activity;

import java.util.List;

import app.permission.PermissionDialog;
import app.permissions.RxPermissions;

public final class PermissionGrantAction implements PermissionDialog.PermissionCallback {
    public final Activity activity;
    public final RxPermissions helper;
    public final PermissionHelper.PermissionCallback callback;
    public final List permissions;
    public final boolean forceRequest;

    @Override
    public final void onGoToAuthorization() {
        PermissionHelper.startPermissionFlow(
                this.activity,
                this.helper,
                this.callback,
                (String[]) this.permissions.toArray(new String[0]),
                this.forceRequest);
    }

    public PermissionGrantAction(Activity activity, RxPermissions helper, PermissionHelper.PermissionCallback callback, List permissions, boolean forceRequest) {
        this.activity = activity;
        this.helper = helper;
        this.callback = callback;
        this.permissions = permissions;
        this.forceRequest = forceRequest;
    }
}
