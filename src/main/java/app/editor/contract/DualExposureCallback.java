package app.editor.contract;

/**
 * The dual exposure panel's host: hides the bottom bar while the panel edits and takes its modes.
 */
public interface DualExposureCallback {

    void setBottomBarVisible(boolean visible);

    void setEditing(boolean editing);

    void setEditMode(int editMode);

    void setAdjustMode(int adjustMode, int editMode);
}
