/*
 * Holds a label, a selected index that starts at -1, and background items.
 */
package app.brush;

import java.util.List;

import background.CollageBackground;

public final class Selection {
    public String label;
    public int index = -1;
    public List<CollageBackground> items;
}
