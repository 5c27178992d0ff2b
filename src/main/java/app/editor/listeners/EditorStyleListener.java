/*
 * When a style row is tapped, sets the activity's pending editorStyle and opens a confirmation
 * TipDialog whose listener decides whether the style is kept.
 */
package app.editor.listeners;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import editor.adapter.SettingAdapter;

import editor.ui.TipDialog;

public final class EditorStyleListener implements SettingAdapter.OnSettingSelectedListener {

    public final EditorSettingActivity activity;

    public EditorStyleListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSettingSelected(int position) {
        // Position 0 maps to "default" and position 1 to "white". Any other position leaves
        // editorStyle unchanged but still opens the dialog.
        switch (position) {
            case 0:
                activity.editorStyle = "default";
                break;
            case 1:
                activity.editorStyle = "white";
                break;
        }
        // editorStyle is assigned before this check, so it changes even when the activity is
        // closing and no dialog appears.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        TipDialog confirmDialog = new TipDialog(activity, -1, -16777216, activity.getString(R.string.fenvaro_tooltip),
                activity.getString(R.string.editor_style_tip), false, false, "", -1, true);
        // The position is passed along so that confirming can store it as the new stylePosition.
        confirmDialog.listener = new EditorStyleDialogListener(activity, confirmDialog, position);
        confirmDialog.show();
    }
}
