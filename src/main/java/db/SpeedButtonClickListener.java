/*
 * Handles a tap on one speed button and reads its String tag as the speed. Every button in the
 * speed bar is restyled so only those with an equal tag keep the highlight. The speed is submitted
 * to the camera bridge if there is one, and the speed button's icon is switched.
 */
package db;

import android.view.View;
import android.widget.Button;

import video.CameraBridge;
import app.video.SpeedChangeTask;

import com.fenvaro.tucamera.CameraActivity;
import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView;

public final class SpeedButtonClickListener implements View.OnClickListener {
    public final RecordView view;

    @Override
    public final void onClick(View view) {
        // The clicked view's tag must be a numeric string. A missing or non-numeric tag makes
        // parseFloat throw before anything is restyled.
        float parseFloat = Float.parseFloat((String) view.getTag());
        int childCount = this.view.speedBar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Button button = (Button) this.view.speedBar.getChildAt(i);
            // Parsed floats are compared, so tags "1" and "1.0" count as the same speed.
            if (parseFloat == Float.parseFloat((String) button.getTag())) {
                button.setBackgroundResource(R.drawable.lorvinia_view_widget_speed_button_bg);
            } else {
                button.setBackground(null);
            }
        }
        // The delegate must be a CameraActivity or the cast throws. A null bridge skips only the
        // submit; styling and the icon still update.
        CameraBridge cameraBridge = ((CameraActivity) this.view.getDelegate()).cameraBridge;
        if (cameraBridge != null) {
            cameraBridge.submit(new SpeedChangeTask(parseFloat, null));
        }
        // Exactly 1.0 shows the speed-off icon; any other value, for example 0.5 or 2.0, shows the
        // speed-on icon.
        this.view.speedButton.setCompoundDrawablesWithIntrinsicBounds(0, parseFloat == 1.0f ? R.drawable.ic_speed_off_black : R.drawable.ic_speed_on_black, 0, 0);
    }

    public SpeedButtonClickListener(RecordView view) {
        this.view = view;
    }
}
