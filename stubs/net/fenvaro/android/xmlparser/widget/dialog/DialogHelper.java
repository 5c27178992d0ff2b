// Stand-in for the maker's promotion SDK (not served): the ad-settings dialog, which offers no
// option (nothing is bought or removed) and closes on OK.
package net.fenvaro.android.xmlparser.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import net.fenvaro.promotionsdk.R;

public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * An empty message shows the stand-in's own text. The listener is taken but not called: the
     * one caller passes camera.settings.SettingsHost, which declares no callback.
     */
    public static void show(Activity activity, String message, boolean cancelable, Object listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.promotion_ads_title)
                .setMessage(TextUtils.isEmpty(message) ? activity.getString(R.string.promotion_ads_message) : message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.promotion_ok, null)
                .show();
    }
}
