/*
 * Receives captured photos from the camera, decides whether the image must be flipped, and submits
 * it to the activity's VideoProcessor with a RecordPreviewCallback that handles the processed
 * result. Failed shots are ignored.
 */
package app.camera;

import com.fenvaro.tucamera.CameraActivity;

import org.lasque.tusdkpulse.core.TuSdkResult;
import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs;
import org.lasque.tusdkpulse.cx.hardware.camera.TuCameraShot;

import app.video.ProcessImageCoroutine;
import app.video.VideoProcessor;

public final class CameraShotListener extends TuCameraShot.TuCameraShotListener {
    public final CameraActivity activity;

    public CameraShotListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCameraShotBitmap(TuSdkResult result) {
        if (result != null) {
            // A null result, or an activity without a processor, drops the shot.
            if (this.activity.cameraBridge != null) {
                // Mirroring defaults to on, so a front shot is flipped only after the user turns
                // it off.
                boolean mirror = this.activity.recordView.getBooleanPref("pref_camera_mirror", true);
                boolean defaultFlip = false;
                boolean flip = defaultFlip;
                // Only an unmirrored front camera shot gets flipped.
                if (this.activity.tuCamera.getFacing() == CameraConfigs.CameraFacing.Front) {
                    flip = defaultFlip;
                    if (!mirror) {
                        flip = true;
                    }
                }

                VideoProcessor processor = this.activity.cameraBridge;
                // The callback keeps this listener and the raw result.
                RecordPreviewCallback callback = new RecordPreviewCallback(this, result);
                processor.summitOnCoroutine(new ProcessImageCoroutine(result, flip, callback, null));
            }
        }
    }

    @Override
    public final void onCameraShotFailed(TuSdkResult result) {
    }
}
