package poster;

/**
 * A photo place of a poster as its "Image" list names it.
 */
public final class PosterImage {
    public final int id;

    public PosterImage(int id) {
        this.id = id;
    }
}
