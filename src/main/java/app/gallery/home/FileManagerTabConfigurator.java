/*
 * Supplies TabLayoutMediator with one view per tab position for the file-manager home. Each call
 * copies the held layout params, adds a 10dp gap between the first two tabs, and fills a TabItem
 * with a title and a themed text color taken from the activity.
 */
package app.gallery.home;

import android.content.res.TypedArray;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity;
import com.fenvaro.photos.gallery.widget.TabItem;
import com.fenvaro.photos.lib.gallery.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import androidx.core.view.ViewCompat;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the custom TabItem for each file-manager home tab. Each tab gets its own copy of the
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
        // Margins set below touch only this copy, so tab 0's right margin never reaches tab 1 or
        // the held params.
        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(this.tabLayoutParams);
        int defaultIndex = LibFileManagerHomeActivity.defaultIndex;
        Intrinsics.checkNotNullParameter(tabLayoutParams, "$tabLayoutParams");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Position 0 gets a right margin and position 1 a left margin, spacing the first two tabs
        // apart. Later positions keep the margins of the shared params.
        if (position != 0) {
            if (position != 1) {
            } else {
                // applyDimension turns 10dp into pixels for the current density, so a density of
                // 2.0 gives 20px; the int cast drops any fraction.
                tabLayoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, activity.getResources().getDisplayMetrics());
            }
        } else {
            tabLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, activity.getResources().getDisplayMetrics());
        }
        TabItem item = new TabItem(activity);
        item.setLayoutParams(tabLayoutParams);
        // tabTitles holds a string resource id for each position, which getString turns into the
        // label.
        item.setText(activity.getString(((Number) activity.tabTitles.get(position)).intValue()));
        TypedArray obtainStyledAttributes = activity.obtainStyledAttributes(new int[]{R.attr.homeTitleColor});
        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "context.obtainStyledAttributes(intArrayOf(attrId))");
        // Reads the theme's homeTitleColor and falls back to the fixed color -65281 when the
        // attribute is unset; recycle has to come after this read, because a recycled TypedArray
        // can no longer be used.
        int color = obtainStyledAttributes.getColor(0, -65281);
        obtainStyledAttributes.recycle();
        item.setTextColor(color);
        tab.setCustomView(item);
        // Clearing the tab view's own padding leaves spacing to the margins set on the custom
        // item.
        ViewCompat.setPaddingRelative(tab.view, 0, 0, 0, 0);
    }
}
