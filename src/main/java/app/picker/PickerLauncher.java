package app.picker;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the media picker for a result: RESULT_OK with the picked uris under "key-select-uris",
 * delivered to the activity under requestCode.
 */
public final class PickerLauncher {
    private PickerLauncher() {
    }

    /** Lets the user pick between minCount and maxCount images. */
    public static void launch(Activity activity, int requestCode, int minCount, int maxCount) {
        Intent intent = new Intent();
        // By class name, so the launcher builds while the picker is out of the build.
        intent.setClassName(activity, "com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity");
        intent.putExtra("args-min-select-count", minCount);
        intent.putExtra("args-max-select-count", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
