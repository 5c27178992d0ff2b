/*
 * Seek bar that draws two extras over the standard track and thumb. A defaultThumb drawable marks
 * defaultValue as a fraction of the track width, mirrored in right-to-left layouts, and is hidden
 * whenever it would overlap the real thumb. While valueShowing is true, textValue is drawn centred
 * above the thumb. Colour, text size, text gap and marker drawable come from the CustomSeekbar
 * attributes, falling back to the field defaults.
 */
package com.fenvaro.tucamera.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.fenvaro.tucamera.R;

public class CSeekbar extends AppCompatSeekBar {

    public final Paint textPaint;
    public Drawable defaultThumb;
    public float defaultValue = -1; //valid is [0,1]
    public String textValue = "0";

    public CSeekbar(Context context) {
        this(context, null);
    }

    public CSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public CSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekbar);
            defaultThumb = typedArray.getDrawable(R.styleable.CustomSeekbar_sDefaultThumb);
            textColor = typedArray.getColor(R.styleable.CustomSeekbar_sTextColor, textColor);
            // The fallbacks read here are the initial values declared at the end of the class;
            // Java runs field initializers after super returns and before this body, so they are
            // already set.
            textSize = typedArray.getDimensionPixelSize(R.styleable.CustomSeekbar_sTextSize, textSize);
            textPaddingThumb = typedArray.getDimensionPixelSize(R.styleable.CustomSeekbar_sTextPaddingThumb, textPaddingThumb);
            typedArray.recycle();
        }
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (defaultThumb != null && defaultValue >= 0) {
            int paddingToSubtractFromWidth = getPaddingStart() + getPaddingEnd();
            // Example: width 500 with 25 px padding on each side gives 450; defaultValue 0.5 puts
            // the marker centre at 225, so a 40 px wide drawable spans 230 to 270 in view
            // coordinates.
            int availableWidth = getWidth() - paddingToSubtractFromWidth;
            int thumbWidth = defaultThumb.getIntrinsicWidth();
            int thumbHalfWidth = thumbWidth >> 1;
            int thumbHeight = defaultThumb.getIntrinsicHeight();
            int thumbHalfHeight = thumbHeight >> 1;
            int thumbStart;
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                thumbStart = (int) (availableWidth - defaultValue * (float) availableWidth);
            } else {
                thumbStart = (int) (defaultValue * (float) availableWidth);
            }
            int thumbPos = thumbStart;
            // Half the content height, so the marker is centred vertically inside the padding.
            int top = (getHeight() - getPaddingTop() - getPaddingBottom()) >> 1;

            int left = getPaddingStart() + thumbPos - thumbHalfWidth;
            int top2 = getPaddingTop() + top - thumbHalfHeight;
            int right = getPaddingStart() + thumbPos + thumbHalfWidth;
            int bottom = getPaddingTop() + top + thumbHalfHeight;

            Rect thumbRect = this.getThumb().getBounds();

            // Thumb bounds are relative to the track area; adding the start padding and
            // subtracting the thumb offset puts them in the marker's coordinates.
            int thumbLeft = getPaddingStart() + thumbRect.left - this.getThumbOffset();
            int thumbRight = getPaddingStart() + thumbRect.right - this.getThumbOffset();

            // Draw the default-value marker only where it does not overlap the thumb
            if ((thumbLeft < left || thumbLeft > right) && (thumbRight < left || thumbRight > right) && (left < thumbLeft || left > thumbRight) && (right < thumbLeft || right > thumbRight)) {
                int restoreCount = canvas.save();
                defaultThumb.setBounds(left, top2, right, bottom);
                defaultThumb.draw(canvas);
                canvas.restoreToCount(restoreCount);
            }

        }
        if (valueShowing && !TextUtils.isEmpty(textValue)) {
            Rect thumbRect = getThumb().getBounds();
            // Text is centred on the thumb's horizontal centre, with its baseline textPaddingThumb
            // pixels above the thumb's top.
            int thumbLeft = getPaddingStart() + thumbRect.centerX() - this.getThumbOffset();
            int thumbTop = getPaddingTop() + thumbRect.top;
            float width = textPaint.measureText(textValue);
            int restoreCount = canvas.save();
            canvas.drawText(textValue, thumbLeft - width / 2, thumbTop - textPaddingThumb, textPaint);
            canvas.restoreToCount(restoreCount);
        }
    }

    public void setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
        // postInvalidate schedules the redraw, so this setter can be called off the UI thread; a
        // negative value hides the marker.
        this.postInvalidate();
    }

    public void setTextValue(String textValue) {
        // Unchanged text causes no redraw, and changed text redraws only while it is shown; hidden
        // text is picked up on the next draw.
        if (TextUtils.equals(textValue, this.textValue)) return;
        this.textValue = textValue;
        if (valueShowing) {
            postInvalidate();
        }
    }

    public boolean valueShowing = false;

    public void setValueShowing(boolean valueShowing) {
        this.valueShowing = valueShowing;
        postInvalidate();
    }

    public int textColor = Color.WHITE, textSize = 30, textPaddingThumb = 30;
}
