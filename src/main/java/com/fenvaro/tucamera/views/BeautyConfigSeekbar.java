/*
 * Lays out one beauty-parameter slider with a title and keeps it in sync with a
 * SelesParameters.FilterArg. Child views are looked up lazily, and the first successful seekbar
 * lookup attaches progressListener. setFilterArg copies the arg's percent into the seekbar's 0 to
 * 100 progress and picks a title. Each later progress change writes progress / 100 back into the
 * arg through updateValueText, which also formats the number shown above the thumb.
 */
package com.fenvaro.tucamera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.tucamera.R;

import java.math.BigDecimal;

import org.lasque.tusdkpulse.core.seles.SelesParameters;

import app.util3.ResourceIds;

public class BeautyConfigSeekbar extends ConstraintLayout {

    public String prefix = "lsq_beauty_";
    public SelesParameters.FilterArg filterArg;
    public TextView titleView;
    public CSeekbar seekbar;
    public BeautyConfigSeekbar(Context context) {
        super(context);
    }

    public BeautyConfigSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeautyConfigSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public CSeekbar getSeekbar() {
        // Cached after the first successful lookup, so the listener is attached once; a null
        // result is retried on the next call.
        if (this.seekbar == null) {
            this.seekbar = findViewById(R.id.lsq_seekView);
            if (this.seekbar != null) {
                seekbar.setOnSeekBarChangeListener(progressListener);
            }
        }
        return this.seekbar;
    }

    public final TextView getTitleView() {
        if (this.titleView == null) {
            this.titleView = findViewById(R.id.lsq_titleView);
        }
        return this.titleView;
    }

    public float getProgress() {
        return getSeekbar().getProgress() / 100.0f;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setFilterArg(SelesParameters.FilterArg filterArg) {
        // Assigned before setProgress below, since that call can fire onProgressChanged, which
        // reads this arg's key.
        this.filterArg = filterArg;
        if (filterArg == null) return;
        this.getSeekbar();
        if (seekbar == null) return;

        float percentValue = filterArg.getPrecentValue();
        seekbar.setProgress((int) (percentValue * 100));
        if (this.getTitleView() != null) {
            // Looks up a string resource named prefix plus key; -1 marks no such resource, and the
            // raw key is shown instead.
            int titleRes = ResourceIds.getResourceId("string", this.getPrefix() + filterArg.getKey());
            if (-1 != titleRes) {
                this.getTitleView().setText(titleRes);
            } else {
                this.getTitleView().setText(filterArg.getKey());
            }

        }
        seekbar.setDefaultValue(filterArg.getDefaultPercent());
        // Passes the unrounded percentValue so the arg keeps its exact value; the listener fired
        // by setProgress may have written back the truncated progress / 100.
        updateValueText(filterArg.getKey(), percentValue);
    }

    public static int getLayoutId() {
        return R.layout.beauty_config_seekbar;
    }

    public final void updateValueText(String key, float progress) {
        float drawValue = progress;
        SelesParameters.FilterArg arg = this.filterArg;
        if (arg != null) {
            arg.setPrecentValue(progress);
        }
        // These parameters are centred, so their displayed value ranges from -50 to 50
        switch(key) {
            case "archEyebrow":
            case "browPosition":
            case "philterum":
            case "eyeHeight":
            case "mouthWidth":
            case "jawSize":
            case "forehead":
            case "lips":
            case "eyeDis":
            case "eyeAngle":
                drawValue = progress - 0.5F;
                break;
            default:
                drawValue = progress;
        }
        // Rounds to two decimals with BigDecimal mode 4, which is half-up; for example progress
        // 0.75 shows 25 for jawSize after centring and 75 for an uncentred key, and 0.2 on a
        // centred key shows -30.
        drawValue = (new BigDecimal((double)drawValue)).setScale(2, 4).floatValue();
        this.getSeekbar().setTextValue(String.valueOf((int) (drawValue * (float)100)));
    }

    public final SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Requires setFilterArg to have been called with a non-null arg before any progress
            // change.
            updateValueText(filterArg.getKey(), progress / 100.0F);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            getSeekbar().setValueShowing(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            getSeekbar().setValueShowing(false);
        }
    };


}
