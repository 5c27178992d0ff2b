package featureimpl;

import android.app.Activity;
import android.content.Intent;

import com.fenvaro.tucamera.CameraActivity;

import feature.FeatureLauncher;

/**
 * Starts CameraActivity in photo mode. Each home page opens the camera's panel of the same name
 * through the feature mode that CameraActivity reads: 1 filter bar, 2 sticker panel, 3 beauty
 * panel; the camera page opens none.
 */
public class DefaultFeatureLauncher implements FeatureLauncher {
    /** Feature modes by page: camera, beauty, filter, sticker. */
    private static final int[] FEATURE_MODES = {0, 3, 1, 2};

    @Override
    public void open(Activity activity, int page) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("cam_camera_mode", 0);
        intent.putExtra("cam_feature_mode", page >= 0 && page < FEATURE_MODES.length ? FEATURE_MODES[page] : 0);
        // -1: no filter tag
        intent.putExtra("cam_feature_tag", -1);
        activity.startActivity(intent);
    }
}
