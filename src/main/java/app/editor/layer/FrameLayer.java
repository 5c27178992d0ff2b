package app.editor.layer;

/**
 * The host keeps a FrameLayer field that a mode change clears; nothing yet makes the layer.
 */
public final class FrameLayer {
}
