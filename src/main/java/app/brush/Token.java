/*
 * Marks a start-to-end span. The ranged constructor also sets a single-space separator, visible
 * true and zero flags, while the empty one leaves Java defaults.
 */
package app.brush;

public final class Token {
    public int start;
    public int end;
    public int flags;
    public String separator;
    public boolean visible;
    public String text;

    public Token() {
    }

    public Token(int start, int end) {
        this.start = start;
        this.separator = " ";
        this.end = end;
        this.visible = true;
        this.flags = 0;
    }
}
