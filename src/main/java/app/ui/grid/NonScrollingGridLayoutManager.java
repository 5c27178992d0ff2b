/*
 * Overrides only the two scroll checks of LTRGridLayoutManager so they return false, which stops
 * RecyclerView from moving the content on drags or flings. All layout comes from the superclass.
 */
package app.ui.grid;

import android.content.Context;

import com.fenvaro.pinview.pin.LTRGridLayoutManager;

/**
 * Grid layout manager that scrolls neither horizontally nor vertically.
 */
public final class NonScrollingGridLayoutManager extends LTRGridLayoutManager {
    public NonScrollingGridLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }
}
