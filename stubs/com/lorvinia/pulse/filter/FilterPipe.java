// Stand-in for the LorviNia "pulse" renderer's FilterPipe (the renderer is not served here): the
// filters in numbered slots. process passes the image through the enabled filters unchanged: it
// returns a copy of the image (a new Image owning a copy of its bitmap), which the caller releases.
package com.lorvinia.pulse.filter;

import android.graphics.Bitmap;

import com.lorvinia.pulse.utils.gl.GLContext;

import java.util.Map;
import java.util.TreeMap;

public class FilterPipe {
    private final Map<Integer, Filter> filters = new TreeMap<>();
    private GLContext context;
    private boolean created;

    /** Makes the pipe in the engine's main GL context; false when it is already made. */
    public boolean create() {
        if (created) {
            return false;
        }
        created = true;
        context = com.lorvinia.pulse.Engine.getInstance().getMainGLContext();
        return true;
    }

    public GLContext getContext() {
        return context;
    }

    /** Puts the filter in the slot; false when the slot is taken or there is no filter. */
    public boolean addFilter(int index, Filter filter) {
        if (filter == null || filters.containsKey(index)) {
            return false;
        }
        filters.put(index, filter);
        return true;
    }

    /** The filter in the slot, or null. */
    public Filter getFilter(int index) {
        return filters.get(index);
    }

    public boolean deleteFilter(int index) {
        return filters.remove(index) != null;
    }

    public void clearFilters() {
        filters.clear();
    }

    public void destroy() {
        filters.clear();
        created = false;
    }

    /** A copy of the image, which the filters leave as it is; null for no image or a released one. */
    public Image process(Image image) {
        if (image == null) {
            return null;
        }
        Bitmap copy = image.toBitmap();
        if (copy == null) {
            return null;
        }
        Image out = new Image(copy, image.getTimestamp(), true);
        out.setAgree(image.getAgree());
        out.setMarkSenceEnable(image.isMarkSenceEnable());
        return out;
    }
}
