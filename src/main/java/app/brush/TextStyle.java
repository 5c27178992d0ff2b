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
}
