package app.permission2;

import android.app.Activity;

import mg.e_2;

/**
 * Second stage of the chained request. When the first stage completes, it asks for the media
 * location permission and passes the result to PermissionResultHandler.
 */
public final class PermissionRetryAction implements PermissionHelper.PermissionCallback {
    public final ra.f_2 helper;
    public final Activity activity;
    public final PermissionHelper.PermissionCallback callback;
    public final boolean showRationale;

    public PermissionRetryAction(ra.f_2 helper, Activity activity, PermissionHelper.PermissionCallback callback, boolean showRationale) {
        this.helper = helper;
        this.activity = activity;
        this.callback = callback;
        this.showRationale = showRationale;
    }

    @Override
    public void onComplete() {
        e_2 observable = helper.a(PermissionHelper.MEDIA_LOCATION_PERMISSIONS);
        PermissionResultHandler handler = new PermissionResultHandler(this, activity, callback, showRationale);
        observable.a(new tg.e_2<>(handler, rg.a_2.e, rg.a_2.c, rg.a_2.d));
    }
}
