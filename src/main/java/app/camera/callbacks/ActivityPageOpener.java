/*
 * Once a permission request completes, it gets the shared feature provider and its launcher and
 * calls open with the held main activity and the value 3.
 */
package app.camera.callbacks;

import com.fenvaro.camera.MainActivity;

import feature.FeatureLauncher;
import feature.FeatureProvider;

import featureimpl.DefaultFeatureLauncher;

import providers.ShapeProvider;

import app.permission2.PermissionHelper;

public final class ActivityPageOpener implements PermissionHelper.PermissionCallback {

    public final MainActivity mainActivity;

    public ActivityPageOpener(final MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onComplete() {
        // If the provider or its launcher is null, the call does nothing. The launcher must be a
        // DefaultFeatureLauncher, or the cast throws ClassCastException.
        FeatureProvider provider = ShapeProvider.getInstance();
        if (provider != null) {
            FeatureLauncher featureLauncher = provider.getLauncher();
            if (featureLauncher != null) {
                ((DefaultFeatureLauncher) featureLauncher).open(mainActivity, 3);
            }
        }
    }
}
