// Stand-in for the TuSDK camera SDK's SelesParameters (the SDK is not served here): a filter's
// named float arguments, each with its range, value and default, and a listener that is told
// whenever an argument's value is set.
package org.lasque.tusdkpulse.core.seles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelesParameters {
    private final String code;
    private final FilterModel model;
    private final List<FilterArg> args = new ArrayList<>();
    private SelesParametersListener listener;

    public SelesParameters() {
        this(null, null);
    }

    public SelesParameters(String code, FilterModel model) {
        this.code = code;
        this.model = model;
    }

    /** Appends an argument in 0..1 whose value and default are value. */
    public FilterArg appendFloatArg(String key, float value) {
        return appendFloatArg(key, value, 0f, 1f);
    }

    /** Appends an argument in min..max whose value and default are value (kept in range). */
    public FilterArg appendFloatArg(String key, float value, float min, float max) {
        FilterArg arg = new FilterArg(this, key, value, min, max);
        args.add(arg);
        return arg;
    }

    /** The first argument with that key, or null. */
    public FilterArg getFilterArg(String key) {
        for (FilterArg arg : args) {
            if (arg.key.equals(key)) {
                return arg;
            }
        }
        return null;
    }

    public List<FilterArg> getArgs() {
        return Collections.unmodifiableList(args);
    }

    public void setListener(SelesParametersListener listener) {
        this.listener = listener;
    }

    public String getCode() {
        return code;
    }

    public FilterModel getModel() {
        return model;
    }

    void changed(FilterArg arg) {
        SelesParametersListener target = listener;
        if (target != null) {
            target.onUpdateParameters(model, code, arg);
        }
    }

    public enum FilterModel {
        Filter,
        SkinFace,
        Reshape,
        PlasticFace,
        StickerFace
    }

    public interface SelesParametersListener {
        void onUpdateParameters(FilterModel model, String code, FilterArg arg);
    }

    /** One argument: its value in min..max, and its percent, (value - min) / (max - min). */
    public static class FilterArg {
        private final SelesParameters owner;
        private final String key;
        private final float min;
        private final float max;
        private float value;
        private float defaultValue;

        FilterArg(SelesParameters owner, String key, float value, float min, float max) {
            this.owner = owner;
            this.key = key;
            this.min = min;
            this.max = max;
            this.value = clamp(value);
            this.defaultValue = this.value;
        }

        public String getKey() {
            return key;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = clamp(value);
            owner.changed(this);
        }

        public float getPrecentValue() {
            return toPercent(value);
        }

        /** Sets the value at that percent (0..1) of the range. */
        public void setPrecentValue(float percent) {
            setValue(min + percent * (max - min));
        }

        public float getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(float defaultValue) {
            this.defaultValue = clamp(defaultValue);
        }

        public float getDefaultPercent() {
            return toPercent(defaultValue);
        }

        private float toPercent(float v) {
            return max == min ? 0f : (v - min) / (max - min);
        }

        private float clamp(float v) {
            return Math.max(min, Math.min(max, v));
        }
    }
}
