/*
 * Checkbox listener that stores each new checked state through the record view as the boolean
 * preference "pref_camera_picture_preview".
 */
package db;

import android.widget.CompoundButton;

import com.fenvaro.tucamera.views.record.RecordView;

public final class PicturePreviewCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final RecordView view;

    public PicturePreviewCheckListener(RecordView view) {
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        RecordView view_ref = view;
        view_ref.savePreferenceBoolean("pref_camera_picture_preview", isChecked);
    }

}
