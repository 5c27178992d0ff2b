package app.brush;

import android.graphics.Path;

/**
 * The app half of StrokePath (its kind 0; the other kinds are GMS ads internals that R8 merged
 * into it): a stroke held as its whole path and its left and right edges.
 */
public final class StrokeOutline {
    public Path wholePath;
    public Path leftPath;
    public Path rightPath;

    public StrokeOutline(Path wholePath, Path leftPath, Path rightPath) {
        this.wholePath = wholePath;
        this.leftPath = leftPath;
        this.rightPath = rightPath;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("StrokePath{wholePath=");
        builder.append(this.wholePath);
        builder.append(", leftPath=");
        builder.append(this.leftPath);
        builder.append(", rightPath=");
        builder.append(this.rightPath);
        builder.append('}');
        return builder.toString();
    }
}
