package com.fenvaro.tucamera.views.record;

import android.view.MotionEvent;
import android.view.View;

/**
 * The beauty compare button: while it is held the preview shows the face without beauty, and on
 * release the beauty comes back.
 */
public final class BeautyOriginTouchListener implements View.OnTouchListener {
    public final RecordView view;

    public BeautyOriginTouchListener(RecordView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
            RecordView.setBeautyPreviewEnableFor(view, false);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            v.setPressed(false);
            RecordView.setBeautyPreviewEnableFor(view, true);
        }
        return true;
    }
}
