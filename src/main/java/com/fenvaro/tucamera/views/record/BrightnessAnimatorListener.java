/*
 * Drives the record view's bottom guide and the window brightness from an animator's lifecycle. On
 * start the guide appears and the host window is forced to full brightness; on end the guide hides
 * and the window returns to the user's brightness setting. Both brightness steps need
 * view.delegate to be a CameraActivity and are skipped while it is null.
 */
package com.fenvaro.tucamera.views.record;

import android.animation.Animator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvaro.tucamera.CameraActivity;

public final class BrightnessAnimatorListener implements Animator.AnimatorListener {
    public final RecordView view;

    public BrightnessAnimatorListener(RecordView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.bottomGuide.setVisibility(View.VISIBLE);
        if (view.delegate != null) {
            Window window = ((CameraActivity) view.delegate).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = 1.0f;
            window.setAttributes(lp);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.bottomGuide.setVisibility(View.INVISIBLE);

        if (view.delegate != null) {
            Window window = ((CameraActivity) view.delegate).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // -1 is the platform's 'no override' value, so the system brightness applies again.
            lp.screenBrightness = -1f;
            window.setAttributes(lp);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
