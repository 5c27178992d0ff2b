/*
 * Holds shared defaults for the beauty filters: a slot number for each filter model, a starting
 * value for each face parameter, and name lists that order and group those parameters. Every field
 * is a mutable collection exposed through @JvmField, so a change made by any caller is seen by all
 * others.
 */
package app.video

import java.util.EnumMap
import org.lasque.tusdkpulse.core.seles.SelesParameters.FilterModel

object FaceBeautyDefaults {

    /**
     * 各滤镜类型对应的序号
     */
    @JvmField
    val filterModelDefaults:EnumMap<FilterModel, Int> = EnumMap(mapOf(
        FilterModel.SkinFace to 12,
        FilterModel.Reshape  to 13,
        FilterModel.PlasticFace to 16,
        FilterModel.StickerFace to 17,
        FilterModel.Filter to 18,
    ))

    /**
     * 人脸参数默认值
     */
    @JvmField
    val faceParamDefaults = hashMapOf(
        "eyeSize" to 0.3f,
        "chinSize" to 0.5f,
        "cheekNarrow" to 0f,
        "smallFace" to 0f,
        "noseSize" to 0.2f,
        "noseHeight" to 0f,
        "mouthWidth" to 0f,
        "lips" to 0f,
        "philterum" to 0f,
        "archEyebrow" to 0f,
        "browPosition" to 0f,
        "jawSize" to 0f,
        "cheekLowBoneNarrow" to 0f,
        "eyeAngle" to 0f,
        "eyeInnerConer" to 0f,
        "eyeOuterConer" to 0f,
        "eyeDis" to 0f,
        "eyeHeight" to 0f,
        "forehead" to 0f,
        "cheekBoneNarrow" to 0f,
        "eyelidAlpha" to 0f,
        "eyemazingAlpha" to 0f,
        "whitenTeethAlpha" to 0f,
        "eyeDetailAlpha" to 0f,
        "removePouchAlpha" to 0f,
        "removeWrinklesAlpha" to 0f,
    )

    /**
     * Holds the same 26 keys as faceParamDefaults in a different order, and alphaParamNames is a
     * subset of them. Lookups go by exact string, so spellings such as "eyeInnerConer" must stay
     * identical across all lists. paramKeys refers to this same list object, so any edit here also
     * shows up there.
     */
    @JvmField
    val faceParamNames = arrayListOf(
        "chinSize", "cheekNarrow", "smallFace", "jawSize", "cheekLowBoneNarrow",
        "cheekBoneNarrow", "removeWrinklesAlpha", "forehead", "eyeSize", "eyeAngle",
        "eyeInnerConer", "eyeOuterConer", "eyeDis", "eyeHeight", "eyeDetailAlpha",
        "eyelidAlpha", "eyemazingAlpha", "removePouchAlpha", "archEyebrow", "browPosition",
        "noseSize", "noseHeight", "philterum", "mouthWidth", "lips", "whitenTeethAlpha"
    )

    /**
     * 透明度类参数名
     */
    @JvmField
    val alphaParamNames = arrayListOf(
        "eyelidAlpha", "eyemazingAlpha", "whitenTeethAlpha", "eyeDetailAlpha", "removePouchAlpha", "removeWrinklesAlpha"
    )

    /**
     * The parameter keys in the order of the beauty panel's items (faceParamNames).
     */
    @JvmField
    val paramKeys: List<String> = faceParamNames
}
