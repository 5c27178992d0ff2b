/*
 * Image button that draws its drawable centred in the padded area, shrinking it under FIT_CENTER
 * when it is larger than the content, and counter-rotates it by rotation degrees. setBitmap
 * replaces the image with a thumbnail sized from the layout params. Once a first thumbnail is set,
 * later ones cross-fade from the old one while useTransition is on.
 */
package com.fenvaro.tucamera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;


/**
 * 可旋转显示图片的按钮
 * 设置图片时会显示缩略图
 *
 */
public class RotateImageButton extends TwoStateImageButton {
    /**
     * Slot 1 holds the current thumbnail drawable and slot 0 the previous one during a fade.
     */
    public Drawable[] drawables;
    public TransitionDrawable transitionDrawable; //转换动画显示
    public Bitmap thumbnail;


    /**
     * Degrees; onDraw rotates the canvas by the negative of this value.
     */
    public int rotation = 0;
    public boolean useTransition = true; //是否启用转换


    public RotateImageButton(Context context) {
        this(context, null);


    }

    public int getDegree() {
        return 0;
    }

    public RotateImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    @Override
    public final void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        // Without a drawable, or with empty bounds, nothing is drawn.
        if (drawable == null) {
            return;
        }

        final Rect bounds = drawable.getBounds();
        final int drawableWidth = bounds.right - bounds.left;
        final int drawableHeight = bounds.bottom - bounds.top;
        if (drawableWidth == 0 || drawableHeight == 0) {
            return;
        }

        if (rotation != 0) {
            final long nowTime = AnimationUtils.currentAnimationTimeMillis();
            long animationLength = nowTime - 0;

            // invalidate keeps the rotation redrawing. A non-negative clock keeps the set angle,
            // folded into 0..359.
            if (animationLength < 0) {
                int degree = -(int) animationLength * 270 / 1000;
                rotation = degree >= 0 ? degree % 360 : degree % 360 + 360;
                invalidate();
            } else {
                rotation = (rotation % 360 + 360) % 360;
            }
        }

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        final int contentWidth = getWidth() - paddingLeft - paddingRight;
        final int contentHeight = getHeight() - paddingTop - paddingBottom;
        final int saveCount = canvas.save();

        // The image is only shrunk: for content 80x80 and a 160x100 drawable, the scale is
        // min(0.5, 0.8) = 0.5.
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER && (contentWidth < drawableWidth || contentHeight < drawableHeight)) {
            final float scale = Math.min((float) contentWidth / (float) drawableWidth, (float) contentHeight / (float) drawableHeight);
            canvas.scale(scale, scale, contentWidth / 2f, contentHeight / 2f);
        }

        // Centre, rotate, then offset by half the drawable so it turns about its own centre.
        canvas.translate(paddingLeft + contentWidth / 2, paddingTop + contentHeight / 2);
        canvas.rotate(-rotation);
        canvas.translate(-drawableWidth / 2, -drawableHeight / 2);
        drawable.draw(canvas);

        canvas.restoreToCount(saveCount);
    }


    public void setBitmap(Bitmap bitmap) {
        // Hides the view and clears drawables, so the next bitmap appears without a fade.
        if (bitmap == null) {
            this.thumbnail = null;
            this.drawables = null;
            setImageDrawable(null);
            setVisibility(GONE);
            return;
        }

        final ViewGroup.LayoutParams params = getLayoutParams();
        // getLayoutParams must be non-null; the thumbnail size is the params' width and height
        // minus padding.
        this.thumbnail = ThumbnailUtils.extractThumbnail(bitmap, params.width - getPaddingLeft() - getPaddingRight(), params.height - getPaddingTop() - getPaddingBottom());

        if (this.drawables == null || !useTransition) {
            drawables = new Drawable[2];
            this.drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnail);
            setImageDrawable(drawables[1]);
        } else {


            // The old image moves to slot 0 and the new one to slot 1, so the transition fades old
            // into new over 500 ms.
            this.drawables[0] = this.drawables[1];
            drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnail);
            this.transitionDrawable = new TransitionDrawable(this.drawables);

            setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        }
        setVisibility(VISIBLE);
    }
}
