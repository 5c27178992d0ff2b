package app.editor.contract;

/**
 * The single image's layer as the white balance panel reaches it through the host.
 */
public interface LayerStateListener {
}
