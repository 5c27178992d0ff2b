package shape;

/**
 * Where one photo of a free layout sits: position (X, Y), rotation, size and scale, as the layout
 * file and a saved project give them. index is the photo's place in the layout.
 */
public final class FreeShape {
    public int id;
    public float x;
    public float y;
    public float rotate;
    public float width;
    public float height;
    public float scale;
    public int index;
}
