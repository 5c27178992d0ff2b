/*
 * Base image button that, while dimWhenDisabled is true, changes its alpha on every setEnabled
 * call, using one alpha value for enabled and another for disabled.
 */
package com.fenvaro.tucamera.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class TwoStateImageButton extends AppCompatImageButton {
    /**
     * If this is false, setEnabled leaves the alpha as it is.
     */
    public boolean dimWhenDisabled = true;

    public TwoStateImageButton(Context context) {
        this(context, null);
    }

    public TwoStateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStateImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (dimWhenDisabled) {
            if (enabled) {
                setAlpha(0xFF);
            } else {
                setAlpha(0x66);
            }
        }
    }
}
