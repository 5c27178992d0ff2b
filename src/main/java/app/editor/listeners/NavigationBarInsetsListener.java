/*
 * Reads the bottom system-window inset and, when the platform declares a config_showNavigationBar
 * resource, the navigation bar height. It then hands the insets back exactly as received, without
 * changing any layout.
 */
package app.editor.listeners;

import android.view.View;
import android.view.WindowInsets;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

public final class NavigationBarInsetsListener implements View.OnApplyWindowInsetsListener {

    public final EditorSettingActivity activity;

    public NavigationBarInsetsListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // The measured values are not used; the insets are passed through unchanged
        if (insets != null) {
            insets.getSystemWindowInsetBottom();
            // getIdentifier returns 0 only when no such resource exists, so this tests that the
            // resource is declared, not that its boolean value is true.
            if (activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0) {
                int identifier = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                activity.getResources().getDimensionPixelSize(identifier);
            }
        }
        return insets;
    }
}
