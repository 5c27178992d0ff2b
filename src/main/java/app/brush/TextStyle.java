package app.brush;

/**
 * Style for the span startIndex to endIndex; bold, italic default off.
 */
public final class TextStyle {
    public int startIndex, endIndex;
    public boolean bold = false;
    public boolean italic = false;
    public int fontSize;
    public String fontName;
    public int color;
    /**
     * The free background panel keeps the state it opened with in a TextStyle: an own image or a
     * colour, the picked entry, the blur radius and the image path.
     */
    public boolean customImage;
    public int freePosition;
    public int radius;
    public String path;
    public boolean showColor;
    public int freeColorPosition;
    public int freeColorIndex;
}
