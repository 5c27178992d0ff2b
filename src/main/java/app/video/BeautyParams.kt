/*
 * Keeps the beauty settings as property builders, one per effect group, and copies each into a
 * filter as its "parameters" property. The apply methods create a missing builder with its
 * defaults before applying it, except applyBeautyMode, which does nothing when mode is null. The
 * set value methods route a UI key into one builder field and mirror the value as a float argument
 * in an optional SelesParameters, adding that argument with a -1..1 or 0..1 range when it is
 * absent. The has and is changed methods report whether any reshape or plastic field sits away
 * from zero, and the filters list tracks color filters passed to addFilter.
 */
package app.video

import com.lorvinia.pulse.filter.Filter
import com.lorvinia.pulse.filter.filters.LorviniaBeautFaceV2Filter
import com.lorvinia.pulse.filter.filters.LorviniaFacePlasticFilter
import com.lorvinia.pulse.filter.filters.LorviniaImageFilter
import com.lorvinia.pulse.filter.filters.LorviniaReshapeFilter
import org.lasque.tusdkpulse.core.seles.SelesParameters

/**
 * 美颜参数
 */
internal class BeautyParams {
    /**
     * Chooses which skin builder applyBeautyMode uses; when null, applyBeautyMode leaves the
     * filter unchanged and creates nothing.
     */
    @JvmField
    var mode: BeautyMode? = null
    /**
     * Used only for BeautyMode.Beauty, and created with defaults the first time applyBeautyMode
     * needs it.
     */
    @JvmField
    var beautyBuilder: LorviniaBeautFaceV2Filter.PropertyBuilder? = null
    @JvmField
    var skinNaturalBuilder: LorviniaImageFilter.SkinNaturalPropertyBuilder? = null
    /**
     * applyBeautyMode uses this builder for BeautyMode.SkinMoist.
     */
    @JvmField
    var skinHazyBuilder: LorviniaImageFilter.SkinHazyPropertyBuilder? = null
    /**
     * Sent to every filter passed to addFilter, through applyMapParams.
     */
    @JvmField
    var mapBuilder: LorviniaImageFilter.MapPropertyBuilder? = null
    /**
     * Receives the six opacities set through setReshapeValue; while null, hasReshapeValues returns
     * false.
     */
    @JvmField
    var reshapeBuilder: LorviniaReshapeFilter.PropertyBuilder? = null
    // 整形builder, 微整形
    @JvmField
    var facePlasticBuilder: LorviniaFacePlasticFilter.PropertyBuilder? = null
    @JvmField
    var presetName: String? = null

    /**
     * The skin parameter picked in the skin panel, or null.
     */
    @JvmField
    var selectedParameter: String? = null

    /**
     * The color filters made for the chosen filter option, which get the option's parameters.
     */
    private val filters = ArrayList<Filter>()

    /**
     * The builder is made once and kept, so every later call reuses it and its current values.
     */
    fun applyMapParams(filter: Filter){
        if (mapBuilder == null){
            mapBuilder = LorviniaImageFilter.MapPropertyBuilder()
        }
        filter.setProperty("parameters", mapBuilder?.makeProperty())
    }

    /**
     * Same create-if-missing step as applyMapParams, for the builder that setReshapeValue fills.
     */
    fun applyReshapeParams(filter: Filter){
        if (reshapeBuilder== null)
            reshapeBuilder = LorviniaReshapeFilter.PropertyBuilder()
        filter.setProperty("parameters", reshapeBuilder?.makeProperty())
    }

    /**
     * Used by setPlasticFilter; the builder it creates here is the same one setFacePlasticValue
     * later writes into.
     */
    fun applyFacePlasticParams(filter: Filter){
        if (facePlasticBuilder== null)
            facePlasticBuilder = LorviniaFacePlasticFilter.PropertyBuilder()
        filter.setProperty("parameters", facePlasticBuilder?.makeProperty())
    }

    /**
     * Picks the builder by mode, for example SkinMoist sends skinHazyBuilder's property and
     * SkinNatural sends skinNaturalBuilder's; a null mode falls to the else branch.
     */
    fun applyBeautyMode(filter: Filter){
        when(mode){
            BeautyMode.Beauty->{
                if (beautyBuilder== null)
                    beautyBuilder = LorviniaBeautFaceV2Filter.PropertyBuilder()
                filter.setProperty("parameters", beautyBuilder?.makeProperty())
            }
            BeautyMode.SkinMoist->{
                if (skinHazyBuilder == null)
                    skinHazyBuilder = LorviniaImageFilter.SkinHazyPropertyBuilder()
                filter.setProperty("parameters", skinHazyBuilder?.makeProperty())
            }
            BeautyMode.SkinNatural->{
                if (skinNaturalBuilder == null)
                    skinNaturalBuilder = LorviniaImageFilter.SkinNaturalPropertyBuilder()
                filter.setProperty("parameters", skinNaturalBuilder?.makeProperty())
            }
            else->{}
        }
    }

