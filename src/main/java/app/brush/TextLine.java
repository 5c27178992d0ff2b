/*
 * Describes one line by its index, width, height and list of tokens.
 */
package app.brush;

import java.util.List;

public final class TextLine {
    public int lineIndex;
    public int width;
    public int height;
    public List<Token> tokens;
}
