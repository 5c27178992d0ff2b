package app.brush;

import app.filter.FilterParameters;

/**
 * What a brush paints with: kind 0 pixelates the image, any other kind takes the image at path;
 * filterParams carries the filter and its strength, index the picked item of the panel's list.
 */
public class LoadRequest {
    public int kind;
    public String path;
    public FilterParameters filterParams;
    public int index;
}
