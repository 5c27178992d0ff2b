/*
 * Maps the tapped quality row to a compression value on the activity and saves it under
 * "save_image_quality" through the activity's helper.
 */
package app.editor.listeners;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import editor.adapter.SettingAdapter;

public final class SaveQualityListener implements SettingAdapter.OnSettingSelectedListener {

    public final EditorSettingActivity activity;

    public SaveQualityListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSettingSelected(int position) {
        activity.settingsChanged = true;
        // Position 0 gives 100, 1 gives 60 and 2 gives 30. Any other position keeps the previous
        // saveQuality but still writes it and still marks the settings as changed.
        switch (position) {
            case 0:
                activity.saveQuality = 100;
                break;
            case 1:
                activity.saveQuality = 60;
                break;
            case 2:
                activity.saveQuality = 30;
                break;
        }
        EditorSettingActivity.putIntPreference(activity, "save_image_quality", activity.saveQuality);
    }

}
