/*
 * Keeps a row of text tabs inside a horizontal scroller and keeps the row's selection in step with
 * a ViewPager2. setTabItems rebuilds the tabs from a list of titles; each tap moves the pager,
 * selects the tab and notifies the listener. pageCallback carries page turns back into selectTab.
 * Tab widths come from the scroller's width divided among at most visibleCount tabs. They are set
 * when tabs are built and again in onSizeChanged.
 */
package com.fenvaro.tucamera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import beauty.TabIndicatorListener;

/**
 * The sticker panel's category tabs above its pager. A tap on a tab turns the pager to that page,
 * and a page turn selects its tab. With no more tabs than the visible count, the tabs share the
 * width equally; with more, they scroll.
 */
public class TabPagerIndicator extends HorizontalScrollView {
    /**
     * Set by the caller. A tap only turns the pager when this is non-null.
     */
    public ViewPager2 viewPager;
    /**
     * Notified after the pager has turned and the tab is selected.
     */
    public TabIndicatorListener listener;
    public final LinearLayout tabsLayout;
    public final List<String> tabItems = new ArrayList<>();
    /**
     * The most tabs that share the width; extra tabs scroll. It is at least 1 through
     * setDefaultVisibleCounts.
     */
    public int visibleCount = 5;
    /**
     * Kept across setTabItems, which clamps it to the new list.
     */
    public int selectedPosition = 0;

    /**
     * Not registered here: page turns reach selectTab only once the caller registers this on the
     * pager.
     */
    public final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public TabPagerIndicator(Context context) {
        this(context, null);
    }

    public TabPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content, so it can grow wider than the scroller and scroll.
        addView(tabsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTabItems(List<String> items) {
        tabItems.clear();
        if (items != null) {
            tabItems.addAll(items);
        }
        tabsLayout.removeAllViews();
        for (int i = 0; i < tabItems.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabItems.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                    selectTab(position);
                    if (listener != null) {
                        listener.onTabSelected(position);
                    }
                }
            });
            if (getWidth() > 0) {
                // For example, a width of 1000 with 3 tabs gives 333 each. With 8 tabs and
                // visibleCount 5 each gets 200, so the row is 1600 wide and scrolls.
                int tabWidth = getWidth() / Math.max(Math.min(visibleCount, tabItems.size()), 1);
                tabsLayout.addView(tab, new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // Before the first layout, the width is 0, so tabs wrap their text until
                // onSizeChanged sets their widths.
                tabsLayout.addView(tab);
            }
        }
        // With 4 tabs, a selectedPosition of 6 becomes 3. An empty list gives 0, which selects
        // nothing.
        selectTab(Math.min(selectedPosition, Math.max(tabItems.size() - 1, 0)));
    }

    public void setDefaultVisibleCounts(int count) {
        // Existing tabs keep their widths until the next setTabItems or size change.
        visibleCount = Math.max(count, 1);
    }

    /**
     * Only marks the view state. It neither turns the pager nor scrolls, and an out-of-range
     * position leaves no tab selected.
     */
    public void selectTab(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            tabsLayout.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same split as in setTabItems. The inner max keeps the divisor at least 1 when there are
        // no tabs.
        int tabWidth = w / Math.max(Math.min(visibleCount, Math.max(tabsLayout.getChildCount(), 1)), 1);
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            View tab = tabsLayout.getChildAt(i);
            tab.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
