package app.editor.contract;

/**
 * The category panel's host.
 */
public interface CategoryListener {

    /** Closes the category panel. */
    void onClose();
}
