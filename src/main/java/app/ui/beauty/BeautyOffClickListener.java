/*
 * Turns beauty off. It notifies the callback, clears the selection on every effect icon and label,
 * including skin type, and disables the on/off control with the off text. It then resets the
 * shared BeautyController state that the other effect listeners read on their next tap.
 */
package app.ui.beauty;

import android.view.View;

import app.video.BeautyMode;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView.BeautyCallback;

public final class BeautyOffClickListener implements View.OnClickListener {
    public final BeautyController beautyState;

    public final BeautyController.BeautyViewHolder holder;

    public BeautyOffClickListener(BeautyController beautyController, BeautyController.BeautyViewHolder beautyViewHolder) {
        this.beautyState = beautyController;
        this.holder = beautyViewHolder;
    }

    @Override
    public final void onClick(View view) {
        BeautyController.BeautyListener listener = beautyState.listener;
        if (listener != null) {
            ((BeautyCallback) listener).onBeautyOff();
        }
        // The third button's icon depends on the mode: sharpen in Beauty mode, ruddy in any other
        // mode.
        holder.ruddySharpenIcon.setImageResource(beautyState.mode != BeautyMode.Beauty ? R.drawable.lsq_ic_ruddy_norl : R.drawable.lsq_ic_sharpen_norl);
        holder.whiteningIcon.setSelected(false);
        holder.smoothingIcon.setSelected(false);
        holder.whiteningLabel.setSelected(false);
        holder.smoothingLabel.setSelected(false);
        holder.ruddySharpenIcon.setSelected(false);
        holder.ruddySharpenLabel.setSelected(false);
        holder.skinTypeIcon.setSelected(false);
        holder.skinTypeLabel.setSelected(false);
        holder.onOffView.setEnabled(false);
        holder.onOffText.setEnabled(false);
        holder.onOffText.setText(R.string.beauty_off);

        BeautyController beautyController = beautyState;
        // With an empty effect name, the next whitening, smoothing or ruddy/sharpen tap turns its
        // effect on instead of toggling it off.
        beautyController.effectName = "";
        beautyController.active = false;
        // Makes the next skin-type tap keep the current mode instead of moving to the next one.
        beautyController.skipNextToggle = true;
    }
}
