package app.editor.contract;

import app.brush.TextStyle;
import app.brush.Vec3;

/**
 * The free mode's background panel host: told of each pick, the blur radius, and confirm or
 * cancel.
 */
public interface EditorListener {

    /** Puts back the background the panel opened with. */
    void onRestore(TextStyle state);

    void onDismissed();

    void onConfirm();

    void onRequestShop();

    /** The user asks to pick an own image as the background. */
    void onCustomRequested();

    void onRadiusChanged(int radius);

    void onCustomColorPicked(int index, int colorPosition, Vec3 color);

    void onSelectionChanged(int index, int colorPosition);

    /** A background image from the list is picked: its file and its position in the list. */
    void onPathSelected(String path, int position);
}
