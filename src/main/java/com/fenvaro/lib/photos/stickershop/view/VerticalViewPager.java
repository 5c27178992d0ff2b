package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The shop's pager of list pages, under its tab row.
 */
public class VerticalViewPager extends ViewPager {

    /** A page-change listener of this pager. */
    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the pager out again, for the page just selected. */
    public void remeasure() {
        requestLayout();
    }
}
