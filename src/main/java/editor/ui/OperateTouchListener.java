/*
 * Turns the mosaic fragment's image-layer preview off while a finger is down and back on when the
 * gesture ends or is cancelled, resetting the layer each time.
 */
package editor.ui;

import android.view.MotionEvent;
import android.view.View;

import app.editor.contract.EditorTouchCallback;
import app.editor.layer.SingleImageLayer;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public final class OperateTouchListener implements View.OnTouchListener {

    /**
     * Read on each touch for its mMosaicCallback, which is cast to SingleImageLayer.
     */
    public final MosaicFragment owner;

    public OperateTouchListener(MosaicFragment mosaicFragment) {
        this.owner = mosaicFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {

        MosaicFragment mosaicFragment = this.owner;

        // 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. A cancelled gesture enables
        // the preview again as UP does; move events change nothing.
        if (motionEvent.getAction() == 0) {

            EditorTouchCallback editorTouchCallback = mosaicFragment.mMosaicCallback;
            if (editorTouchCallback != null) {
                SingleImageLayer singleImageLayer = (SingleImageLayer) editorTouchCallback;

                if (singleImageLayer != null) {
                    singleImageLayer.isPreviewDisabled = true;
                    singleImageLayer.reset();
                }
            }
        } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {

            EditorTouchCallback editorTouchCallback2 = mosaicFragment.mMosaicCallback;
            if (editorTouchCallback2 != null) {
                SingleImageLayer singleImageLayer2 = (SingleImageLayer) editorTouchCallback2;

                if (singleImageLayer2 != null) {
                    singleImageLayer2.isPreviewDisabled = false;
                    singleImageLayer2.reset();
                }
            }
        }
        // Returning true consumes the gesture, so the view keeps receiving the later move, up and
        // cancel events after DOWN.
        return true;

    }
}
