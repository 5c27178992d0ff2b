package app.editor.layer;

/**
 * The host keeps a LabelLayer field and a listener for it; nothing yet makes the layer or calls the
 * listener.
 */
public final class LabelLayer {

    /**
     * Hears the layer for the host.
     */
    public interface Listener {
    }
}
