// Stand-in for the LorviNia "pulse" renderer's FilterDisplayView (the renderer is not served here):
// a View that draws the last image it is given, scaled into the whole view or into the given
// rectangle (fractions 0..1 of the view), after init and until release.
package com.lorvinia.pulse.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.lorvinia.pulse.utils.gl.GLContext;

public class FilterDisplayView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private GLContext glContext;
    private Bitmap frame;
    private RectF displayRect;
    private boolean available;

    public FilterDisplayView(Context context) {
        super(context);
    }

    public void init(GLContext context) {
        glContext = context;
        available = true;
    }

    public boolean isAvailable() {
        return available;
    }

    public void updateImage(Image image) {
        updateImage(image, null);
    }

    /** Keeps a copy of the image to draw, in rect (fractions of the view; null: the whole view). */
    public void updateImage(Image image, RectF rect) {
        if (!available || image == null) {
            return;
        }
        Bitmap copy = image.toBitmap();
        if (copy == null) {
            return;
        }
        synchronized (this) {
            if (frame != null) {
                frame.recycle();
            }
            frame = copy;
            displayRect = rect == null ? null : new RectF(rect);
        }
        postInvalidate();
    }

    public void release() {
        available = false;
        synchronized (this) {
            if (frame != null) {
                frame.recycle();
            }
            frame = null;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
            if (frame == null || frame.isRecycled()) {
                return;
            }
            RectF target = displayRect == null ? new RectF(0f, 0f, 1f, 1f) : displayRect;
            RectF dst = new RectF(target.left * getWidth(), target.top * getHeight(),
                    target.right * getWidth(), target.bottom * getHeight());
            canvas.drawBitmap(frame, null, dst, paint);
        }
    }
}
