package callback;

import android.app.Activity;

import editor.callback.DismissListener;
import editor.ui.TypeSwitchDialog;

/**
 * The mode switch dialog's host: when the dialog opens the photos in another mode, this editor
 * closes, so the new one takes its place.
 */
public final class TypeSwitchCallback implements TypeSwitchDialog.TypeSwitchCallback, DismissListener {
    public final Activity activity;

    public TypeSwitchCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.finish();
    }
}
