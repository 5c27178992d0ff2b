package app.editor.contract;

/**
 * The save screen as the editor activity holds it while the save runs.
 */
public interface EditorHelper {
}
