package app.gallery.home;

import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.widget.TabItem;
import com.fenvaro.photos.lib.gallery.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.WeakHashMap;

import l0.b0_2;
import l0.k0_2;

import reflect.j_2;

/**
 * Builds the custom TabItem view for each home tab as TabLayoutMediator attaches it. All tabs
 * share the one tabLayoutParams object held here.
 */
public final class CameraTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final LibCameraHomeActivity activity;
    public final LinearLayout.LayoutParams tabLayoutParams;

    public CameraTabConfigurator(LinearLayout.LayoutParams tabLayoutParams, LibCameraHomeActivity activity) {
        this.tabLayoutParams = tabLayoutParams;
        this.activity = activity;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        LinearLayout.LayoutParams layoutParams = tabLayoutParams;
        LibCameraHomeActivity activity = this.activity;
        int defaultIndex = LibCameraHomeActivity.defaultIndex;
        j_2.j(layoutParams, "$tabLayoutParams");
        j_2.j(activity, "this$0");
        // Tab 0 gets a right margin and tab 1 a left margin, which spaces the first two tabs
        // apart. Other positions leave the shared params as they are.
        if (position != 0) {
            if (position != 1) {
            } else {
                // Unit 1 is dip, so 10dp becomes pixels. At density 3.0 that is 30px, and the cast
                // truncates any fraction.
                layoutParams.leftMargin = (int) TypedValue.applyDimension(1, 10.0f, activity.getResources().getDisplayMetrics());
            }
        } else {
            layoutParams.rightMargin = (int) TypedValue.applyDimension(1, 10.0f, activity.getResources().getDisplayMetrics());
        }
        TabItem item = new TabItem(activity, null, 0, 6, null);
        item.setLayoutParams(layoutParams);
        // tabTitles holds string resource ids by position and must have an entry for every tab.
        item.setText(activity.getString(((Number) activity.tabTitles.get(position)).intValue()));
        TypedArray obtainStyledAttributes = activity.obtainStyledAttributes(new int[]{R.attr.homeTitleColor});
        j_2.i(obtainStyledAttributes, "context.obtainStyledAttributes(intArrayOf(attrId))");
        // -65281 is 0xFFFF00FF, opaque magenta, used when the theme has no homeTitleColor.
        int color = obtainStyledAttributes.getColor(0, -65281);
        // The color is read before recycle because the TypedArray must not be used afterwards.
        obtainStyledAttributes.recycle();
        item.setTextColor(color);
        tab.setCustomView(item);
        WeakHashMap<View, k0_2> viewMap = b0_2.a;
        b0_2.e_2.k(tab.view, 0, 0, 0, 0);
    }
}
