/*
 * Draws a circular record button: an optional image drawn centred and counter-rotated, then a ring
 * on top rotated by the same angle. While showProgress is on, the ring splits into a gradient arc
 * for the recorded part and a tinted track for the rest. It also gets a tick at each held progress
 * value and at the minimum record length, with a pause glyph or a gradient dot in the middle.
 * Otherwise the ring is drawn whole in normalColor, with an optional rounded stop square. The
 * progress setters clamp into 0..maxProgress and redraw only while progress is shown. setBitmap
 * swaps in a thumbnail sized from the layout params and cross-fades from the previous one when
 * transitions are on.
 */
package com.fenvaro.tucamera.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import kotlin.ranges.RangesKt;

import com.fenvaro.tucamera.R;

import java.util.ArrayList;

/**
 * 视频按钮
 * 具有进度显示的普通按钮
 * 在录像开始时，会亮起并显示进度条，结束时会显示缩略图
 *
 */
public class ProgressRecordImageButton extends ShutterButton {
    /**
     * Slot 1 holds the current thumbnail drawable and slot 0 the one it fades from. It stays null
     * until the first non-null setBitmap, and setBitmap(null) sets it back to null.
     */
    public Drawable[] drawables;
    public TransitionDrawable transitionDrawable; //转换动画显示
    /**
     * Scaled copy made by ThumbnailUtils in setBitmap, not the bitmap passed in.
     */
    public Bitmap thumbnail;

    public Paint trackPaint;
    public Paint progressPaint;
    public Paint stopPaint;
    public Paint circlePaint;
    public Paint pausePaint;
    public Paint gradientPaint;
    public Paint holdPaint;
    public Paint minPaint;


    public int defaultColor = 0x4DFFFFFF;
    /**
     * Colour of progressPaint for the remaining part of the ring while progress is shown. It
     * starts as defaultColor, and setUITint replaces it from a colour resource.
     */
    public int tintColor = 0x4DFFFFFF;
    public int startColor = 0xFFFF7140;
    /**
     * Colour of the full ring when progress is hidden; onDraw sets it on progressPaint each time.
     */
    public int normalColor = 0xFFFF7140;
    public int endColor = 0xFFFF367D;
    /**
     * These feed the linear gradient of the centre dot. Their defaults have zero alpha, so the dot
     * is invisible unless a style supplies colours.
     */
    public int centerStartColor = 0x00FF7140;
    public int centerEndColor = 0x00FF367D;
    /**
     * Both defaults also have zero alpha, so the minimum and hold ticks show only when styled.
     */
    public int minColor = 0x004CAF50;
    public int holdColor = 0x00FFEB3B;

    /**
     * ringSize is the stroke of the progress, gradient and pause paints. strokeWidth is two pixels
     * wider and is used for the track, hold and min paints and for the arc inset.
     */
    public int ringSize = 30;
    public int strokeWidth = 30 + 2;


    /**
     * Progress units that map to a full 360° turn; at 0 onDraw takes the idle branch.
     */
    public int maxProgress = 100;
    /**
     * Angle in degrees; onDraw rotates the canvas by its negative.
     */
    public int rotation = 0;

    public boolean useTransition = true; //是否启用转换
    public boolean showProgress = false;
    public boolean showStop = false;
    public boolean showPause = false;
    public int currentProgress = 0;

    /**
     * Position of the minimum-length tick, in progress units, drawn as a 5° mark.
     */
    public int minRecordProgress = 10;
    /**
     * Each entry is a progress value drawn as a 2° tick on the ring. The last entry is where
     * removeLastProgress rolls the progress back to.
     */
    public final ArrayList<Integer> holdProgressList = new ArrayList<>();

    /**
     * Built on the first progress draw and then cached, so they keep the view size from that
     * moment.
     */
    public SweepGradient sweepGradient = null;
    public LinearGradient linearGradient = null;

    public ProgressRecordImageButton(Context context) {
        this(context, null);
    }

    public int getDegree() {
        return 0;
    }

