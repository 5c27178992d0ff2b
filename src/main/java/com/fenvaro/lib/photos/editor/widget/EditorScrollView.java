package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The editor's vertical scroll view: it scrolls only while the host allows it (setCanScroll), and
 * tells a listener of each scroll and of the moment a scroll comes to rest.
 */
public class EditorScrollView extends ScrollView {

    /**
     * Both callbacks do nothing unless overridden.
     */
    public interface ScrollListener {
        default void onScrollChanged(int scrollY, int oldScrollY) {
        }

        /**
         * Called once the position has not changed for {@link #STOP_DELAY_MS}.
         */
        default void onScrollStopped(int scrollY) {
        }
    }

    public static final long STOP_DELAY_MS = 100L;

    /**
     * Set by the host while another control owns vertical drags; the host then leaves scrolling
     * off instead of turning it back on.
     */
    public boolean scrollLocked = false;
    /**
     * Posts the scroll-stopped check; the host clears it when it is destroyed.
     */
    public Handler scrollHandler = new Handler(Looper.getMainLooper());

    private boolean canScroll = true;
    private ScrollListener listener;
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onScrollStopped(getScrollY());
            }
        }
    };

    public EditorScrollView(Context context) {
        super(context);
    }

    public EditorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * While scrolling is off, touches pass straight to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScroll && super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(t, oldt);
        }
        if (scrollHandler != null) {
            scrollHandler.removeCallbacks(stopCheck);
            scrollHandler.postDelayed(stopCheck, STOP_DELAY_MS);
        }
    }
}
