/*
 * Draws a rule-of-thirds grid of two horizontal and two vertical lines across the whole view while
 * guidesVisible is true; setGuidesLine toggles it and requests a redraw.
 */
package com.fenvaro.tucamera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.tucamera.R;

public class GuideLineView extends View {

    public Paint paint;
    public boolean guidesVisible = false;
    public float lineWidth;

    public GuideLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineWidth = context.getResources().getDimension(R.dimen.guide_line_width);
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!guidesVisible) return;
        // The paint is created on the first visible draw and reused afterwards.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getResources().getColor(R.color.guide_line_color ));
            paint.setStrokeWidth(lineWidth);
        }

        final Paint userPaint = paint;

        int width = this.getWidth();
        int height = this.getHeight();

        // Integer division: a width of 1000 puts the lines at 333 and 666, leaving the last column
        // 334 px wide.
        int widthWeight = width / 3;

        int heightWeight = height / 3;

        float startX = 0f;

        //Draw horizontal reference line
        canvas.drawLine(startX, (float)heightWeight, (float)width, (float)heightWeight, userPaint);
        canvas.drawLine(startX, (float)(heightWeight * 2), (float)width, (float)(heightWeight * 2), userPaint);

        float startY = 0f;

        //Draw vertical reference line
        canvas.drawLine((float)widthWeight, startY, (float)widthWeight, (float)height, userPaint);
        canvas.drawLine((float)(widthWeight * 2), startY, (float)(widthWeight * 2), (float)height, userPaint);

    }


    public void setGuidesLine(boolean guidesVisible) {
        this.guidesVisible = guidesVisible;
        // postInvalidate lets this toggle be called from threads other than the UI thread.
        this.postInvalidate();
    }
}
