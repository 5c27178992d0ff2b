/*
 * Holds static lookup tables for the photo filter screens: a list of filter-name strings, plus
 * three arrays that describe the same adjustments by position. filterTypes, filterIconIds and
 * adjustNameIds each hold twelve entries, so index i in each one gives the type, icon and label of
 * one adjustment. Reordering or extending one array without the others pairs a type with the wrong
 * icon or label.
 */
package photo.filter

import app.filter.base.FilterEffect
import com.fenvaro.lib.photos.imageprocs.R

class FilterResources {
    companion object {
        @JvmField
        var filterNameIds = intArrayOf(
            R.string.fit_original,
            R.string.portrait,
            R.string.filter_origin_vintage,
            R.string.filter_origin_art,
            R.string.imgfilters_food,
            R.string.imgfilter_film,
            R.string.filter_origin_travel,
            R.string.imgfilter_daily,
            R.string.imgfilter_nature,
            R.string.filter_sky_name,
            R.string.filter_origin_lomo,
            R.string.filter_origin_bw
        )

        /**
         * Adjustment kinds in the order that the icon and label arrays follow; for example, index
         * 3 is BRIGHTNESS, which pairs with ic_tunehighlight and fenvaro_lightness.
         */
        @JvmField
        var filterTypes = arrayOf(
            FilterEffect.FilterType.SHARPEN,
            FilterEffect.FilterType.CONTRAST,
            FilterEffect.FilterType.VIVIDNESS,
            FilterEffect.FilterType.BRIGHTNESS,
            FilterEffect.FilterType.SATURATION,
            FilterEffect.FilterType.SHADOWS,
            FilterEffect.FilterType.EXPOSURE,
            FilterEffect.FilterType.HUE,
            FilterEffect.FilterType.TEMPERATURE,
            FilterEffect.FilterType.BLACK_WHITE,
            FilterEffect.FilterType.BLUR,
            FilterEffect.FilterType.GRAIN
        )

        @JvmField
        var filterIconIds = intArrayOf(
            R.drawable.ic_tune_sharpen, R.drawable.ic_tune_contrast, R.drawable.ic_edit_adjust_vibrance,
            R.drawable.ic_tunehighlight, R.drawable.ic_tune_saturated, R.drawable.ic_tune_shadows,
            R.drawable.ic_tune_exposure, R.drawable.ic_tune_hue,
            R.drawable.ic_tune_temp, R.drawable.ic_tune_bw, R.drawable.ic_blurry,
            R.drawable.ic_edit_adjust_film_grain,
        )

        /**
         * Label for the filterTypes entry at the same index; for example, index 9, BLACK_WHITE,
         * uses pref_camera_coloreffect_entry_mono.
         */
        @JvmField
        var adjustNameIds = intArrayOf(
            R.string.fenvaro_sharpness, R.string.fenvaro_contrast, R.string.filter_vividness,
            R.string.fenvaro_lightness, R.string.pref_camera2_saturation_level_title,
            R.string.shadow_recovery, R.string.fenvaro_exposure, R.string.hue,
            R.string.imgfilters_temperature, R.string.pref_camera_coloreffect_entry_mono,
            R.string.blur_text, R.string.filter_grain
        )
    }
}
