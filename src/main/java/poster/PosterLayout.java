package poster;

import java.util.ArrayList;
import java.util.HashMap;

import app.shape2.LayoutPageCollection;

/**
 * A poster of editor_poster/layoutN.json: its size, the photo places (paths, in photo order),
 * images and text fields. The cover shows editor_poster/layouts{folder}/{file}.
 */
public final class PosterLayout {
    public final int id;
    public int width;
    public int height;
    public String icon;
    /**
     * The number of paths as a decimal string, e.g. "3".
     */
    public String shapeCount;
    public String folder;
    public String file;
    public final ArrayList<PosterPath> paths = new ArrayList<>();
    public final ArrayList<PosterImage> images = new ArrayList<>();
    public final ArrayList<PosterText> texts = new ArrayList<>();
    public final HashMap<Class, LayoutPageCollection> shapesByClass = new HashMap<>();

    public PosterLayout(int id) {
        this.id = id;
    }

    /**
     * Keeps a path, image or text under its id, one collection per class, as ShapeLayout does.
     */
    public <V> void register(int id, V shape) {
        Class clazz = shape.getClass();
        LayoutPageCollection shapes = shapesByClass.get(clazz);
        if (shapes == null) {
            shapes = new LayoutPageCollection<>();
            shapesByClass.put(clazz, shapes);
        }
        shapes.put(id, shape);
    }
}
