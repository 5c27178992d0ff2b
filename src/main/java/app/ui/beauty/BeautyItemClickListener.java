/*
 * Handles a tap on a face parameter row. It moves the adapter's selection to the tapped row, saves
 * it, and redraws the old and new rows with selection payload 1. Tapping the same row again
 * toggles enabled. When a listener is set, it shows or hides the record screen's seek bar and
 * points it at the selected parameter.
 */
package app.ui.beauty;

import android.view.View;

import app.media.DelegatingPreferences;
import app.video.FaceBeautyDefaults;

import com.fenvaro.tucamera.views.record.RecordView;
import com.fenvaro.tucamera.views.record.RecordView.RecordViewListenerHolder;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

public final class BeautyItemClickListener implements View.OnClickListener {
    public final BeautyAdapter adapter;

    public final BeautyAdapter.BeautyItemHolder holder;

    public BeautyItemClickListener(BeautyAdapter adapter, BeautyAdapter.BeautyItemHolder beautyItemHolder) {
        this.adapter = adapter;
        this.holder = beautyItemHolder;
    }

    @Override
    public final void onClick(View view) {
        BeautyAdapter beautyAdapter = this.adapter;
        BeautyAdapter.BeautyItemHolder beautyItemHolder = this.holder;
        int previousPosition = beautyAdapter.selectedPosition;
        // The position comes from the holder at tap time, so it follows any moves made since the
        // bind.
        beautyAdapter.selectedPosition = beautyItemHolder.getAdapterPosition();
        DelegatingPreferences setting = beautyAdapter.settingsStore;
        if (setting != null) {
            setting.putInt("PLASTIC_POSITION", beautyAdapter.selectedPosition);
        }
        if (previousPosition != -1) {
            beautyAdapter.notifyItemChanged(previousPosition, 1);
        }
        // Tapping the selected row again flips enabled: true becomes false, which removes the
        // highlight. Tapping a different row always sets enabled to true.
        if (previousPosition == beautyAdapter.selectedPosition) {
            beautyAdapter.enabled = !beautyAdapter.enabled;
        } else {
            beautyAdapter.enabled = true;
        }
        // The new row is redrawn after enabled is updated, so its highlight matches the new flag.
        beautyAdapter.notifyItemChanged(beautyAdapter.selectedPosition, 1);
        BeautyAdapter.SelectionListener listener = beautyAdapter.listener;
        if (listener != null) {
            View itemView = beautyItemHolder.itemView;
            int position = beautyAdapter.selectedPosition;
            boolean enabled = beautyAdapter.enabled;
            RecordViewListenerHolder listenerHolder = (RecordViewListenerHolder) listener;
            // The parameter view follows the selection only while the plastic panel is shown
            if (listenerHolder.recordView.beautyPanel.getVisibility() == View.VISIBLE) {
                // 0 and 4 are View.VISIBLE and View.INVISIBLE, so while disabled the seek bar
                // keeps its layout space but is hidden.
                int visibility = enabled ? 0 : 4;
                listenerHolder.recordView.filterSeekbar.setVisibility(visibility);
            }
            RecordView recordView = listenerHolder.recordView;
            // The seek bar is pointed at the selected parameter's filter argument even when it is
            // hidden or the beauty panel is not visible.
            SelesParameters.FilterArg filterArg = recordView.beautyParameters.getFilterArg(FaceBeautyDefaults.faceParamNames.get(position));
            recordView.filterSeekbar.setFilterArg(filterArg);
        }
    }

}
