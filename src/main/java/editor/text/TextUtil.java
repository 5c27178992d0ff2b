package editor.text;

import android.graphics.Paint;

/**
 * Text measuring helpers.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** The advance width of text drawn with paint. */
    public static float getTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }
}
