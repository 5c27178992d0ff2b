/*
 * Every touch event goes to the scale detector, both when the list intercepts and when it handles
 * events itself, but only while a listener is set. The detector's callbacks build up the gesture's
 * total scale from its begin. They report it once, the first time it passes either threshold.
 * Returning true for multi-finger events keeps those events from the list's own scrolling.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that reports a two-finger pinch once per gesture: spreading the fingers is a scale
 * up, pinching them together a scale down. Scrolling is held while two fingers are down.
 */
class ScaleRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    interface OnScaleListener {
        fun onScaleDown()
        fun onScaleUp()
    }

    private var scaleListener: OnScaleListener? = null
    /**
     * Product of the detector's per-event factors since onScaleBegin. Example: 1.1 then 1.2 gives
     * 1.32, which is above 1.25, so onScaleUp fires.
     */
    private var scaleFactor = 1f
    /**
     * Set on the first report, so a gesture that goes on spreading does not report again before
     * the next onScaleBegin.
     */
    private var scaleReported = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            scaleFactor = 1f
            scaleReported = false
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleFactor *= detector.scaleFactor
            if (!scaleReported) {
                if (scaleFactor > SCALE_UP_THRESHOLD) {
                    scaleReported = true
                    scaleListener?.onScaleUp()
                } else if (scaleFactor < SCALE_DOWN_THRESHOLD) {
                    scaleReported = true
                    scaleListener?.onScaleDown()
                }
            }
            return true
        }
    })

    fun setOnScaleListener(listener: OnScaleListener?) {
        scaleListener = listener
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (scaleListener != null) {
            scaleDetector.onTouchEvent(e)
            // Taking the events from the children once a second finger is down sends the rest of
            // the pinch to onTouchEvent.
            if (e.pointerCount > 1) return true
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (scaleListener != null) {
            scaleDetector.onTouchEvent(e)
            // isInProgress keeps scrolling held after one finger lifts, until the detector ends
            // the scale.
            if (e.pointerCount > 1 || scaleDetector.isInProgress) return true
        }
        return super.onTouchEvent(e)
    }

    companion object {
        /**
         * 1.25 and 0.8 multiply to 1, so spreading and pinching must go equally far in scale to be
         * reported.
         */
        private const val SCALE_UP_THRESHOLD = 1.25f
        private const val SCALE_DOWN_THRESHOLD = 0.8f
    }
}
