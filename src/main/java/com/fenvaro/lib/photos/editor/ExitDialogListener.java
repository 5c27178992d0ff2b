/*
 * Handles the exit dialog's answers. Confirming returns RESULT_OK with extras saying not to go
 * home and that the exit came from back, then dismisses the dialog and finishes the activity
 * unless it is already finishing or destroyed. Cancelling does nothing.
 */
package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.content.Intent;

import promotion.PromotionConfig;

/**
 * @ClassName ExitDialogListener
 */
public final class ExitDialogListener implements PromotionConfig {

    public final PhotoEditorActivity.ExitCallback host;

    public ExitDialogListener(PhotoEditorActivity.ExitCallback host) {
        this.host = host;
    }

    @Override
    public final void onExitConfirmed() {
        final Intent data = new Intent();
        data.putExtra("key_go_home", false);
        data.putExtra("key_go_home_type", "onBackPressed");
        host.activity.setResult(Activity.RESULT_OK, data);
        if (!host.activity.isFinishing()
                && !host.activity.isDestroyed()) {
            host.dialog.dismiss();
            host.activity.finish();
        }
    }

    @Override
    public final void onExitCancelled() {
    }
}
