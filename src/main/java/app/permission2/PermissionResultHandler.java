/*
 * Handles the result of the media-location request made by PermissionRetryAction and then finishes
 * the whole permission flow. The result value is not examined, so the stored callback runs whether
 * media location was granted or denied. If the app's storage permissions are held, it first
 * initializes the gallery repository and restores private albums. It then completes through
 * PermissionHelper.showAdOrRun, using showRationale as the ad flag.
 */
package app.permission2;

import android.app.Activity;

import java.util.Objects;

import promotion.PromotionConfig;
import app.permissions.Permission;
import io.reactivex.rxjava3.functions.Consumer;
import app.camera.Permissions;
import gallery.repository.GalleryInitializer;
import gallery.privacy.PrivateAlbumRestorer;

public final class PermissionResultHandler implements Consumer<Permission> {
    public final PermissionRetryAction owner;
    public final Activity activity;
    public final PermissionHelper.PermissionCallback callback;
    /**
     * This is passed to showAdOrRun as the flag that lets an ad run before the callback.
     */
    public final boolean showRationale;

    @Override
    public final void accept(Permission value) {
        PermissionRetryAction permissionRetryAction = this.owner;
        PermissionHelper.PermissionCallback permissionCallback = this.callback;
        boolean showRationale = this.showRationale;
        Permission permission = value;

        // The owner is only checked for null, which throws NullPointerException before any work is
        // done.
        Objects.requireNonNull(permissionRetryAction);

        if (PermissionHelper.hasAllPermissions(activity, Permissions.storagePermissions)) {
            GalleryInitializer.getInstance().init(activity.getApplication());
            PrivateAlbumRestorer.restoreAllPrivateAlbum(activity);
        }

        PermissionHelper.showAdOrRun(
                activity,
                new PromotionConfig() {
                    @Override
                    public final void onComplete() {
                        // Calls the captured PermissionCallback when present
                        if (permissionCallback != null) {
                            permissionCallback.onComplete();
                        }
                    }

                    @Override
                    public final void onClose() {
                        // no-op
                    }
                },
                showRationale
        );
    }

    public PermissionResultHandler(PermissionRetryAction owner, Activity activity, PermissionHelper.PermissionCallback callback, boolean showRationale) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
        this.showRationale = showRationale;
    }
}
