package app.util2;

import java.util.HashMap;
import java.util.Map;

/**
 * Image file types by upper-case file extension, with the media store's file type codes (JPEG 31,
 * GIF 32, PNG 33, BMP 34, WBMP 35, WEBP 36).
 */
public final class ImageFormats {

    public static final Map<String, ImageFormat> formats = new HashMap<>();

    static {
        formats.put("JPG", new ImageFormat(31));
        formats.put("JPEG", new ImageFormat(31));
        formats.put("GIF", new ImageFormat(32));
        formats.put("PNG", new ImageFormat(33));
        formats.put("BMP", new ImageFormat(34));
        formats.put("WBMP", new ImageFormat(35));
        formats.put("WEBP", new ImageFormat(36));
    }

    public static final class ImageFormat {
        public final int formatCode;

        public ImageFormat(int formatCode) {
            this.formatCode = formatCode;
        }
    }
}
