package splicing;

/**
 * A text field of a splicing cover as the saved cover names it.
 */
public final class SplicingText {
    public final int id;

    public SplicingText(int id) {
        this.id = id;
    }
}