    /**
     * True when at least one of the six opacities has magnitude 1e-7 or more; for example, all
     * zero except whitenTeethOpacity 0.3 gives true. A builder never created counts as unchanged.
     */
    fun hasReshapeValues(): Boolean {
        return reshapeBuilder?.let { builder ->
            !(NumberUtils.isNearZero(builder.eyelidOpacity) &&
                    NumberUtils.isNearZero(builder.eyemazingOpacity) &&
                    NumberUtils.isNearZero(builder.whitenTeethOpacity) &&
                    NumberUtils.isNearZero(builder.removePouchOpacity) &&
                    NumberUtils.isNearZero(builder.removeWrinklesOpacity) &&
                    NumberUtils.isNearZero(builder.eyeDetailOpacity))
        } ?: false
    }

    /**
     * Same test over twenty plastic fields; signed fields count when negative too, so eyeAngle
     * -0.2 alone makes this true.
     */
    fun hasFacePlasticValues(): Boolean {
        return facePlasticBuilder?.let { builder ->
            !(NumberUtils.isNearZero(builder.foreheadHeight) &&
                    NumberUtils.isNearZero(builder.faceSmall) &&
                    NumberUtils.isNearZero(builder.cheekThin) &&
                    NumberUtils.isNearZero(builder.cheekNarrow) &&
                    NumberUtils.isNearZero(builder.cheekBoneNarrow) &&
                    NumberUtils.isNearZero(builder.cheekLowBoneNarrow) &&
                    NumberUtils.isNearZero(builder.browThickness) &&
                    NumberUtils.isNearZero(builder.browHeight) &&
                    NumberUtils.isNearZero(builder.eyeEnlarge) &&
                    NumberUtils.isNearZero(builder.eyeAngle) &&
                    NumberUtils.isNearZero(builder.eyeDistance) &&
                    NumberUtils.isNearZero(builder.eyeHeight) &&
                    NumberUtils.isNearZero(builder.eyeInnerConer) &&
                    NumberUtils.isNearZero(builder.eyeOuterConer) &&
                    NumberUtils.isNearZero(builder.noseWidth) &&
                    NumberUtils.isNearZero(builder.noseHeight) &&
                    NumberUtils.isNearZero(builder.philterumThickness) &&
                    NumberUtils.isNearZero(builder.mouthWidth) &&
                    NumberUtils.isNearZero(builder.lipsThickness) &&
                    NumberUtils.isNearZero(builder.chinThickness))
        } ?: false
    }

