/*
 * Mutable pair tying a Texture to an AspectRatio object, with no behaviour.
 */
package app.brush;

import app.edit.AspectRatio;
import cropbox.Texture;

public final class DrawState {
    public Texture texture;
    public AspectRatio loader;
}
