/*
 * Keeps a view at a fixed offset from its recorded initial position: vertically by verticalOffset,
 * horizontally at zero. initialTop and initialLeft must be set first.
 */
package app.camera.callbacks;

import android.view.View;

public final class ViewOffsetHelper {

    public int initialTop;
    public int initialLeft;
    public int verticalOffset;

    public final View view;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        int top = this.verticalOffset;
        // Moves by the gap between the wanted and the current offset. For example, initialTop 100,
        // top 120 and verticalOffset 30 move it by 10, to 130.
        this.view.offsetTopAndBottom(top - (this.view.getTop() - this.initialTop));
        int left = 0;
        this.view.offsetLeftAndRight(left - (this.view.getLeft() - this.initialLeft));
    }
}
