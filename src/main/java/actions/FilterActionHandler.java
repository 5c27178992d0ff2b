package actions;

import com.fenvaro.camera.MainActivity;

import feature.FeatureLauncher;
import feature.FeatureProvider;

import providers.ShapeProvider;

import app.permission2.PermissionHelper;

/**
 * The home screen's filter tile, run once the camera permissions are granted: opens launcher
 * page 2, the camera with its filter bar.
 */
public final class FilterActionHandler implements PermissionHelper.PermissionCallback {

    public final MainActivity mainActivity;

    public FilterActionHandler(final MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onComplete() {
        FeatureProvider provider = ShapeProvider.getInstance();
        if (provider != null) {
            FeatureLauncher featureLauncher = provider.getLauncher();
            if (featureLauncher != null) {
                featureLauncher.open(mainActivity, 2);
            }
        }
    }
}
