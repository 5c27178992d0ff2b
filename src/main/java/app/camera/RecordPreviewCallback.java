/*
 * Called with the shot's rotation in degrees as its second argument once a captured image is
 * processed. It resets the record view's watermark state, then either shows the image as a
 * rotated, scaled preview and pauses the camera, or saves it at once when picture preview is
 * turned off. It always returns null.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.fenvaro.tucamera.views.record.RecordView;

import org.lasque.tusdkpulse.core.TuSdkResult;

import kotlin.jvm.functions.Function2;

public final class RecordPreviewCallback implements Function2 {
    public final CameraShotListener owner;
    public final TuSdkResult lorviNiaResult;

    public RecordPreviewCallback(CameraShotListener owner, TuSdkResult lorviNiaResult) {
        this.owner = owner;
        this.lorviNiaResult = lorviNiaResult;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        CameraShotListener listener = this.owner;
        TuSdkResult shot = this.lorviNiaResult;
        // Only p2 is read; it is unboxed to int below, so a null rotation would throw
        // NullPointerException.
        Integer rotationValue = (Integer)p2;
        RecordView view = listener.activity.recordView;
        if (view != null) {
            int rotation = rotationValue;
            int visibility = View.VISIBLE;
            // Each new shot resets the watermark choice to the first entry and clears the edited
            // flag; the list, adapter and remove button only follow it when entries exist.
            view.watermarkIndex = 0;
            view.isWatermarkEdited = false;
            if (view.watermarkIds.size() > 0) {
                view.watermarkAdapter.setSelectedPosition(view.watermarkIndex);
                view.modeRecycleView.scrollToPosition(view.watermarkIndex);
                view.watermarkRemoveButton.setImageResource((Integer) view.watermarkIds.get(view.watermarkIndex));
                view.watermarkHint.setImageResource(com.fenvaro.tucamera.R.drawable.ic_watermark_ic_remove);
            }
            view.watermarkText.setVisibility(View.GONE);
            // The remove button and container hide only when there are no watermark ids, while the
            // watermark text is always hidden.
            if (view.watermarkIds.isEmpty()) {
                visibility = View.GONE;
            }
            view.watermarkRemoveButton.setVisibility(visibility);
            view.watermarkContainer.setVisibility(visibility);
            Bitmap image = shot.image;
            // A null or recycled image leaves the view's stored result and bitmap untouched and
            // shows nothing.
            if (image != null && !image.isRecycled()) {
                view.lorviNiaResult = shot;
                view.previewBitmap = shot.image;
                if (view.getBooleanPref("pref_camera_picture_preview", true)) {
                    // Rotate the captured bitmap, move it back into view and scale it to the view width.
                    float viewWidth;
                    int imageSize;
                    // At 90 or 270 degrees the rotated image's on-screen width is its height.
                    // Example: 4000x3000 bitmap, rotation 90, view width 1080 gives scale 1080 /
                    // 3000 = 0.36.
                    if (rotation != 90 && rotation != 270) {
                        viewWidth = view.getWidth();
                        imageSize = view.previewBitmap.getWidth();
                    } else {
                        viewWidth = view.getWidth();
                        imageSize = view.previewBitmap.getHeight();
                    }
                    float scale = viewWidth / imageSize;
                    float translateY = 0.0F;
                    float translateX;
                    // Rotating about the origin pushes the image into negative space: 90 moves it
                    // left by its height, 180 left by its width and up by its height, and 270 up
                    // by its width, so these shifts bring it back.
                    if (rotation == 90) {
                        translateX = view.previewBitmap.getHeight();
                    } else if (rotation != 180) {
                        translateX = 0.0F;
                    } else {
                        translateX = view.previewBitmap.getWidth();
                    }
                    if (rotation == 270) {
                        translateY = view.previewBitmap.getWidth();
                    } else if (rotation == 180) {
                        translateY = view.previewBitmap.getHeight();
                    }
                    // Scaling is applied last so that it shrinks the translation too and keeps the
                    // image anchored at the origin.
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    matrix.postTranslate(translateX, translateY);
                    matrix.postScale(scale, scale);
                    view.previewImage.setImageMatrix(matrix);
                    view.previewImage.setImageBitmap(view.previewBitmap);
                    view.setPreviewVisible(true);
                    view.tuCamera.pausePreview();
                } else {
                    // With preview off, the bitmap is saved directly and the camera keeps running.
                    view.savePhotoAsync(view.previewBitmap);
                }
            }
        }
        return null;
    }
}
