/*
 * Consumes the back key on a cutout dialog and asks the fragment to show its exit dialog.
 */
package editor.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {

    public final CutoutFragment owner;

    public BackKeyListener(CutoutFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        final CutoutFragment fragment = owner;
        int i2 = CutoutFragment.INITIAL_FLAG;
        boolean z = true;
        // 4 is KeyEvent.KEYCODE_BACK
        if (i != 4) {
            z = false;
        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            fragment.showExitDialog();
        }
        return z;
    }
}
