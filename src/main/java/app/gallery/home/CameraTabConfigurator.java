package app.gallery.home;

import android.content.res.TypedArray;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.widget.TabItem;
import com.fenvaro.photos.lib.gallery.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import androidx.core.view.ViewCompat;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the custom TabItem view for each home tab as TabLayoutMediator attaches it. Each tab
 * gets its own copy of the tabLayoutParams object held here.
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
        Intrinsics.checkNotNullParameter(layoutParams, "$tabLayoutParams");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        layoutParams = new LinearLayout.LayoutParams(layoutParams);
        // Tab 0 gets a right margin and tab 1 a left margin, which spaces the first two tabs
        // apart. Other positions leave the copied params as they are.
        if (position != 0) {
            if (position != 1) {
            } else {
                // Unit 1 is dip, so 10dp becomes pixels. At density 3.0 that is 30px, and the cast
                // truncates any fraction.
                layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, activity.getResources().getDisplayMetrics());
            }
        } else {
            layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, activity.getResources().getDisplayMetrics());
        }
        TabItem item = new TabItem(activity);
        item.setLayoutParams(layoutParams);
        // tabTitles holds string resource ids by position and must have an entry for every tab.
        item.setText(activity.getString(((Number) activity.tabTitles.get(position)).intValue()));
        TypedArray obtainStyledAttributes = activity.obtainStyledAttributes(new int[]{R.attr.homeTitleColor});
        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "context.obtainStyledAttributes(intArrayOf(attrId))");
        // -65281 is 0xFFFF00FF, opaque magenta, used when the theme has no homeTitleColor.
        int color = obtainStyledAttributes.getColor(0, -65281);
        // The color is read before recycle because the TypedArray must not be used afterwards.
        obtainStyledAttributes.recycle();
        item.setTextColor(color);
        tab.setCustomView(item);
        ViewCompat.setPaddingRelative(tab.view, 0, 0, 0, 0);
    }
}
