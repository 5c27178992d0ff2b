package com.fenvaro.tucamera.views.record;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import db.LorviNiaFocusListener;

import org.lasque.tusdkpulse.cx.hardware.camera.TuCamera;
import org.lasque.tusdkpulse.impl.view.widget.RegionHandler;

/**
 * The layer over the camera preview that focuses where it is tapped. A tap inside the preview
 * region (regionPercent, in fractions of this view) focuses the camera on that point, unless
 * focusing is turned off (a panel is open) or a focus is still running. A tap while focusing is
 * off turns it back on.
 */
public class LorviNiaVideoFocusTouchViewBase extends FrameLayout {
    public TuCamera camera;
    public RegionHandler regionHandler;
    public GestureListener gestureListener;
    public boolean focusEnabled = true;
    public boolean disableFocusBeep = true;
    public boolean isFocusing = false;
    public final RectF regionPercent = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
    public FocusSound focusSound;

    public LorviNiaVideoFocusTouchViewBase(Context context) {
        this(context, null);
    }

    public LorviNiaVideoFocusTouchViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setFocusing(LorviNiaVideoFocusTouchViewBase view, boolean focusing) {
        view.isFocusing = focusing;
        if (!focusing && !view.disableFocusBeep && view.focusSound != null) {
            view.focusSound.play();
        }
    }

    public void setCamera(TuCamera camera) {
        this.camera = camera;
    }

    public void setRegionHandler(RegionHandler regionHandler) {
        this.regionHandler = regionHandler;
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setDisableFocusBeep(boolean disable) {
        disableFocusBeep = disable;
    }

    public void setRegionPercent(RectF percent) {
        if (percent != null) {
            regionPercent.set(percent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (!focusEnabled) {
            focusEnabled = true;
            return true;
        }
        if (camera == null || isFocusing || getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        float x = event.getX() / getWidth();
        float y = event.getY() / getHeight();
        if (!regionPercent.contains(x, y) || regionPercent.height() <= 0.0F) {
            return true;
        }
        PointF point = new PointF((x - regionPercent.left) / regionPercent.width(),
                (y - regionPercent.top) / regionPercent.height());
        camera.cameraFocus().setFocus(point, new LorviNiaFocusListener(this));
        if (gestureListener != null) {
            gestureListener.onFocusTap();
        }
        return true;
    }

    /**
     * Told about gestures on the preview; the defaults ignore them.
     */
    public interface GestureListener {
        /** A tap focused the camera. */
        default void onFocusTap() {
        }
    }

    /**
     * The focus beep: a sound pool with the beep loaded into it, released once it is no longer
     * used.
     */
    public static class FocusSound {
        public SoundPool soundPool;
        public int soundId;

        public void play() {
            if (soundPool != null && soundId != 0) {
                soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }
    }
}
