/*
 * Passes each non-null observed Size to the camera as its preview size, with width and height
 * swapped.
 */
package app.camera;

import android.util.Size;

import androidx.lifecycle.Observer;

import com.fenvaro.tucamera.CameraActivity;

import org.lasque.tusdkpulse.core.struct.TuSdkSize;

public final class PreviewSizeObserver implements Observer {
    public final CameraActivity activity;

    public PreviewSizeObserver(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        Size size = (Size)value;
        if (size != null) {
            // Example: an observed 1920x1080 Size is set as TuSdkSize(1080, 1920).
            this.activity.tuCamera.cameraSize().setPreviewSize(TuSdkSize.create(size.getHeight(), size.getWidth()));
        }
    }
}
