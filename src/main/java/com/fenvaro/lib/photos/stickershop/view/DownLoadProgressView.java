package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.stickershop.R;

/**
 * A download's progress: a bar filled to progress percent behind its text (the percent, or the
 * label that the page sets).
 */
public class DownLoadProgressView extends AppCompatTextView {
    /** 0 to 100. */
    public int progress = 0;
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DownLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(context.getColor(R.color.sticker_download_progress_color));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        super.onDraw(canvas);
    }
}
