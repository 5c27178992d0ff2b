package app.editor.contract;

/**
 * The collage cell panel's host, which holds the selected cell the panel acts on.
 */
public interface EditorActions {
}
