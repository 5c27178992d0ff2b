package app.video

/**
 * The three skin presets of the beauty panel: the face beauty filter, or the natural or moist skin
 * filter.
 */
enum class BeautyMode {
    Beauty,
    SkinNatural,
    SkinMoist
}
