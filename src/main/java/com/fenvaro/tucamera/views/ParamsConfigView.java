package com.fenvaro.tucamera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.List;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

/**
 * The filter panel's parameter sliders: one BeautyConfigSeekbar per argument of the current
 * filter, stacked from top to bottom. Dragging a slider writes into its argument.
 */
public class ParamsConfigView extends LinearLayout {

    public ParamsConfigView(Context context) {
        this(context, null);
    }

    public ParamsConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds the sliders for the given arguments; null or empty leaves no slider.
     */
    public void setFilterArgs(List<SelesParameters.FilterArg> args) {
        removeAllViews();
        if (args == null) {
            return;
        }
        for (SelesParameters.FilterArg arg : args) {
            BeautyConfigSeekbar seekbar = (BeautyConfigSeekbar) LayoutInflater.from(getContext()).inflate(BeautyConfigSeekbar.getLayoutId(), this, false);
            addView(seekbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            seekbar.setFilterArg(arg);
        }
    }
}
