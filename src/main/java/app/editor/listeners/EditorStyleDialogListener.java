/*
 * Handles the two buttons of the editor-style confirmation dialog. Cancel resets the style list's
 * highlight to the activity's stored stylePosition. Confirm commits the pending
 * activity.editorStyle as the launcher default, records the chosen index and saves the style under
 * "key_editor_style". Both buttons do nothing once the activity is finishing or destroyed.
 */
package app.editor.listeners;

import android.content.SharedPreferences;

import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import editor.ui.TipDialog;

public final class EditorStyleDialogListener implements TipDialog.ButtonListener {

    public final EditorSettingActivity activity;
    public final TipDialog dialog;
    public final int styleIndex;

    public EditorStyleDialogListener(EditorSettingActivity activity, TipDialog dialog, int styleIndex) {
        this.activity = activity;
        this.dialog = dialog;
        this.styleIndex = styleIndex;
    }

    @Override
    public void onCancel() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // The adapter already highlights the tapped row, so restoring stylePosition undoes that
        // change; editorStyle itself keeps the pending value.
        activity.styleAdapter.setSelectedPosition(activity.stylePosition);
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.settingsChanged = true;
        activity.stylePosition = styleIndex;
        PhotoEditorLauncher.defaultStyle = activity.editorStyle;
        String style = activity.editorStyle;
        SharedPreferences preferences = activity.preferences;
        // apply() writes asynchronously. If preferences or the editor is missing, saving is
        // skipped, but the dialog still closes.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("key_editor_style", style);
                editor.apply();
            }
        }
        dialog.dismiss();
    }
}
