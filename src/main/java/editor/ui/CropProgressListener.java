/*
 * Turns each slider change into the crop's vertical stretch. The value is always stored on the
 * owner. Only when the host supplies a mosaic panel is it also copied into the crop parameters,
 * redrawn through the panel's transform, and shown as text, with the reset button enabled for any
 * non-zero value. Touch start and stop are ignored.
 */
package editor.ui;

import app.editor.contract.CropStateListener;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;

public final class CropProgressListener implements TextProgressView.OnProgressChangeListener {
    public final CropFragment owner;

    public CropProgressListener(CropFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onProgressChanged(TextProgressView progressView, int i) {
        this.owner.yStretch = i;
        if (this.owner.host != null) {
            CropStateListener mosaicPanel = this.owner.host.getMosaicPanel();
            if (mosaicPanel != null) {
                CropFragment fragment = this.owner;
                // percentY must be written before updateTransform, which receives the whole params
                // object.
                fragment.cropParams.percentY = fragment.yStretch;
                ((CropControllerView) mosaicPanel).updateTransform(fragment.cropParams);
                fragment = this.owner;
                // For example, 0 disables reset, while 15 enables it.
                fragment.yStretchResetButton.setEnabled(fragment.yStretch != 0);
                this.owner.yStretchValue.setText("" + this.owner.yStretch);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch() {
    }

    @Override
    public final void onStopTrackingTouch() {
    }
}
