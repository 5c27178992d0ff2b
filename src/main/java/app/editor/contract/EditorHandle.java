package app.editor.contract;

/**
 * The background panel's handle on the editor, which it closes when the panel ends.
 */
public interface EditorHandle {
}
