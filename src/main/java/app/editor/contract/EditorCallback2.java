package app.editor.contract;

/**
 * The focus panel's host: selects the effect and updates the filter of the single image.
 */
public interface EditorCallback2 {
}
