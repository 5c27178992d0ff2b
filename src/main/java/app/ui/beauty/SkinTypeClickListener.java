/*
 * Handles the skin-type button, which cycles the shared BeautyController mode and makes smoothing
 * the current effect. Each tap moves SkinNatural to Beauty, Beauty to SkinMoist, and SkinMoist to
 * SkinNatural. If skipNextToggle was set by the off button, the flag is cleared and the mode is
 * kept. Icons and labels are then set for the resulting mode, smoothing and skin type are
 * highlighted, active is forced on, and the callback receives the mode with smoothing.
 */
package app.ui.beauty;

import android.view.View;

import app.video.BeautyMode;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView.BeautyCallback;

public final class SkinTypeClickListener implements View.OnClickListener {
    public final BeautyController beautyState;

    public final BeautyController.BeautyViewHolder holder;

    public SkinTypeClickListener(BeautyController beautyController, BeautyController.BeautyViewHolder beautyViewHolder) {
        this.beautyState = beautyController;
        this.holder = beautyViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Smoothing becomes the current effect here, so a following smoothing tap finds the name
        // already set and toggles active from true to false.
        beautyState.effectName = "smoothing";
        holder.onOffView.setEnabled(true);
        holder.onOffText.setEnabled(true);
        holder.onOffText.setText(R.string.beauty_on);

        BeautyController beautyController = beautyState;
        // After the off button, the first tap here only turns beauty back on in the current mode:
        // SkinMoist stays SkinMoist instead of moving to SkinNatural.
        if (beautyController.skipNextToggle) {
            beautyController.skipNextToggle = false;
        } else {
            switch (beautyController.mode) {
                case SkinNatural:
                    beautyState.mode = BeautyMode.Beauty;
                    break;

                case SkinMoist:
                    beautyState.mode = BeautyMode.SkinNatural;
                    break;

                case Beauty:
                    beautyState.mode = BeautyMode.SkinMoist;
                    break;

                default:
                    break;
            }
        }

        // Both skin modes label the third button ruddy and Beauty labels it sharpen, matching the
        // effect RuddySharpenClickListener sets for each mode.
        switch (beautyState.mode) {
            case SkinNatural:
                holder.skinTypeIcon.setImageResource(R.drawable.lsq_ic_skin_precision_nor);
                holder.skinTypeLabel.setText(R.string.lsq_beauty_skin_precision);
                holder.ruddySharpenLabel.setText(R.string.lsq_beauty_ruddy);
                break;

            case SkinMoist:
                holder.skinTypeIcon.setImageResource(R.drawable.lsq_ic_skin_extreme_nor);
                holder.skinTypeLabel.setText(R.string.lsq_beauty_skin_extreme);
                holder.ruddySharpenLabel.setText(R.string.lsq_beauty_ruddy);
                break;

            case Beauty:
                holder.skinTypeIcon.setImageResource(R.drawable.lsq_ic_skin_new_normal);
                holder.skinTypeLabel.setText(R.string.lsq_beauty_skin_beauty);
                holder.ruddySharpenLabel.setText(R.string.lsq_beauty_sharpen);
                break;

            default:
                break;
        }

        holder.ruddySharpenIcon.setImageResource(beautyState.mode != BeautyMode.Beauty ? R.drawable.lsq_ic_ruddy_norl : R.drawable.lsq_ic_sharpen_norl);
        holder.whiteningIcon.setSelected(false);
        holder.smoothingIcon.setSelected(true);
        holder.whiteningLabel.setSelected(false);
        holder.smoothingLabel.setSelected(true);
        holder.ruddySharpenIcon.setSelected(false);
        holder.ruddySharpenLabel.setSelected(false);
        holder.skinTypeIcon.setSelected(true);
        holder.skinTypeLabel.setSelected(true);

        BeautyController beautyController2 = beautyState;
        // Active is set to true and the callback receives true no matter what toggleLocked holds.
        beautyController2.active = true;
        BeautyController.BeautyListener listener = beautyController2.listener;
        if (listener != null) {
            String effectName = beautyController2.effectName;
            BeautyMode mode = beautyController2.mode;
            ((BeautyCallback) listener).onBeautyChanged(effectName, mode, true);
        }
    }

}
