package app.brush;

import android.graphics.Color;
import android.text.Layout;

public final class TextStyle2 {
    public String fontName = "default";
    public float textSize;
    public float lineSpacing;

    public float shadowDx = 0.0f;
    public float shadowDy = 0.0f;
    /**
     * Alpha values run from 0 to 255; 255 is fully opaque and shadowAlpha 150 is about 59 percent.
     */
    public int textAlpha = 255;
    public float shadowRadius = 0.0f;
    public int shadowAlpha = 150;

    public float strokeWidth = 0.0f;
    public int strokeColor = Color.TRANSPARENT;

    public int textColor = Color.WHITE;
    public int shadowColor = Color.BLACK;

    /**
     * ARGB value with an alpha of 0xFF, so the highlight is fully opaque.
     */
    public int highlightColor = 0xFF12EFFF;
    public int highlightTextColor = Color.WHITE;

    public int lineSpacingMultiplier = 1;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public float letterSpacing = 0f;
    /** 1 horizontal, 2 vertical. */
    public int orientation = 1;
    /** Added to the base text size. */
    public float textSizeOffset = 0f;
    public int backgroundColor = Color.TRANSPARENT;
    public int backgroundAlpha = 255;
    /** The background shape, counted from 1; 0 is none. */
    public int backgroundIndex = 0;
    public int maxLines = 0;
    /** The texture the text is filled with. */
    public int textureIndex = 0;
    /** The bend of each line, in degrees of arc; 0 is straight. */
    public int curve = 0;
}
