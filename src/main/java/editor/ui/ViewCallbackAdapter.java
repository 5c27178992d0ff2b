package editor.ui;

import android.app.Dialog;

/**
 * Discard listener of the cutout panel's exit dialog; target must be a CutoutFragment.
 */
public final class ViewCallbackAdapter implements CancelOperateDialog.OnDiscardListener {

    public final int kind;
    public final Object target;

    public ViewCallbackAdapter(Object obj, int kind) {

        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onDiscard() {
        // As a discard listener, target must be a CutoutFragment.
        CutoutFragment cutoutFragment = (CutoutFragment) this.target;
        cutoutFragment.dismiss();
        Dialog cutoutDialog = cutoutFragment.getCutoutDialog();
        cutoutDialog.dismiss();
    }
}