    public ProgressRecordImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without attrs (one-argument constructor) every colour and size keeps its field default.
     */
    public ProgressRecordImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RecordProgress);

            this.defaultColor = typedArray.getColor(R.styleable.RecordProgress_rProgressDefaultColor, defaultColor);
            // The tint starts as the styled default colour, so the remaining arc matches it until
            // setUITint is called.
            this.tintColor = this.defaultColor;
            this.normalColor = typedArray.getColor(R.styleable.RecordProgress_rProgressNormalColor, normalColor);

            this.startColor = typedArray.getColor(R.styleable.RecordProgress_rProgressStartColor, startColor);

            this.endColor = typedArray.getColor(R.styleable.RecordProgress_rProgressEndColor, endColor);

            this.centerStartColor = typedArray.getColor(R.styleable.RecordProgress_rProgressCenterStartColor, centerStartColor);
            this.centerEndColor = typedArray.getColor(R.styleable.RecordProgress_rProgressCenterEndColor, centerEndColor);

            this.minColor = typedArray.getColor(R.styleable.RecordProgress_rProgressMinColor, minColor);
            this.holdColor = typedArray.getColor(R.styleable.RecordProgress_rProgressHoldColor, holdColor);

            this.ringSize = typedArray.getDimensionPixelSize(R.styleable.RecordProgress_rProgressSize, ringSize);
            // Recomputed because ringSize may have changed from the style.
            this.strokeWidth = ringSize + 2;

            this.maxProgress = typedArray.getInteger(R.styleable.RecordProgress_rProgressMax, maxProgress);

            typedArray.recycle();
        }


        // The dark track is two pixels wider than the coloured arcs drawn over it, so it shows as
        // a one-pixel edge on each side.
        this.trackPaint = new Paint();
        this.trackPaint.setStrokeWidth(ringSize + 2);
        this.trackPaint.setColor(0x38000000);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setDither(true);

        this.progressPaint = new Paint();
        this.progressPaint.setStrokeWidth(ringSize);
        this.progressPaint.setColor(this.defaultColor);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setDither(true);

        this.circlePaint = new Paint();
        this.circlePaint.setStyle(Paint.Style.FILL);
        this.circlePaint.setAntiAlias(true);
        this.circlePaint.setDither(true);

        // Stop square and pause bars share startColor, the first colour of the progress gradient.
        this.stopPaint = new Paint();
        this.stopPaint.setColor(startColor);
        this.stopPaint.setStyle(Paint.Style.FILL);
        this.stopPaint.setAntiAlias(true);
        this.stopPaint.setStrokeCap(Paint.Cap.ROUND);
        this.stopPaint.setDither(true);

        this.pausePaint = new Paint();
        this.pausePaint.setColor(startColor);
        this.pausePaint.setStyle(Paint.Style.FILL);
        this.pausePaint.setAntiAlias(true);
        this.pausePaint.setStrokeWidth(ringSize);
        this.pausePaint.setStrokeCap(Paint.Cap.ROUND);
        this.pausePaint.setDither(true);

        this.gradientPaint = new Paint();
        this.gradientPaint.setStrokeWidth(ringSize);
        this.gradientPaint.setStyle(Paint.Style.STROKE);
        this.gradientPaint.setAntiAlias(true);
        this.gradientPaint.setDither(true);

        this.holdPaint = new Paint();
        this.holdPaint.setStrokeWidth(strokeWidth);
        this.holdPaint.setColor(holdColor);
        this.holdPaint.setStyle(Paint.Style.STROKE);
        this.holdPaint.setAntiAlias(true);
        this.holdPaint.setDither(true);

        this.minPaint = new Paint();
        this.minPaint.setStrokeWidth(strokeWidth);
        this.minPaint.setColor(minColor);
        this.minPaint.setStyle(Paint.Style.STROKE);
        this.minPaint.setAntiAlias(true);
        this.minPaint.setDither(true);
    }

    /**
     * 清除进度
     */
    public final void resetProgress() {
        // Clears the hold ticks as well, so removeLastProgress has nothing left to roll back to.
        this.currentProgress = 0;
        this.holdProgressList.clear();
        if (showProgress) {
            postInvalidate();
        }
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setCurrentProgress(int progress) {
        // With maxProgress 100, an input of 150 becomes 100 and -5 becomes 0; an unchanged value
        // returns without redrawing.
        final int progressInt = RangesKt.coerceIn(progress, 0, maxProgress);

        if (currentProgress == progressInt) return;
        currentProgress = progressInt;

        if (showProgress)
            postInvalidate();
    }

    /**
     * Negative values become 0. Only currentProgress is pulled down to the new maximum; hold
     * entries and minRecordProgress keep their values.
     */
    public void setMaxProgress(int progress) {
        if (progress < 0)
            progress = 0;

        if (progress != maxProgress) {
            maxProgress = progress;

            if (showProgress)
                postInvalidate();

            if (currentProgress > progress)
                currentProgress = progress;
        }
    }

    public void setMinRecordProgress(int minMs) {
        // Despite the parameter name, the value is clamped into progress units 0..maxProgress.
        final int minProgressInt = RangesKt.coerceIn(minMs, 0, maxProgress);
        if (minRecordProgress == minProgressInt) return;
        minRecordProgress = minProgressInt;
        if (showProgress)
            postInvalidate();
    }

    /**
     * Always clears progress and hold entries and redraws, even when the flag does not change.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        resetProgress();
        postInvalidate();
    }

    public void setShowStop(boolean showStop) {
        if (this.showStop == showStop) return;
        this.showStop = showStop;
        postInvalidate();
    }

    public void setShowPause(boolean showPause) {
        if (this.showPause == showPause) return;
        this.showPause = showPause;
        postInvalidate();
    }

    public boolean getShowPause() {
        return this.showPause;
    }

    public int getHoldProgressSize() {
        return this.holdProgressList.size();
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 移除最后一个暂停段
     */
    public final void removeLastProgress() {
        // With holds [20, 45], removing 45 sets currentProgress to 20; removing the only entry
        // sets it to 0. An empty list leaves progress unchanged, though the view is still redrawn
        // if progress is shown.
        if (!holdProgressList.isEmpty()) {
            holdProgressList.remove(holdProgressList.size() - 1);
            currentProgress = holdProgressList.isEmpty() ? 0
                    : holdProgressList.get(holdProgressList.size() - 1);
        }


        if (showProgress) {
            postInvalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int contentWidth = getWidth() - paddingLeft - paddingRight;
        final int contentHeight = getHeight() - paddingTop - paddingBottom;

        // When the animation clock reads non-negative, the set rotation is kept, folded into
        // 0..359. Otherwise the derived angle is folded the same way, so -30 becomes 330.
        if (rotation != 0) {
            final long nowTime = AnimationUtils.currentAnimationTimeMillis();
            long animationLength = nowTime - 0;

            if (animationLength < 0) {
                // With a clock of -2000 ms, the cast and negation give 2000, and 2000 * 270 / 1000
                // = 540, which folds to 180°.
                int degree = -(int) animationLength * 270 / 1000;
                rotation = degree >= 0 ? degree % 360 : degree % 360 + 360;
            } else {
                // For example 450 gives (90 + 360) % 360 = 90.
                rotation = (rotation % 360 + 360) % 360;
            }
        }

        // The count is taken before save so restoreToCount also undoes the scale, translate and
        // rotate applied to the image.
        final int saveCount = canvas.getSaveCount();
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            final Rect bounds = drawable.getBounds();
            final int drawableWidth = bounds.right - bounds.left;
            final int drawableHeight = bounds.bottom - bounds.top;

            if (drawableWidth != 0 && drawableHeight != 0) {
                canvas.save();
                // The image is only shrunk, never enlarged. For content 100x100 and a 200x150
                // drawable, the scale is min(0.5, 0.667) = 0.5, pivoting on half the content size
                // without padding.
                if (getScaleType() == ImageView.ScaleType.FIT_CENTER && (contentWidth < drawableWidth || contentHeight < drawableHeight)) {
                    final float scale = Math.min((float) contentWidth / (float) drawableWidth, (float) contentHeight / (float) drawableHeight);
                    canvas.scale(scale, scale, contentWidth / 2f, contentHeight / 2f);
                }

                // Moves the origin to the content centre, rotates there, then steps back by half
                // the drawable so it turns about its own centre.
                canvas.translate(paddingLeft + contentWidth / 2.0f, paddingTop + contentHeight / 2.0f);
                canvas.rotate(-rotation);
                canvas.translate(-drawableWidth / 2.0f, -drawableHeight / 2.0f);
                drawable.draw(canvas);

                canvas.restoreToCount(saveCount);
            }
        }


        // The ring is rotated about the view centre by the same angle as the image.
        final int ringSaveCount = canvas.save();

        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(-rotation);
        canvas.translate(-getWidth() / 2f, -getHeight() / 2f);

        // Insetting the oval by half the wider stroke keeps every arc inside the padded bounds.
        float halfStroke = strokeWidth / 2f;
        if (this.showProgress && maxProgress > 0) {
            // Integer maths truncates: 25 of 100 gives 90°, and 1 of 7 gives 51°.
            int sweepAngle = 360 * currentProgress / maxProgress;
            if (this.trackPaint != null) {

                // Canvas angles start at 3 o'clock and run clockwise, so -90 is 12 o'clock. With a
                // sweep of 90 the track starts at 0° and covers the remaining 270°.
                canvas.drawArc(halfStroke + paddingLeft, halfStroke + paddingTop, paddingLeft + contentWidth - halfStroke, paddingTop + contentHeight - halfStroke, sweepAngle - 90, 360 - sweepAngle, false, this.trackPaint);
            }
            if (this.progressPaint != null) {
                progressPaint.setColor(tintColor);

                canvas.drawArc(halfStroke + paddingLeft, halfStroke + paddingTop, paddingLeft + contentWidth - halfStroke, paddingTop + contentHeight - halfStroke, sweepAngle - 90, 360 - sweepAngle, false, this.progressPaint);
            }
            if (this.gradientPaint != null) {
                if (sweepGradient == null) {
                    // The sweep gradient runs from startColor to endColor around the centre. The
                    // 270° matrix moves its seam to 12 o'clock, where the progress arc starts.
                    sweepGradient = new SweepGradient(getWidth() / 2f, getHeight() / 2f, new int[]{startColor, endColor}, null);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(270, getWidth() / 2f, getHeight() / 2f);
                    sweepGradient.setLocalMatrix(matrix);
                    gradientPaint.setShader(sweepGradient);
                }

                // Recorded part, clockwise from 12 o'clock for sweepAngle degrees.
                canvas.drawArc(halfStroke + paddingLeft, halfStroke + paddingTop, paddingLeft + contentWidth - halfStroke, paddingTop + contentHeight - halfStroke, -90, sweepAngle, false, this.gradientPaint);
            }
            if (showPause && pausePaint != null) {
                // Two line segments given as x0,y0,x1,y1 pairs: vertical bars at 2/5 and 3/5 of
                // the width, spanning from height/2.8 to the same margin above the bottom.
                float[] points = new float[8];
                points[0] = paddingLeft + contentWidth / 2.5f;
                points[1] = paddingTop + contentHeight / 2.8f;
                points[2] = points[0];
                points[3] = paddingTop + contentHeight - contentHeight / 2.8f;
                points[4] = paddingLeft + contentWidth - contentWidth / 2.5f;
                points[5] = points[1];
                points[6] = points[4];
                points[7] = points[3];
                canvas.drawLines(points, pausePaint);
            } else if (this.circlePaint != null) {
                if (linearGradient == null) {
                    // Diagonal gradient from the content's quarter point to its three-quarter
                    // point. The dot's radius is a quarter of the smaller content side.
                    linearGradient = new LinearGradient(paddingLeft + contentWidth / 4f, paddingTop + contentHeight / 4f, paddingLeft + contentWidth * 3 / 4f, paddingTop + contentHeight * 3 / 4f, centerStartColor, centerEndColor, Shader.TileMode.REPEAT);
                    circlePaint.setShader(linearGradient);
                }
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (contentWidth > contentHeight ? contentHeight : contentWidth) / 4f, circlePaint);
            }

            if (this.holdPaint != null) {
                for (int progress : this.holdProgressList) {
                    // A hold at 50 of 100 maps to 180°, giving a 2° tick starting at 90°, which is
                    // 6 o'clock.
                    int holdProgress = 360 * progress / maxProgress;
                    canvas.drawArc(halfStroke + paddingLeft, halfStroke + paddingTop,
                            paddingLeft + contentWidth - halfStroke, paddingTop + contentHeight - halfStroke, holdProgress - 90, 2, false, this.holdPaint);
                }
            }


            if (this.minRecordProgress > 0 && this.minPaint != null) {
                // With 10 of 100 the tick sits at 36°, drawn from -54° for 5°.
                int minProgress = 360 * minRecordProgress / maxProgress;

                canvas.drawArc(halfStroke + paddingLeft, halfStroke + paddingTop,
                        paddingLeft + contentWidth - halfStroke, paddingTop + contentHeight - halfStroke, minProgress - 90, 5, false, this.minPaint);
            }

        } else {

            if (this.trackPaint != null) {
                canvas.drawArc(halfStroke + paddingLeft, halfStroke + paddingTop, paddingLeft + contentWidth - halfStroke, paddingTop + contentHeight - halfStroke, 0, 360, false, this.trackPaint);
            }
            if (this.progressPaint != null) {
                // Overwrites any tint, so setUITint has a visible effect only while progress is
                // shown.
                progressPaint.setColor(normalColor);

                canvas.drawArc(halfStroke + paddingLeft, halfStroke + paddingTop, paddingLeft + contentWidth - halfStroke, paddingTop + contentHeight - halfStroke, 0, 360, false, this.progressPaint);
            }
            if (showStop && stopPaint != null) {
                // The stop square covers the middle third of the content, with 12-pixel corner
                // radii.
                float l = paddingLeft + contentWidth / 3f, t = paddingTop + contentHeight / 3f, r = paddingLeft + contentWidth * 2 / 3f, b = paddingTop + contentHeight * 2 / 3f;
                canvas.drawRoundRect(l, t, r, b, 12, 12, stopPaint);
            }

        }
        canvas.restoreToCount(ringSaveCount);
    }


    public void setBitmap(Bitmap bitmap) {
        // Clearing drawables means the next non-null bitmap is shown directly, without a fade.
        if (bitmap == null) {
            this.thumbnail = null;
            this.drawables = null;
            setImageDrawable(null);
            setVisibility(GONE);
            return;
        }

        final ViewGroup.LayoutParams params = getLayoutParams();
        // getLayoutParams must be non-null here. The target size comes from the params' width and
        // height minus padding, not from the measured size.
        this.thumbnail = ThumbnailUtils.extractThumbnail(bitmap, params.width - getPaddingLeft() - getPaddingRight(), params.height - getPaddingTop() - getPaddingBottom());

        // First bitmap, or transitions off: the thumbnail goes into slot 1 and is shown as is.
        if (this.drawables == null || !useTransition) {
            drawables = new Drawable[2];
            this.drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnail);
            setImageDrawable(drawables[1]);
        } else {


            // The current image moves to slot 0 and the new one to slot 1, so the
            // TransitionDrawable fades from old to new over 500 ms.
            this.drawables[0] = this.drawables[1];
            drawables[1] = new BitmapDrawable(getContext().getResources(), this.thumbnail);
            this.transitionDrawable = new TransitionDrawable(this.drawables);

            setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        }
        setVisibility(VISIBLE);
    }

    public void setUITint(int tint) {
        // tint is a colour resource id, resolved here; it is not a colour value.
        this.tintColor = getContext().getResources().getColor(tint);
        this.progressPaint.setColor(this.tintColor);
        postInvalidate();
    }
}
