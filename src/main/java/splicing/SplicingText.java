package splicing;

/**
 * A text slot of a splicing cover: where its text is drawn (posX, posY, the baseline's centre in
 * the layout's size), how, and what it shows; an editable slot takes the user's text up to
 * maxLength characters.
 */
public final class SplicingText {
    public final int id;
    public String text;
    public String color;
    public float textSize;
    public float posX;
    public float posY;
    public int maxLength;
    public boolean editable;

    public SplicingText(int id) {
        this.id = id;
    }
}
