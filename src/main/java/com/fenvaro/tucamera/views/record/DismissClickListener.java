/*
 * Closes the dialog for whichever button was pressed, with no other effect.
 */
package com.fenvaro.tucamera.views.record;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
