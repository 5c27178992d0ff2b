/*
 * Three mutable float components, x, y and z, with no behaviour.
 */
package app.brush;

public final class Vec3 {
    public float x, y, z;
}
