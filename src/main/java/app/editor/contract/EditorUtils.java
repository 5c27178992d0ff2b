package app.editor.contract;

/**
 * The filter panels' host, which shows their progress and tool bar state.
 */
public interface EditorUtils {
}
