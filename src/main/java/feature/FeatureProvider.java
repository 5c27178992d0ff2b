package feature;

import featureimpl.DefaultFeatureLauncher;

/**
 * The app's provider of the camera's entry points. The app's one provider object,
 * providers.ShapeProvider.getInstance(), is this provider.
 */
public abstract class FeatureProvider {
    private final FeatureLauncher launcher = new DefaultFeatureLauncher();

    /**
     * The launcher that the home tiles open the camera with.
     */
    public FeatureLauncher getLauncher() {
        return launcher;
    }
}
