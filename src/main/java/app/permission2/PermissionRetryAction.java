/*
 * Acts as the callback of the first permission flow on Android 10 and later. When that flow
 * completes, it requests the media-location permission and hands each result to a
 * PermissionResultHandler, which carries the original callback and ad flag to the end of the flow.
 */
package app.permission2;

import android.app.Activity;

import app.permissions.Permission;
import app.permissions.RxPermissions;
import io.reactivex.rxjava3.core.Observable;

public final class PermissionRetryAction implements PermissionHelper.PermissionCallback {
    public final RxPermissions helper;
    public final Activity activity;
    public final PermissionHelper.PermissionCallback callback;
    public final boolean showRationale;

    public PermissionRetryAction(RxPermissions helper, Activity activity, PermissionHelper.PermissionCallback callback, boolean showRationale) {
        this.helper = helper;
        this.activity = activity;
        this.callback = callback;
        this.showRationale = showRationale;
    }

    @Override
    public void onComplete() {
        // Each emitted result is delivered to the handler, so the original callback runs once per
        // emission.
        Observable<Permission> observable = helper.request(PermissionHelper.MEDIA_LOCATION_PERMISSIONS);
        PermissionResultHandler handler = new PermissionResultHandler(this, activity, callback, showRationale);
        observable.subscribe(handler);
    }
}
