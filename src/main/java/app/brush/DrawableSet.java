/*
 * Holds an array of drawables, a count and the selected index.
 */
package app.brush;

import android.graphics.drawable.Drawable;

public final class DrawableSet {
    public Drawable[] drawables;
    public int count;
    public int selectedIndex;
}
