package app.settings;

import android.content.Context;

import app.permission.PermissionTipDialog;

/**
 * Holds the context from which PermissionTipDialog opens this app's page in the system settings.
 */
public final class ContextSettingsLauncher implements PermissionTipDialog.SettingsLauncher {
    public final Context context;

    public ContextSettingsLauncher(Context context) {
        this.context = context;
    }
}
