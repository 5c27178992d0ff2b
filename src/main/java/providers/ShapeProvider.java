package providers;

/**
 * Subclasses supply the PreviewView returned by getEngine.
 */
public abstract class ShapeProvider {
    public abstract PreviewView getEngine();
}
