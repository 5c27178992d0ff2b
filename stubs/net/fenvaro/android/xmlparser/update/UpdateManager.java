// Stand-in for the maker's promotion SDK (not served): the in-app update check, which never finds
// an update.
package net.fenvaro.android.xmlparser.update;

import android.app.Activity;
import android.widget.Toast;

import net.fenvaro.promotionsdk.R;

public class UpdateManager {

    /**
     * Tells the user that the installed version is the latest.
     */
    public void checkInAppUpdate(Activity activity) {
        Toast.makeText(activity, R.string.promotion_update_none, Toast.LENGTH_SHORT).show();
    }

    /**
     * No update flow is ever started, so there is no result to handle.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode) {
    }
}
