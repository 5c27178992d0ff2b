package app.editor.contract;

import app.brush.BitmapStyle;

/**
 * The dual exposure panel's host: hides the bottom bar while the panel edits and takes its modes.
 */
public interface DualExposureCallback {

    void setBottomBarVisible(boolean visible);

    void setEditing(boolean editing);

    void setEditMode(int editMode);

    void setAdjustMode(int adjustMode, int editMode);

    /** The eraser's and the doodle's stroke width, in pixels. */
    void setExposureSize(int size);

    /** The overlay's opacity, 0 to 255. */
    void setStrength(int strength);

    /** The blend mode picked in the list; its alpha holds the mode's index. */
    void setSelectedItem(BitmapStyle style);
}
