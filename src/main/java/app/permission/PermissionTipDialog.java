/*
 * Shows a dialog that names a missing permission and offers to cancel or to open the app's page in
 * system settings. onCreate builds the layout, picks one of two hint strings based on
 * useNormalHint and registers the dialog itself as the click handler for both buttons; onClick
 * then routes each click by view id. The text is formatted only when the dialog is created, so
 * useNormalHint and permissionLabel must be set before the first show().
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.camera.common.R;

import app.settings.ContextSettingsLauncher;

public final class PermissionTipDialog extends Dialog implements View.OnClickListener {

    /**
     * This type has no methods. onClick casts the instance to ContextSettingsLauncher to get its
     * Context, so any launcher passed in must be of that class.
     */
    public interface SettingsLauncher {
    }

    public interface CancelCallback {
        /**
         * Called when the user cancels the dialog.
         */
        void cancel();
    }

    public String permissionLabel;
    public AppCompatTextView contentText;
    public AppCompatTextView cancelButton;
    public AppCompatTextView gotoButton;
    /**
     * Selects between the two hint strings. It is read only in onCreate, so changing it after the
     * first show does not update the text.
     */
    public boolean useNormalHint = true;
    public SettingsLauncher settingsLauncher;
    public CancelCallback cancelCallback;

    public PermissionTipDialog(Context context, String permissionLabel,
                               SettingsLauncher settingsLauncher) {
        super(context, R.style.permission_dialog_style);
        this.permissionLabel = permissionLabel;
        this.settingsLauncher = settingsLauncher;
        // cancelCallback starts null, and callers assign the field directly; when it is null,
        // cancel only dismisses the dialog.
        this.cancelCallback = null;
    }

    @Override
    public void onClick(View v) {
        // Both handled ids end by dismissing the dialog; clicks from other views do nothing.
        int id = v.getId();
        if (id == R.id.permission_tip_cancel) {
            if (cancelCallback != null) {
                cancelCallback.cancel();
            }
            dismiss();
        } else if (id == R.id.permission_tip_goto) {
            // A null launcher skips opening settings, but the dialog still closes.
            if (settingsLauncher != null) {
                // Opens the app's details page in the system settings
                Context context = ((ContextSettingsLauncher) settingsLauncher).context;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.fromParts("package", context.getPackageName(), null));
                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_tip_window);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Taps outside the dialog do not close it, so the user must use a button or go back.
        setCanceledOnTouchOutside(false);
        contentText = (AppCompatTextView) findViewById(R.id.permission_tip_content);
        cancelButton = (AppCompatTextView) findViewById(R.id.permission_tip_cancel);
        gotoButton = (AppCompatTextView) findViewById(R.id.permission_tip_goto);
        String text;
        // permissionLabel is passed as the only format argument to whichever hint string is
        // chosen.
        if (this.useNormalHint) {
            text = String.format(this.getContext().getResources()
                    .getString(R.string.hint_for_normal_permission_grant), this.permissionLabel);
        } else {
            text = String.format(this.getContext().getResources()
                    .getString(R.string.hint_for_permission_grant), this.permissionLabel);
        }
        contentText.setText(text);
        cancelButton.setOnClickListener(this);
        gotoButton.setOnClickListener(this);
    }
}
