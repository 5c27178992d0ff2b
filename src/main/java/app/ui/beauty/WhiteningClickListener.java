/*
 * Handles the whitening button. It enables the on/off control, toggles whitening or turns it on in
 * the shared BeautyController, reports whitening with the current mode and active flag to the
 * callback, and highlights whitening only while active.
 */
package app.ui.beauty;

import android.view.View;

import app.video.BeautyMode;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView.BeautyCallback;

public final class WhiteningClickListener implements View.OnClickListener {
    public final BeautyController beautyState;

    public final BeautyController.BeautyViewHolder holder;

    public WhiteningClickListener(BeautyController beautyController, BeautyController.BeautyViewHolder beautyViewHolder) {
        this.beautyState = beautyController;
        this.holder = beautyViewHolder;
    }

    @Override
    public final void onClick(View view) {
        holder.onOffView.setEnabled(true);
        holder.onOffText.setEnabled(true);
        holder.onOffText.setText(R.string.beauty_on);

        BeautyController beautyController = beautyState;
        // Unless toggleLocked is set, a repeat tap flips active from true to false, while
        // switching from another effect turns whitening on. With the lock set, active carries over
        // from the previous effect.
        if (!beautyController.toggleLocked) {
            if ("whitening".equals(beautyController.effectName)) {
                beautyState.active = !beautyState.active;
            } else {
                beautyState.active = true;
            }
        }

        BeautyController beautyController2 = beautyState;
        // The name is stored after the toggle check, which compares against the effect that was
        // current before this tap.
        beautyController2.effectName = "whitening";
        BeautyController.BeautyListener listener = beautyController2.listener;
        if (listener != null) {
            BeautyMode mode = beautyController2.mode;
            boolean active = beautyController2.active;
            ((BeautyCallback) listener).onBeautyChanged("whitening", mode, active);
        }

        holder.ruddySharpenIcon.setImageResource(beautyState.mode != BeautyMode.Beauty ? R.drawable.lsq_ic_ruddy_norl : R.drawable.lsq_ic_sharpen_norl);
        // The highlight follows active. Smoothing and the third button are cleared, and skin type
        // stays selected.
        holder.whiteningIcon.setSelected(beautyState.active);
        holder.smoothingIcon.setSelected(false);
        holder.whiteningLabel.setSelected(beautyState.active);
        holder.smoothingLabel.setSelected(false);
        holder.ruddySharpenIcon.setSelected(false);
        holder.ruddySharpenLabel.setSelected(false);
        holder.skinTypeIcon.setSelected(true);
        holder.skinTypeLabel.setSelected(true);
    }

}
