/*
 * Mutable holder of divider settings: two drawables, gravity, size, visibility, and left, right
 * and top values. It has no behavior of its own.
 */
package app.ui.grid;

import android.graphics.drawable.Drawable;

public final class DividerStyle {
    public Drawable dividerBackground;
    public Drawable dividerDrawable;
    public int dividerGravity;
    public int dividerLeft;
    public int dividerRight;
    public int dividerSize;
    public boolean dividerVisible;
    public int dividerTop;
}
