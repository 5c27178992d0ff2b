/*
 * Sets the activity's saveSize to the level of the tapped item in sizeItems, marks the settings as
 * changed and saves the level.
 */
package app.editor.listeners;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import editor.adapter.SettingAdapter;

import app.brush.Label;

public final class SaveSizeListener implements SettingAdapter.OnSettingSelectedListener {

    public final EditorSettingActivity activity;

    public SaveSizeListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSettingSelected(int position) {
        activity.settingsChanged = true;
        activity.saveSize = activity.sizeItems.get(position).level;
        // Single-image and multi-image sessions keep separate preference keys, so choosing a size
        // in one mode leaves the other mode's saved value untouched.
        if (activity.singleImage) {
            EditorSettingActivity.putIntPreference(activity, "save_single_image_size", activity.saveSize);
        } else {
            EditorSettingActivity.putIntPreference(activity, "save_image_size", activity.saveSize);
        }
    }
}
