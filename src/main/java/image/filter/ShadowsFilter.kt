/*
 * Shadows filter that turns one signed value into the highlights and shadows floats.
 */
package image.filter

import kotlin.math.abs

/**
 * 基础阴影滤镜
 */
class ShadowsFilter : BaseFilter(FilterType.BASE_SHADOWS) {

    /**
     * 正值降低 highlights，负值提高 shadows。
     */
    fun setHighlightsShadows(value: Float) {
        var value = value
        // Scales the value to a fifth: 2 gives 0.4, so highlights 0.6 and shadows 0; -2 gives
        // shadows 0.4 and highlights 1; 0 keeps both defaults.
        value *= 0.2f
        var setHighlights: Float = 1f
        var setShadows: Float = 0f
        // setHighlights
        if (value > 0) {
            setHighlights = 1f - value
        }

        // setShadows
        if (value < 0) {
            setShadows = abs(value)
        }

        parameters.setFloatParameter("highlights", setHighlights)
        parameters.setFloatParameter("shadows", setShadows)
    }
}
