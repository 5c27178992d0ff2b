package feature;

import android.app.Activity;

/**
 * Opens the camera on one of the home screen's pages.
 */
public interface FeatureLauncher {
    /**
     * Opens the camera from activity on page: 0 camera, 1 beauty, 2 filter, 3 sticker.
     */
    void open(Activity activity, int page);
}