    /**
     * Set reshape value by UI parameter key and value.
     * @param key Parameter key
     * @param value Parameter value (typically 0.0-1.0 range)
     */
    fun setReshapeValue(key: String, value: Double, parameters: SelesParameters?) {
        // Creating the builder first means the writes below are never skipped; an unknown key
        // still leaves a default builder in place but changes no field and no argument.
        if (reshapeBuilder == null) {
            reshapeBuilder = LorviniaReshapeFilter.PropertyBuilder()
        }

        // Every reshape key uses the 0..1 argument range; the builder keeps the Double while the
        // argument gets it narrowed to Float.
        when (key) {
            "eyelidAlpha" -> {
                reshapeBuilder?.eyelidOpacity = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "eyemazingAlpha" -> {
                reshapeBuilder?.eyemazingOpacity = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "whitenTeethAlpha" -> {
                reshapeBuilder?.whitenTeethOpacity = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "removePouchAlpha" -> {
                reshapeBuilder?.removePouchOpacity = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "removeWrinklesAlpha" -> {
                reshapeBuilder?.removeWrinklesOpacity = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "eyeDetailAlpha" -> {
                reshapeBuilder?.eyeDetailOpacity = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
        }
    }

    /**
     * Maps twenty UI keys onto the plastic builder; ten of them take a signed -1..1 argument and
     * ten a 0..1 one, so the helper chosen sets the range of a newly added argument.
     */
    fun setFacePlasticValue(key: String, value: Double, parameters: SelesParameters?) {
        if (facePlasticBuilder == null) {
            facePlasticBuilder = LorviniaFacePlasticFilter.PropertyBuilder()
        }

        // Keys not listed fall through silently, after the builder has already been created.
        when (key) {
            // Face type
            "forehead" -> {
                facePlasticBuilder?.foreheadHeight = value
                setSignedFloatArg(parameters, key, value.toFloat())
            }
            "smallFace" -> {
                facePlasticBuilder?.faceSmall = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            // Eyes type
            "eyeDis" -> {
                facePlasticBuilder?.eyeDistance = value
                setSignedFloatArg(parameters, key, value.toFloat())
            }
            "eyeHeight" -> {
                facePlasticBuilder?.eyeHeight = value
                setSignedFloatArg(parameters, key, value.toFloat())
            }
            "eyeSize" -> {
                facePlasticBuilder?.eyeEnlarge = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "eyeOuterConer" -> {
                facePlasticBuilder?.eyeOuterConer = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "eyeInnerConer" -> {
                facePlasticBuilder?.eyeInnerConer = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            // Face type - cheek
            "cheekNarrow" -> {
                facePlasticBuilder?.cheekNarrow = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "chinSize" -> {
                // The key chinSize writes cheekThin, not a chin field.
                facePlasticBuilder?.cheekThin = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "cheekBoneNarrow" -> {
                facePlasticBuilder?.cheekBoneNarrow = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "cheekLowBoneNarrow" -> {
                facePlasticBuilder?.cheekLowBoneNarrow = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            // Eyebrow Type
            "archEyebrow" -> {
                // archEyebrow writes browThickness, with a signed range.
                facePlasticBuilder?.browThickness = value
                setSignedFloatArg(parameters, key, value.toFloat())
            }
            "browPosition" -> {
                facePlasticBuilder?.browHeight = value
                setSignedFloatArg(parameters, key, value.toFloat())
            }
            // Nose type
            "noseHeight" -> {
                facePlasticBuilder?.noseHeight = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            "noseSize" -> {
                // noseSize writes noseWidth.
                facePlasticBuilder?.noseWidth = value
                setUnitFloatArg(parameters, key, value.toFloat())
            }
            // Mouth type
            "mouthWidth" -> {
                facePlasticBuilder?.mouthWidth = value
                setSignedFloatArg(parameters, key, value.toFloat())
            }
            "philterum" -> {
                facePlasticBuilder?.philterumThickness = value
                setSignedFloatArg(parameters, key, value.toFloat())
            }
            "lips" -> {
                facePlasticBuilder?.lipsThickness = value
                setSignedFloatArg(parameters, key, value.toFloat())
            }
            "jawSize" -> {
                // jawSize writes chinThickness, with a signed range.
                facePlasticBuilder?.chinThickness = value
                setSignedFloatArg(parameters, key, value.toFloat())
            }
            "eyeAngle" -> {
                facePlasticBuilder?.eyeAngle = value
                setSignedFloatArg(parameters, key, value.toFloat())
            }
        }

    }

    /**
     * Returns the backing list typed as read-only, so callers see later adds and removes.
     */
    fun getFilters(): List<Filter> = filters

    /**
     * Keeps the color filter and gives it the option's parameters.
     */
    fun addFilter(filter: Filter) {
        // The contains check keeps one entry per equal filter, yet parameters are applied on every
        // call, so adding again refreshes them.
        if (!filters.contains(filter)) {
            filters.add(filter)
        }
        applyMapParams(filter)
    }

    /**
     * Only stops tracking the filter; this method does not touch the filter itself.
     */
    fun removeFilter(filter: Filter) {
        filters.remove(filter)
    }

    /**
     * Gives the skin filter the parameters of the current beauty mode.
     */
    fun setSkinFilter(filter: Filter) {
        applyBeautyMode(filter)
    }

    /**
     * Gives the plastic face filter its parameters.
     */
    fun setPlasticFilter(filter: Filter) {
        applyFacePlasticParams(filter)
    }

    fun isPlasticChanged(): Boolean = hasFacePlasticValues()

    fun isReshapeChanged(): Boolean = hasReshapeValues()

    /**
     * Sets a plastic face value (the keys not in alphaParamNames).
     */
    fun setPlasticValue(key: String, value: Double, parameters: SelesParameters?) {
        setFacePlasticValue(key, value, parameters)
    }

    /**
     * Same effect as setPlasticValue; both go straight to setFacePlasticValue.
     */
    fun applyParameter(key: String, value: Double, parameters: SelesParameters?) {
        setFacePlasticValue(key, value, parameters)
    }

    /**
     * Sets a reshape value (the keys in alphaParamNames).
     */
    fun applyAlphaParameter(key: String, value: Double, parameters: SelesParameters?) {
        setReshapeValue(key, value, parameters)
    }

    /**
     * Helper to set float filter arguments in the range -1..1
     */
    private fun setSignedFloatArg(
        parameters: SelesParameters?,
        key: String,
        value: Float
    ) {
        // With null parameters nothing happens here, though the builder was already updated. When
        // getFilterArg yields null a new argument bounded -1..1 is appended; otherwise only the
        // value changes and the existing range stays. For example, forehead 0.4 first appends the
        // argument, then 0.6 updates it.
        parameters?.run {
            getFilterArg(key)
                ?.setValue(value) ?: appendFloatArg(key, value, -1f, 1f)
        }
    }

    /**
     * Helper to set float filter arguments in the range 0..1
     */
    private fun setUnitFloatArg(
        parameters: SelesParameters?,
        key: String,
        value: Float
    ) {
        // Same lookup-or-append as setSignedFloatArg, but a new argument is bounded 0..1, e.g.
        // eyeSize 0.5 on first use.
        parameters?.run {
            getFilterArg(key)
                ?.setValue(value) ?: appendFloatArg(key, value, 0f, 1f)
        }
    }
}
