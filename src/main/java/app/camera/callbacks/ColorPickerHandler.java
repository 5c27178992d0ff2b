/*
 * Once a permission request completes, it opens the feature launcher from the shared provider on
 * the target main activity, passing the value 0.
 */
package app.camera.callbacks;

import com.fenvaro.camera.MainActivity;

import feature.FeatureLauncher;
import feature.FeatureProvider;

import featureimpl.DefaultFeatureLauncher;

import providers.ShapeProvider;

import app.permission2.PermissionHelper;

public final class ColorPickerHandler implements PermissionHelper.PermissionCallback {
    public final Object target;

    public ColorPickerHandler(Object target) {
        this.target = target;
    }

    @Override
    public final void onComplete() {
        // The target must be a MainActivity. If the provider or its launcher is null, the call
        // does nothing.
        MainActivity mainActivity = (MainActivity) this.target;
        FeatureProvider provider = ShapeProvider.getInstance();
        if (provider != null) {
            FeatureLauncher featureLauncher = provider.getLauncher();
            if (featureLauncher != null) {
                ((DefaultFeatureLauncher) featureLauncher).open(mainActivity, 0);
            }
        }
    }
}
