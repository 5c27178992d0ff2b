package cutout.model;

import java.util.ArrayList;

/**
 * One category of cutout shapes: its title string, its shapes and the position of its first
 * shape in the flat shape list.
 */
public class CutoutItem {
    public int title;
    public int startPosition;
    public ArrayList<CutoutShapeItem> shapes = new ArrayList<>();
}
