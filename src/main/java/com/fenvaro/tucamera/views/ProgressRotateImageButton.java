/*
 * Image button that draws its drawable centred in the padded area, shrinking it under FIT_CENTER
 * when it is too large, and rotates it by the negative of rotation. It can overlay a progress arc
 * that runs clockwise from 12 o'clock. The arc appears only when showProgress is on and a paint
 * has been supplied through setProgressPaint. Progress setters clamp into 0..maxProgress.
 * setBitmap follows the same thumbnail and cross-fade flow as the record button.
 */
package com.fenvaro.tucamera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import kotlin.ranges.RangesKt;

/**
 * 可旋转显示图片的按钮
 * 可在图片上显示进度弧
 * 设置图片时会显示缩略图
 *
 */
public class ProgressRotateImageButton extends TwoStateImageButton {
    public Drawable[] drawables;
    public TransitionDrawable transitionDrawable; //转换动画显示
    public Bitmap thumbnail;

    /**
     * Null until setProgressPaint is called; without it no arc is drawn.
     */
    public Paint progressPaint;

    public int rotation = 0;
    public boolean useTransition = true; //是否启用转换
    public boolean showProgress = false;

    public int currentProgress = 0;
    public int maxProgress = 100;


    /**
     * No attributes are read; every field keeps its initialiser value.
     */
    public ProgressRotateImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public ProgressRotateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getDegree() {
        return 0;
    }

    public ProgressRotateImageButton(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        // Without a drawable nothing is drawn, not even the progress arc.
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

            if (animationLength < 0) {
                int degree = -(int) animationLength * 270 / 1000;
                rotation = degree >= 0 ? degree % 360 : degree % 360 + 360;
                // invalidate schedules another frame so the rotation keeps advancing while the
                // clock reads negative.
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

        if (getScaleType() == ImageView.ScaleType.FIT_CENTER && (contentWidth < drawableWidth || contentHeight < drawableHeight)) {
            final float scale = Math.min((float) contentWidth / (float) drawableWidth, (float) contentHeight / (float) drawableHeight);
            canvas.scale(scale, scale, contentWidth / 2f, contentHeight / 2f);
        }

        // Integer halves: an odd size such as 101 gives 50, so the centre can sit half a pixel
        // off.
        canvas.translate(paddingLeft + contentWidth / 2, paddingTop + contentHeight / 2);
        canvas.rotate(-rotation);
        canvas.translate(-drawableWidth / 2, -drawableHeight / 2);
        drawable.draw(canvas);


        // The arc is drawn after the rotate and translate, so it follows the drawable's bounds
        // rather than the view padding, and it turns and scales with the image.
        if (this.showProgress && this.progressPaint != null) {
            final float halfStroke = this.progressPaint.getStrokeWidth() / 2f;
            // The check on maxProgress stops a division by zero; 30 of 120 gives 90°.
            final int sweepAngle = maxProgress > 0 ? 360 * currentProgress / maxProgress : 0;

            canvas.drawArc(0 + halfStroke, 0 + halfStroke, drawableWidth - halfStroke, drawableHeight - halfStroke, -90, sweepAngle, false, this.progressPaint);

        }

        canvas.restoreToCount(saveCount);
    }


    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            this.thumbnail = null;
            this.drawables = null;
            setImageDrawable(null);
            setVisibility(GONE);
            return;
        }

        final ViewGroup.LayoutParams params = getLayoutParams();
        this.thumbnail = ThumbnailUtils.extractThumbnail(bitmap, params.width - getPaddingLeft() - getPaddingRight(), params.height - getPaddingTop() - getPaddingBottom());

        if (this.drawables == null || !useTransition) {
            drawables = new Drawable[2];
            this.drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnail);
            setImageDrawable(drawables[1]);
        } else {


            this.drawables[0] = this.drawables[1];
            drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnail);
            this.transitionDrawable = new TransitionDrawable(this.drawables);

            setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        }
        setVisibility(VISIBLE);
    }

    /**
     * The paint is kept by reference and changed in place to a round-capped, anti-aliased stroke.
     * Colour and width stay as the caller set them, and no redraw is requested.
     */
    public void setProgressPaint(Paint paint) {
        this.progressPaint = paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


    public void setCurrentProgress(int currentProgress) {
        // With maxProgress 100, an input of 150 becomes 100; an unchanged value returns without
        // redrawing.
        final int progressInt = RangesKt.coerceIn(currentProgress, 0, this.maxProgress);

        if (this.currentProgress == progressInt) return;
        this.currentProgress = progressInt;

        if (this.showProgress)
            postInvalidate();
    }

    public void setMaxProgress(int maxProgress) {
        if (maxProgress < 0)
            maxProgress = 0;

        if (maxProgress != this.maxProgress) {
            this.maxProgress = maxProgress;

            if (this.showProgress)
                postInvalidate();

            // Lowered after the new maximum is stored so the next arc never exceeds 360°.
            if (this.currentProgress > maxProgress)
                this.currentProgress = maxProgress;
        }
    }

    public void setShowProgress(boolean showProgress) {
        // Unlike the record button, this keeps the current progress.
        this.showProgress = showProgress;

        postInvalidate();
    }

}
