package splicing;

import poster.PosterPath;

/**
 * A photo's place in a splicing: a poster's path (path data drawn in the layout's own size, scaled
 * into the bounds the layout gets on screen), and position, from the layout file, how far down the
 * joined image the place lies.
 */
public final class SplicingPath extends PosterPath {
    public int position;

    public SplicingPath(int id, String data, float width, float height) {
        super(id, data, width, height);
    }
}
