package app.editor.contract;

/**
 * The free mode's item menu host, which holds the selected photo the menu acts on.
 */
public interface EditorController {
}
