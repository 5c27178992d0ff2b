/*
 * Adds only constructors to LorviNiaVideoFocusTouchViewBase, so tap handling, region mapping and
 * the focus beep all come from that base class.
 */
package com.fenvaro.tucamera.views.record;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera screen's tap-to-focus layer (lsq_focus_touch_view).
 */
public class LorviNiaVideoFocusTouchView extends LorviNiaVideoFocusTouchViewBase {
    public LorviNiaVideoFocusTouchView(Context context) {
        super(context);
    }

    public LorviNiaVideoFocusTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
