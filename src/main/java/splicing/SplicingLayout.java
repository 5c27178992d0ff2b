package splicing;

import java.util.ArrayList;
import java.util.HashMap;

import app.shape2.LayoutPageCollection;

/**
 * A splicing (photos joined into one long image) of editor_splicing/layoutN.json: its size, the
 * photo places (paths with their position down the image, in photo order), images and texts, the
 * padding and spacing between photos, and the background: an image of editor_splicing/layouts2
 * (backgroundName) or else backgroundColor. A fixedRatio layout keeps width : height on screen.
 */
public final class SplicingLayout {
    public final int id;
    public String name;
    public String icon;
    public int width;
    public int height;
    public boolean fixedRatio;
    public boolean useTemplates;
    public String backgroundName;
    public String backgroundColor;
    public int style;
    public int padding;
    public int spacing;
    public final ArrayList<SplicingPath> paths = new ArrayList<>();
    public final ArrayList<SplicingImage> images = new ArrayList<>();
    public final ArrayList<SplicingText> texts = new ArrayList<>();
    public final HashMap<Class, LayoutPageCollection> shapesByClass = new HashMap<>();

    public SplicingLayout(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * The thumbnail, icon under editor_splicing/layouts2.
     */
    public String getSource() {
        return "file:///android_asset/editor_splicing/layouts2/" + icon;
    }

    public void addImage(SplicingImage image) {
        images.add(image);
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
