/*
 * Holds a filter type, its value range (-1 to 1 by default) and an intensity that starts at 0.
 */
package app.filter

import app.filter.base.FilterEffect

abstract class BaseFilterParameters(
    @get:JvmName("getFilterId") var filterId: FilterEffect.FilterType = FilterEffect.FilterType.ORIGINAL,
    var maxValue: Float = 1f,
    var minValue: Float = -1f
) {
    @get:JvmName("getIntensity")
    var intensity = 0f
}
