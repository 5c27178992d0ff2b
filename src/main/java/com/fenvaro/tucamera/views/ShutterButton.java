/*
 * Turns changes in pressed state into a scale animation and into calls on its listener. The
 * listener must be a RecordView, since it is cast to one. drawableStateChanged notices when the
 * pressed flag flips and calls animatePressed, which reports the touch to the listener and then
 * grows the button to at most 1.25 times on press or shrinks it back to the normal scale on
 * release. A click reaches the listener only while the view is visible. Touch dispatch can be
 * switched off with touchEnabled.
 */
package com.fenvaro.tucamera.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.tucamera.views.record.RecordView;

public class ShutterButton extends TwoStateImageButton {

    public static final int IDLE_STATE = 0;
    public ShutterButtonListener listener;
    public boolean wasPressed;
    public boolean touchEnabled = true;
    public AnimatorSet scaleAnimator;
    /**
     * Installed as the long-click listener by setOnShutterButtonListener.
     */
    public LongClickGuard longClickGuard = new LongClickGuard();
    public float normalScaleX = 1;
    public float normalScaleY = 1;

    public ShutterButton(Context context) {
        this(context, null);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShutterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void animatePressed(boolean pressed) {
        if (listener != null) {
            ((RecordView) listener).onRecordTouch(pressed);
        }

        // Cancels any running scale animation first, so that a press and a release animation never
        // fight over scaleX and scaleY.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        if (getVisibility() != View.VISIBLE) {
            // A hidden button snaps to its normal scale with no animation, so it shows at rest
            // size when it appears again.
            if (getScaleX() != normalScaleX || getScaleY() != normalScaleY) {
                setScaleX(normalScaleX);
                setScaleY(normalScaleY);
            }
            return;
        }
        if (pressed) {
            // Grows by 25% but is capped at 1.25: from 1.0 the target is 1.25, and from 1.1 the
            // target of 1.375 is clamped to 1.25.
            float newScaleX = 1.25f * getScaleX();
            float newScaleY = 1.25f * getScaleY();
            float s = 1.25f;
            if (newScaleX > s) {
                newScaleX = s;
            }
            if (newScaleY > s) {
                newScaleY = s;
            }
            // Already at the target, so there is nothing to animate and the cancelled animator is
            // not replaced.
            if (getScaleX() == newScaleX && getScaleY() == newScaleY) {
                return;
            }
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX",
                    getScaleX(), newScaleX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY",
                    getScaleY(), newScaleY);
            scaleAnimator = new AnimatorSet();
            scaleAnimator.setDuration(200);
            scaleAnimator.playTogether(animatorX, animatorY);
        } else {
            if (getScaleX() == normalScaleX && getScaleY() == normalScaleY) {
                return;
            }
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX",
                    getScaleX(), normalScaleX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY",
                    getScaleY(), normalScaleY);
            scaleAnimator = new AnimatorSet();
            scaleAnimator.setDuration(200);
            scaleAnimator.playTogether(animatorX, animatorY);
        }
        scaleAnimator.start();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        // Returning false while touch is disabled means the view never sees the gesture and never
        // changes its pressed state.
        return false;
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        // Acts only when the pressed flag actually flips, because drawableStateChanged also fires
        // for other state changes.
        if (pressed != wasPressed) {
            if (pressed == false) {
                // A release is animated on a later pass of the message loop, while a press is
                // animated at once; wasPressed is updated right away in both cases.
                post(new Runnable() {
                    @Override
                    public final void run() {
                        animatePressed(pressed);
                    }
                });
            } else {
                animatePressed(pressed);
            }
            wasPressed = pressed;
        }
    }

    @Override
    public final boolean performClick() {
        // The normal click handling always runs first; the listener is told only when the button
        // is visible.
        boolean res = super.performClick();

        if (listener != null && getVisibility() == View.VISIBLE) {
            ((RecordView) listener).onShutterClick();
        }
        return res;
    }

    public void setOnShutterButtonListener(ShutterButtonListener listener) {
        this.listener = listener;
        setOnLongClickListener(longClickGuard);
    }

    public final class LongClickGuard implements OnLongClickListener {

        @Override
        public final boolean onLongClick(View v) {
            // Consumes the long click only while a listener is set; with none, it returns false
            // and normal long-click handling goes on.
            return listener != null;
        }
    }

    public interface ShutterButtonListener {
    }
}
