package app.brush;

/**
 * How filter tasks built from parameters are rendered. Callers pass three flags; the second,
 * flipped, makes the task reset the image's filters before it applies its own (a finger held on
 * the image shows the original this way). The first and third are read by no task.
 */
public class RenderOptions {
    public boolean flipped;

    public RenderOptions(boolean preview, boolean flipped, boolean finished) {
        this.flipped = flipped;
    }
}
