/*
 * Applies a sub-menu choice to a RecordView, which is reached by casting the holder's listener.
 * The item type decides what changes: 0 aspect ratio, 1 flash, 2 timer. In each case the chosen
 * icon is mapped back to a value. Ratio and timer are saved to preferences when preferences exist,
 * and the view is updated. Every handled tap then shows the top bar and hides the grid. Taps are
 * ignored when there is no listener or when they are throttled.
 */
package app.ui.adapter;

import android.view.View;

import camera.AspectRatio;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView;

import app.media.DelegatingPreferences;

import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs;

import app.permission2.ThrottleKt;

public final class OptionClickListener implements View.OnClickListener {
    public final SubMenuAdapter.OptionItem item;
    public final SubMenuAdapter.OptionHolder holder;

    public OptionClickListener(SubMenuAdapter.OptionHolder holder, SubMenuAdapter.OptionItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.listener != null && !ThrottleKt.isThrottledDefault()) {
            RecordView recordView = (RecordView) holder.listener;
            int type = item.type;
            if (type == 0) {
                // Map the chosen icon back to its aspect ratio
                AspectRatio ratio = AspectRatio.FourThree;
                int icon = item.icon;
                if (icon == R.drawable.ic_pr_full_black) {
                    ratio = AspectRatio.Wide;
                } else if (icon == R.drawable.ic_pr_9_16_black) {
                    ratio = AspectRatio.SixteenNine;
                } else if (icon != R.drawable.ic_pr_3_4_black) {
                    if (icon == R.drawable.ic_pr_2_3_black) {
                        ratio = AspectRatio.ThreeTwo;
                    } else if (icon == R.drawable.ic_pr_1_1_black) {
                        ratio = AspectRatio.OneOne;
                    }
                }
                String ratioName = ratio.name();
                DelegatingPreferences preferences = recordView.preferences;
                if (preferences != null) {
                    // The ratio is stored by its enum name, for example "SixteenNine".
                    preferences.putString("pref_camera_picture_ratio_key", ratioName);
                }
                recordView.computePreviewLayout(recordView.ratioToSize(ratio));
            } else if (type == 1) {
                int icon = item.icon;
                // Only the off and on icons change the flash, and "on" selects torch mode; any
                // other icon leaves the flash unchanged.
                if (icon == R.drawable.ic_flash_off) {
                    recordView.applyFlashMode(true, CameraConfigs.CameraFlash.Off);
                } else if (icon == R.drawable.ic_flash_on) {
                    recordView.applyFlashMode(true, CameraConfigs.CameraFlash.Torch);
                }
            } else if (type == 2) {
                // Map the chosen icon back to the timer delay in seconds
                int icon = item.icon;
                int timer;
                if (icon == R.drawable.ic_time_3) {
                    timer = 3;
                } else if (icon == R.drawable.ic_time_6) {
                    timer = 6;
                } else if (icon == R.drawable.ic_time_9) {
                    timer = 9;
                } else {
                    // The close icon, and any icon not matched, give a timer of 0.
                    timer = 0;
                }
                DelegatingPreferences preferences = recordView.preferences;
                if (preferences != null) {
                    preferences.putInt("pref_camera_timer_key", timer);
                }
                // timerIcon turns the value back into an icon, for example 6 gives ic_time_6,
                // which is shown as the button's top drawable.
                recordView.timerButton.setCompoundDrawablesWithIntrinsicBounds(0, SubMenuAdapter.timerIcon(timer), 0, 0);
            }
            // Closes the sub menu whichever option type was chosen.
            recordView.topBar.setVisibility(View.VISIBLE);
            recordView.gridRecyclerView.setVisibility(View.GONE);
        }
    }
}
