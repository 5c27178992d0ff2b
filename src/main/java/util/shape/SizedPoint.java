/*
 * Mutable holder for a position, a width and an integer kind, all set by the constructor.
 */
package util.shape;

public final class SizedPoint {
    public float x;
    public float y;
    public float width;
    public int kind;

    public SizedPoint(float x, float y, float width, int kind) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.kind = kind;
    }
}
