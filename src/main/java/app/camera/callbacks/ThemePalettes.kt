/*
 * Holds the seven colour triples that ThemeDialogListener looks up by mode index with getOrNull,
 * so an out-of-range index yields null rather than an exception.
 */
package app.camera.callbacks

object ThemePalettes {
    // Color triples of the main themes, indexed by the theme mode
    @kotlin.jvm.JvmField
    val palettes: List<Triple<Int, Int, Int>> = listOf(
        *arrayOf(
            Triple(-0x1000000, -0x7a5099, -0x43275b),
            Triple(-0x1, -0x9d8442, -0x4d4227),
            Triple(-0x1, -0xe6581, -0xe394b),
            Triple(-0x1, -0x94551d, -0x4a240f),
            Triple(-0x1, -0x8d6c, -0x22e1f),
            Triple(-0x1, -0xb04667, -0x50262a),
            Triple(-0x1, -0x55402c, -0x907b67)
        )
    )

    @kotlin.jvm.JvmField
    val defaultPalette: Triple<Int, Int, Int> = Triple(-0x1, -0x1, -0x1)
}
