/*
 * Draws its drawable centred in the padded area, turned counter-clockwise by the rotation field
 * and, under FIT_CENTER, scaled down to fit. When the image tint and the shadow tint give the same
 * colour for the current state, a blurred, solid-coloured copy of the bitmap is drawn under it
 * first. setBitmap swaps in a thumbnail of a new bitmap, cross-fading from the previous one when
 * animateChanges is on and hiding the view when given null. The shadow filters are built only when
 * attributes are supplied, and so is shadowTintColors, so the shadow path never runs without its
 * filters.
 */
package com.fenvaro.tucamera.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;


import com.fenvaro.tucamera.R;

public class ShadowRotateImageButton extends TwoStateImageButton {

    public static final int MAX_ANGLE = 360;
    private static final int ROTATE_360_DURATION = 1000;
    private static final int SHADOW_COLOR = Color.LTGRAY;
    private static final int SHADOW_DELTA = 3;
    private static final int ANIMATION_DURATION = 500;
    public int rotation = 0;
    public BlurMaskFilter shadowBlurFilter;
    public PorterDuffColorFilter shadowColorFilter;
    public ColorStateList shadowTintColors;
    public int shadowColor = SHADOW_COLOR;
    public boolean animateChanges = true;
    public Bitmap thumbnail;
    /**
     * Two-slot layer array: slot 1 holds the thumbnail on screen, and slot 0 takes the previous
     * one when a cross-fade starts.
     */
    public Drawable[] layers;
    public TransitionDrawable crossFadeDrawable;

    public ShadowRotateImageButton(Context context) {
        this(context, null);
    }

    public ShadowRotateImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowRotateImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowButton);
            // Stays null if the attribute is missing, which turns the shadow pass in onDraw off.
            shadowTintColors = a.getColorStateList(R.styleable.ShadowButton_sTintColorNeed2Shadow);
            shadowColor = a.getColor(R.styleable.ShadowButton_sShadowColor, SHADOW_COLOR);
            a.recycle();

            // SRC_IN keeps only the shape of the bitmap's opaque pixels and fills it with
            // shadowColor.
            shadowColorFilter = new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN);
            shadowBlurFilter = new BlurMaskFilter(SHADOW_DELTA, BlurMaskFilter.Blur.SOLID);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Rect bounds = drawable.getBounds();
        int drawableWidth = bounds.right - bounds.left;
        int drawableHeight = bounds.bottom - bounds.top;

        // Scaling factors below divide by these sizes, so empty bounds must stop here.
        if (drawableWidth == 0 || drawableHeight == 0) {
            return; // nothing to draw (empty bounds)
        }

        if (rotation != 0) {
            // Calculate the current rotation angle.
            long timeMillis = AnimationUtils.currentAnimationTimeMillis();
            long diff = timeMillis - 0;
            if (diff < 0) {
                int rotation = -(int) diff * 270 / ROTATE_360_DURATION;
                if (rotation >= 0) {
                    rotation %= MAX_ANGLE;
                } else {
                    rotation = rotation % MAX_ANGLE + MAX_ANGLE;
                }
                this.rotation = rotation;
            } else {
                // Keeps the angle in the range 0 to 359, also for negative values: -90 gives (-90
                // % 360 + 360) % 360 = 270.
                this.rotation = (this.rotation % MAX_ANGLE + MAX_ANGLE) % MAX_ANGLE;
            }
        }

        int dx = getPaddingLeft();
        int dy = getPaddingTop();
        int dw = getWidth() - dx - getPaddingRight();
        int dh = getHeight() - dy - getPaddingBottom();


        int saveCount = canvas.getSaveCount();

        // Only shrinks, never enlarges: with dw 100, dh 100 and a 200x150 drawable, scale =
        // min(0.5, 0.667) = 0.5, applied about the centre of the padded size.
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER &&
                (dw < drawableWidth || dh < drawableHeight)) {
            float scale = Math.min((float) dw / drawableWidth,
                    (float) dh / drawableHeight);
            canvas.scale(scale, scale, dw / 2f, dh / 2f);
        }

        // Moves the origin to the centre of the padded area, rotates about it, then shifts back by
        // half the drawable so its centre lands on that point.
        canvas.translate(dx + dw / 2, dy + dh / 2);
        canvas.rotate(-rotation); // rotate counter-clockwise by the current angle
        canvas.translate(-drawableWidth / 2, -drawableHeight / 2);

        if (shadowTintColors != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            ColorStateList imageTintList = getImageTintList();
            if (imageTintList != null) {
                // 0xffffff is the fallback when a list has no colour for the state, so two lists
                // that both lack one still count as equal.
                int imageTintColor = imageTintList.getColorForState(getDrawableState(), 0xffffff);
                int shadowColor = shadowTintColors.getColorForState(getDrawableState(), 0xffffff);
                if (imageTintColor == shadowColor) {
                    // The shadow is drawn before the bitmap, and the filters are cleared straight
                    // after, so the shared Paint draws the real image below without them.
                    bd.getPaint().setColorFilter(shadowColorFilter);
                    bd.getPaint().setMaskFilter(shadowBlurFilter);
                    bd.draw(canvas);
                    bd.getPaint().setColorFilter(null);
                    bd.getPaint().setMaskFilter(null);
                }
            }
        }

        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
    }

    /**
     * Always returns 0, whatever rotation holds.
     */
    public int getDegree() {
        return 0;
    }

    public void setBitmap(Bitmap rotatedBitmap) {
        // Null clears both the cached thumbnail and the layers, so the next non-null bitmap is
        // shown without a cross-fade.
        if (rotatedBitmap == null) {
            thumbnail = null;
            layers = null;
            setImageDrawable(null);
            setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Layout params must already be set; their width and height, minus padding, give the
            // thumbnail size, e.g. width 120 with 10 padding per side gives 100.
            thumbnail = ThumbnailUtils.extractThumbnail(rotatedBitmap, lp.width - getPaddingLeft() - getPaddingRight(), lp.height - getPaddingTop() - getPaddingBottom());
            if (layers != null && animateChanges) {
                // The current front drawable becomes the fade's start layer, and the new thumbnail
                // becomes its end layer, faded in over ANIMATION_DURATION ms.
                layers[0] = layers[1];
                layers[1] = new BitmapDrawable(getContext().getResources(), thumbnail);
                crossFadeDrawable = new TransitionDrawable(layers);
                setImageDrawable(crossFadeDrawable);
                crossFadeDrawable.startTransition(ANIMATION_DURATION);
            } else {
                // On the first bitmap, or when animations are off, slot 0 stays null and slot 1 is
                // shown directly; a later animated call shifts it into slot 0.
                layers = new Drawable[2];
                layers[1] = new BitmapDrawable(getContext().getResources(), thumbnail);
                setImageDrawable(layers[1]);
            }
            setVisibility(View.VISIBLE);
        }
    }
}
