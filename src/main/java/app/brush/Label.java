/*
 * Bare pairing of a name with an integer level, with no behaviour.
 */
package app.brush;

public final class Label {
    public String name;
    public int level;
}
