package app.editor.layer;

/**
 * The host keeps a OverlayLayer field that a mode change clears; nothing yet makes the layer.
 */
public final class OverlayLayer {
}
