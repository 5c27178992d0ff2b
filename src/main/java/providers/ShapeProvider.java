package providers;

/**
 * Subclasses supply the Engine returned by getEngine.
 */
public abstract class ShapeProvider {
    public abstract Engine getEngine();

    /**
     * The camera module's settings; the camera's settings button opens them when not null.
     */
    public Object getConfig() {
        return getEngine();
    }
}
