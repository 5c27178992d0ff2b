package app.editor.poster;

import android.graphics.RectF;

import poster.PosterText;

/**
 * Where a poster's text was last drawn, so a tap inside bounds finds posterText.
 */
public final class TextHit {
    public PosterText posterText;
    public RectF bounds;
}
