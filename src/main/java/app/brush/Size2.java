/*
 * Mutable integer width and height pair, both zero until assigned.
 */
package app.brush;

public final class Size2 {
    public int width, height;
}
