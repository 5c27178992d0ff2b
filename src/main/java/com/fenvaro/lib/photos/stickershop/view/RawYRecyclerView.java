package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that, when set to, scrolls by the touch's raw (screen) Y rather than its Y within
 * the view, so a list that moves on screen while it is dragged still follows the finger.
 */
public class RawYRecyclerView extends RecyclerView {
    private boolean setLocation;

    public RawYRecyclerView(Context context) {
        super(context);
    }

    public RawYRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RawYRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True places each touch at its raw Y before the list handles it. */
    public void setSetLocation(boolean setLocation) {
        this.setLocation = setLocation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (setLocation) {
            e.setLocation(e.getX(), e.getRawY());
        }
        return super.onTouchEvent(e);
    }
}
