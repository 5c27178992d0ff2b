package app.brush;

import app.filter.base.FilterEffect;

/**
 * One row of the adjust panel: a filter with its name, icon and slider values. intensity is in
 * percent; minValue and maxValue are fractions of 100 percent.
 */
public final class TuneItem {
    public FilterEffect.FilterType filterId;
    public int nameId;
    public int iconId;
    public float intensity;
    public float minValue;
    public float maxValue = 1.0f;
    /** Grain roughness, 0 to 1. */
    public float roughness;
    /** Grain film amount, 0 to 1. */
    public float film;

    public void setFilterId(FilterEffect.FilterType filterId) {
        this.filterId = filterId;
    }
}
