/*
 * Stores the tapped save format. It takes the name of the item at that position in
 * activity.formatItems, marks the settings as changed and saves the name under
 * "save_image_format".
 */
package app.editor.listeners;

import android.content.SharedPreferences;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import editor.adapter.SettingAdapter;

import app.brush.Label;

public final class SaveFormatListener implements SettingAdapter.OnSettingSelectedListener {

    public final EditorSettingActivity activity;

    public SaveFormatListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSettingSelected(int position) {
        activity.settingsChanged = true;
        // position must be a valid index into formatItems, or get throws.
        activity.saveFormat = activity.formatItems.get(position).name;
        String format = activity.saveFormat;
        SharedPreferences preferences = activity.preferences;
        // Without preferences or an editor, the activity field still changes, but nothing is
        // saved.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("save_image_format", format);
                editor.apply();
            }
        }
    }
}
