package splicing;

/**
 * A photo place of a splicing layout as its "Image" list names it.
 */
public final class SplicingImage {
    public final int id;

    public SplicingImage(int id) {
        this.id = id;
    }
}
