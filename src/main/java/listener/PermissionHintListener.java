/*
 * Handles a tap on the camera's permission hint by asking the record view's delegate, as a
 * CameraActivity, for the camera permissions again.
 */
package listener;

import android.view.View;

import app.camera.Permissions;
import com.fenvaro.tucamera.CameraActivity;
import com.fenvaro.tucamera.views.record.RecordView;

/**
 * The camera's permission hint: a tap asks again for the camera permissions.
 */
public final class PermissionHintListener implements View.OnClickListener {
    public final RecordView view;
    public final int requestCode;

    public PermissionHintListener(RecordView view, int requestCode) {
        this.view = view;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        // Without a delegate the tap does nothing; a delegate that is set must be a
        // CameraActivity, since it is cast to one.
        if (view.getDelegate() != null) {
            ((CameraActivity) view.getDelegate()).requestPermissions(Permissions.cameraPermissions);
        }
    }
}
