package app.brush;

/**
 * One tab of the cutout background panel: the id of what it lists, the kind of list and the shown
 * name.
 */
public final class TitleItem {
    public String titleId;
    public int titleType;
    public String title;
}
