package app.action;

/**
 * An action of the editor's tool bar, handed to the layer it applies to.
 */
public final class EditorAction {
}
