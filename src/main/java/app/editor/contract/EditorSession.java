package app.editor.contract;

/**
 * The skin smoothing panel's host, which switches the paint mode of the single image.
 */
public interface EditorSession {
}
