package providers;

import feature.FeatureProvider;

/**
 * Subclasses supply the Engine returned by getEngine.
 */
public abstract class ShapeProvider extends FeatureProvider {
    private static ShapeProvider instance;

    /**
     * The app's one provider, made on first use; the camera screen, its share action and the
     * watermark list read the camera Engine from it.
     */
    public static synchronized ShapeProvider getInstance() {
        if (instance == null) {
            instance = new DefaultShapeProvider();
        }
        return instance;
    }

    public abstract Engine getEngine();

    /**
     * The camera module's settings; the camera's settings button opens them when not null.
     */
    public Object getConfig() {
        return getEngine();
    }
}
