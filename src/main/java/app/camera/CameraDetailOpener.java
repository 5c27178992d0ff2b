/*
 * Runs when a permission request from the camera screen completes, and either reloads the album
 * thumbnail or opens the last captured item full screen in the gallery detail screen.
 */
package app.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;


import com.fenvaro.photos.gallery.detail.LibCameraDetailActivity;
import com.fenvaro.tucamera.CameraActivity;

import app.media.MediaItem2;
import app.permission2.PermissionHelper;
import app.util3.CameraDirs;
import providers.ShapeProvider;
import kotlin.jvm.internal.Intrinsics;

public final class CameraDetailOpener implements PermissionHelper.PermissionCallback {
    public final CameraActivity activity;
    public final ImageView thumbnail;
    public CameraDetailOpener(CameraActivity activity, ImageView thumbnail) {
        this.activity = activity;
        this.thumbnail = thumbnail;
    }

    @Override
    public final void onComplete() {
        int requestCode = CameraActivity.PERMISSION_REQUEST_CODE;
        CameraActivity host = this.activity;
        ShapeProvider task = ShapeProvider.getInstance();
        // With no last album item or no ShapeProvider instance, the thumbnail is reloaded with
        // null instead of opening anything.
        if (host.lastAlbumItem == null || task == null) {
            this.activity.loadAlbumThumb(this.thumbnail, null);
        } else if (task.getEngine() != null) {
            MediaItem2 temp = this.activity.lastAlbumItem;
            if (temp != null) {
                Uri uri = temp.getContentUri();
                String albumPath = CameraDirs.cameraPath;
                Intrinsics.checkNotNullParameter(uri, "uri");
                // The detail screen gets the item's content URI as data, the camera folder under
                // key-album-path and full screen set to true.
                Intent intent = new Intent(host, LibCameraDetailActivity.class);
                Bundle extras = new Bundle();
                extras.putString("key-album-path", albumPath);
                extras.putBoolean("key-full-screen", true);
                intent.putExtras(extras);
                intent.setData(uri);
                host.startActivity(intent);
            }
        }
    }
}
