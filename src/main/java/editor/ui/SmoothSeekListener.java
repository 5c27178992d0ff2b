/*
 * Drives the smoothing slider of a SkinSmoothFragment. Each change updates the label and sets
 * strength to progress / 100, so 45 gives 0.45. In smoothMode 0, every change is previewed as
 * SKIN_SMOOTH through applyEffect. In any other mode, the value is applied only when the drag
 * ends, directly to the activity's current SingleImageLayer.
 */
package editor.ui;

import android.widget.SeekBar;

import app.editor.layer.SingleImageLayer;
import app.filter.base.FilterEffect;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public final class SmoothSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SkinSmoothFragment owner;

    public SmoothSeekListener(SkinSmoothFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.whitenText.setText(progress + "");
        owner.strength = progress / 100.0f;

        if (owner.smoothMode == 0) {
            owner.currentEffect.setFilterId(FilterEffect.FilterType.SKIN_SMOOTH);
            owner.currentEffect.setIntensity(owner.strength);
            owner.applyEffect(owner.pointList, owner.currentEffect);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // A host is required here because the layer is reached through it. A null layer leaves the
        // change unapplied.
        if (owner.smoothMode != 0 && owner.host != null) {
            owner.currentEffect.setIntensity(owner.strength);
            owner.currentEffect.setFilterId(FilterEffect.FilterType.SKIN_SMOOTH);
            // The host must be the activity's SessionHost. Any other host type throws
            // ClassCastException here.
            SingleImageLayer layer = ((PhotoEditorActivity.SessionHost) owner.host).activity.bitmapTask;
            if (layer != null) {
                layer.applyFilter(owner.currentEffect);
            }
        }
    }
}
