package app.gallery.home;

import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity;
import com.fenvaro.photos.gallery.widget.TabItem;
import com.fenvaro.photos.lib.gallery.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.WeakHashMap;

import l0.b0_2;
import l0.k0_2;

import reflect.j_2;

/**
 * Builds the custom TabItem for each file-manager home tab. All tabs share and mutate the
 * tabLayoutParams instance held here.
 */
public final class FileManagerTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final LibFileManagerHomeActivity activity;
    public final LinearLayout.LayoutParams tabLayoutParams;

    public FileManagerTabConfigurator(LinearLayout.LayoutParams tabLayoutParams, LibFileManagerHomeActivity activity) {
        this.tabLayoutParams = tabLayoutParams;
        this.activity = activity;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        LinearLayout.LayoutParams tabLayoutParams = this.tabLayoutParams;
        LibFileManagerHomeActivity activity = this.activity;
        int defaultIndex = LibFileManagerHomeActivity.defaultIndex;
        j_2.j(tabLayoutParams, "$tabLayoutParams");
        j_2.j(activity, "this$0");
        // Position 0 gets a right margin and position 1 a left margin, spacing the first two tabs
        // apart. Later positions keep whatever the shared params hold.
        if (position != 0) {
            if (position != 1) {
            } else {
                // Unit 1 is dip. For example, 10dp at density 2.0 gives 20px, truncated by the
                // cast.
                tabLayoutParams.leftMargin = (int) TypedValue.applyDimension(1, 10.0f, activity.getResources().getDisplayMetrics());
            }
        } else {
            tabLayoutParams.rightMargin = (int) TypedValue.applyDimension(1, 10.0f, activity.getResources().getDisplayMetrics());
        }
        TabItem item = new TabItem(activity, null, 0, 6, null);
        item.setLayoutParams(tabLayoutParams);
        // tabTitles maps each position to a string resource id, so it needs one entry per tab.
        item.setText(activity.getString(((Number) activity.tabTitles.get(position)).intValue()));
        TypedArray obtainStyledAttributes = activity.obtainStyledAttributes(new int[]{R.attr.homeTitleColor});
        j_2.i(obtainStyledAttributes, "context.obtainStyledAttributes(intArrayOf(attrId))");
        // The fallback -65281 (0xFFFF00FF, magenta) shows when the theme lacks homeTitleColor.
        int color = obtainStyledAttributes.getColor(0, -65281);
        // Recycle only after getColor, since the array is invalid once recycled.
        obtainStyledAttributes.recycle();
        item.setTextColor(color);
        tab.setCustomView(item);
        WeakHashMap<View, k0_2> viewMap = b0_2.a;
        b0_2.e_2.k(tab.view, 0, 0, 0, 0);
    }
}
