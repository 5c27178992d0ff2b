package app.editor.contract;

/**
 * A background panel's host: told of the picked colour, image, blur and confirm or cancel.
 */
public interface EditorPanelListener {
    /** A background was picked in the host. */
    void onBackgroundSelected();

    void onReset();

    void onDismiss();
}
