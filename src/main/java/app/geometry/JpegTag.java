package app.geometry;

/**
 * One EXIF value to write: the tag's ExifInterface name and its integer value.
 */
public final class JpegTag {
    public final String name;
    public final int value;

    public JpegTag(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
