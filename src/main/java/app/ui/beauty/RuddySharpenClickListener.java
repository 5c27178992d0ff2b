/*
 * Handles the third effect button, which is ruddy in the two skin modes and sharpen in Beauty
 * mode. Unless toggleLocked is set, tapping the current effect flips active and tapping a
 * different one turns it on; the effect name is recorded either way. It then enables the on/off
 * control, reports the effect, mode and active flag to the callback, and highlights only this
 * button and the skin-type button.
 */
package app.ui.beauty;

import android.view.View;

import app.video.BeautyMode;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView.BeautyCallback;

public final class RuddySharpenClickListener implements View.OnClickListener {
    public final BeautyController beautyState;

    public final BeautyController.BeautyViewHolder holder;

    public RuddySharpenClickListener(BeautyController beautyController, BeautyController.BeautyViewHolder beautyViewHolder) {
        this.beautyState = beautyController;
        this.holder = beautyViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // A mode other than these three leaves effectName and active as they were, but the method
        // still reports to the callback and redraws.
        switch (beautyState.mode) {
            case SkinNatural:
            case SkinMoist:
                BeautyController beautyController = beautyState;
                // With toggleLocked set, active keeps its previous value: false stays false even
                // though this button becomes the current effect.
                if (!beautyController.toggleLocked) {
                    if ("ruddy".equals(beautyController.effectName)) {
                        beautyState.active = !beautyState.active;
                    } else {
                        beautyState.active = true;
                    }
                }
                beautyState.effectName = "ruddy";
                break;

            case Beauty:
                BeautyController beautyController2 = beautyState;
                if (!beautyController2.toggleLocked) {
                    if ("sharpen".equals(beautyController2.effectName)) {
                        beautyState.active = !beautyState.active;
                    } else {
                        beautyState.active = true;
                    }
                }
                beautyState.effectName = "sharpen";
                break;

            default:
                break;
        }

        holder.onOffView.setEnabled(true);
        holder.onOffText.setEnabled(true);
        holder.onOffText.setText(R.string.beauty_on);

        BeautyController beautyController3 = beautyState;
        BeautyController.BeautyListener listener = beautyController3.listener;
        if (listener != null) {
            String effectName = beautyController3.effectName;
            BeautyMode mode = beautyController3.mode;
            boolean active = beautyController3.active;
            ((BeautyCallback) listener).onBeautyChanged(effectName, mode, active);
        }

        holder.ruddySharpenIcon.setImageResource(beautyState.mode != BeautyMode.Beauty ? R.drawable.lsq_ic_ruddy_norl : R.drawable.lsq_ic_sharpen_norl);
        holder.whiteningIcon.setSelected(false);
        holder.smoothingIcon.setSelected(false);
        holder.whiteningLabel.setSelected(false);
        holder.smoothingLabel.setSelected(false);
        // The highlight mirrors active, so a tap that turned the effect off shows the button
        // unselected while the on/off control still reads on.
        holder.ruddySharpenIcon.setSelected(beautyState.active);
        holder.ruddySharpenLabel.setSelected(beautyState.active);
        holder.skinTypeIcon.setSelected(true);
        holder.skinTypeLabel.setSelected(true);
    }

}
