package app.editor.contract;

/**
 * The save screen's host, which drives the save and holds the filter controller.
 */
public interface EditorSaveCallback {
}
