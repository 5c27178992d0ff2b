package app.ui.grid;

import android.content.Context;

import com.fenvaro.pinview.pin.LTRGridLayoutManager;

/**
 * Grid layout manager whose two overridden boolean checks always return false.
 */
public final class NonScrollingGridLayoutManager extends LTRGridLayoutManager {
    public NonScrollingGridLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final boolean h() {
        return false;
    }

    @Override
    public final boolean i() {
        return false;
    }
}
