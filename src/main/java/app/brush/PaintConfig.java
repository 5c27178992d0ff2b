/*
 * Mutable bundle of Paint settings: style, alpha, cap, stroke values, font family and three
 * rendering flags.
 */
package app.brush;

import android.graphics.Paint;

public final class PaintConfig {
    public Paint.Style style;
    public int alpha;
    public int cap;
    public int strokeId;
    public String fontFamily;
    public int strokeWidth;
    public boolean dither, antiAlias, filter;
}
