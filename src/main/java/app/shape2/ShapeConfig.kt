/*
 * Holds shared editor lookup tables in a singleton: shape icon groups with their titles, tag
 * strings, and stroke presets spread across three arrays read by the same index. Every table is a
 * @JvmField var, so Java reaches it as a static field and any caller can replace it for all
 * others. A nested ViewUtils, used through one shared instance, formats colors as hex text. It
 * also decides from a system resource and a system property whether a navigation bar is present.
 */
package app.shape2

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.view.ViewConfiguration
import com.fenvaro.lib.photos.editor.R

object ShapeConfig {
    /**
     * Six groups of shape drawables, of sizes 16, 8, 10, 36, 9 and 10. A group's index matches its
     * title's index in shapeTitles, so adding or reordering a group needs the same change there.
     */
    @JvmField
    var shapeIcons = arrayOf(
        intArrayOf(
            R.drawable.ic_shape_base_01,
            R.drawable.ic_shape_base_02,
            R.drawable.ic_shape_base_03,
            R.drawable.ic_shape_base_04,
            R.drawable.ic_shape_base_05,
            R.drawable.ic_shape_base_06,
            R.drawable.ic_shape_base_07,
            R.drawable.ic_shape_base_08,
            R.drawable.ic_shape_base_09,
            R.drawable.ic_shape_base_10,
            R.drawable.ic_shape_base_11,
            R.drawable.ic_shape_base_12,
            R.drawable.ic_shape_base_13,
            R.drawable.ic_shape_base_14,
            R.drawable.ic_shape_base_15,
            R.drawable.ic_shape_base_16
        ),
        intArrayOf(
            R.drawable.ic_shape_animal_01,
            R.drawable.ic_shape_animal_02,
            R.drawable.ic_shape_animal_03,
            R.drawable.ic_shape_animal_04,
            R.drawable.ic_shape_animal_05,
            R.drawable.ic_shape_animal_06,
            R.drawable.ic_shape_animal_07,
            R.drawable.ic_shape_animal_08
        ),
        intArrayOf(
            R.drawable.ic_shape_plant_01,
            R.drawable.ic_shape_plant_02,
            R.drawable.ic_shape_plant_03,
            R.drawable.ic_shape_plant_04,
            R.drawable.ic_shape_plant_05,
            R.drawable.ic_shape_plant_06,
            R.drawable.ic_shape_plant_07,
            R.drawable.ic_shape_plant_08,
            R.drawable.ic_shape_plant_09,
            R.drawable.ic_shape_plant_10
        ),
        intArrayOf(
            R.drawable.ic_shape_letter_01,
            R.drawable.ic_shape_letter_02,
            R.drawable.ic_shape_letter_03,
            R.drawable.ic_shape_letter_04,
            R.drawable.ic_shape_letter_05,
            R.drawable.ic_shape_letter_06,
            R.drawable.ic_shape_letter_07,
            R.drawable.ic_shape_letter_08,
            R.drawable.ic_shape_letter_09,
            R.drawable.ic_shape_letter_10,
            R.drawable.ic_shape_letter_11,
            R.drawable.ic_shape_letter_12,
            R.drawable.ic_shape_letter_13,
            R.drawable.ic_shape_letter_14,
            R.drawable.ic_shape_letter_15,
            R.drawable.ic_shape_letter_16,
            R.drawable.ic_shape_letter_17,
            R.drawable.ic_shape_letter_18,
            R.drawable.ic_shape_letter_19,
            R.drawable.ic_shape_letter_20,
            R.drawable.ic_shape_letter_21,
            R.drawable.ic_shape_letter_22,
            R.drawable.ic_shape_letter_23,
            R.drawable.ic_shape_letter_24,
            R.drawable.ic_shape_letter_25,
            R.drawable.ic_shape_letter_26,
            R.drawable.ic_shape_letter_27,
            R.drawable.ic_shape_letter_28,
            R.drawable.ic_shape_letter_29,
            R.drawable.ic_shape_letter_30,
            R.drawable.ic_shape_letter_31,
            R.drawable.ic_shape_letter_32,
            R.drawable.ic_shape_letter_33,
            R.drawable.ic_shape_letter_34,
            R.drawable.ic_shape_letter_35,
            R.drawable.ic_shape_letter_36
        ),
        intArrayOf(
            R.drawable.ic_shape_vehicle_01,
            R.drawable.ic_shape_vehicle_02,
            R.drawable.ic_shape_vehicle_03,
            R.drawable.ic_shape_vehicle_04,
            R.drawable.ic_shape_vehicle_05,
            R.drawable.ic_shape_vehicle_06,
            R.drawable.ic_shape_vehicle_07,
            R.drawable.ic_shape_vehicle_08,
            R.drawable.ic_shape_vehicle_09
        ),
        intArrayOf(
            R.drawable.ic_shape_fruit_01,
            R.drawable.ic_shape_fruit_02,
            R.drawable.ic_shape_fruit_03,
            R.drawable.ic_shape_fruit_04,
            R.drawable.ic_shape_fruit_05,
            R.drawable.ic_shape_fruit_06,
            R.drawable.ic_shape_fruit_07,
            R.drawable.ic_shape_fruit_08,
            R.drawable.ic_shape_fruit_09,
            R.drawable.ic_shape_fruit_10
        )
    )

    /**
     * Six titles, one for each group in shapeIcons and in the same order; the trailing comma adds
     * no element.
     */
    @JvmField
    var shapeTitles = intArrayOf(
        R.string.cutout_shape_title_base,

        R.string.cutout_shape_title_animal,

        R.string.cutout_shape_title_plant,

        R.string.cutout_shape_title_letter,

        R.string.cutout_shape_title_vehicle,

        R.string.cutout_shape_title_fruit,

        )

    /**
     * Eighteen string resources, in display order.
     */
    @JvmField
    var editorTags= intArrayOf(
        R.string.cloud_tag_hot, // 热门
        R.string.draw_color,
        R.string.editor_poster,
        R.string.editor_snowy,
        R.string.editor_spring,
        R.string.editor_neon,
        R.string.editor_sky,
        R.string.editor_architecture,
        R.string.editor_landscape,
        R.string.editor_pip,
        R.string.editor_room,
        R.string.editor_drip,
        R.string.editor_travel,
        R.string.editor_taste,
        R.string.editor_cute,
        R.string.editor_shiny,
        R.string.editor_paper,
        R.string.editor_texture
    )

    /**
     * Eight stroke presets. Index i pairs with strokeWidths[i] and strokeStyles[i], so all three
     * arrays must keep the same length and order; for example, index 5 pairs pe_stroke_1 with
     * width 1 and FILL.
     */
    @JvmField
    var strokeIcons = intArrayOf(
        R.drawable.pe_prohibit,
        R.drawable.pe_stroke_2,
        R.drawable.pe_stroke_3,
        R.drawable.pe_stroke_4,
        R.drawable.pe_stroke_7,
        R.drawable.pe_stroke_1,
        R.drawable.pe_stroke_5,
        R.drawable.pe_stroke_6
    )
    @JvmField
    var strokeWidths = intArrayOf(
        1, 5, 5, 5, 5, 1, 1, 15
    )

    /**
     * Indices 0 to 4 stroke only the outline, and 5 to 7 fill the shape.
     */
    @JvmField
    var strokeStyles = arrayOf(
        Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.FILL, Paint.Style.FILL, Paint.Style.FILL
    )

    /**
     * ViewUtils has no fields, so this shared instance carries no state between callers.
     */
    @JvmField
    val DEFAULT_UTILS: ViewUtils = ViewUtils()
    class ViewUtils {
        // The masked parts (the low byte, every bit above the low 24, and the two middle bytes)
        // together cover all 32 bits, so the result equals Integer.toHexString(color) after a #.
        // No leading zeros are added: 0xFF0000FF gives #ff0000ff, but 0x000000FF gives #ff.
        fun toHexColor(color: Int): String {
            return "#" + Integer.toHexString(
                (color and 0xff) or ((color and 0xffffff.inv()) or (color and 0xff0000) or (color and 0xff00))
            )
        }

        // Starts from the framework bool config_showNavigationBar, looked up by name in the
        // android package. When that resource is missing, the answer comes from the menu key:
        // false if a permanent menu key exists, true otherwise.
        @SuppressLint("PrivateApi")
        fun hasNavigationBar(context: Context): Boolean {
            val rs: Resources = context.resources
            // getIdentifier returns 0 when no resource has this name, which sends the check to the
            // menu-key branch.
            val id: Int = rs.getIdentifier("config_showNavigationBar", "bool", "android")
            if (id != 0) {
                val hasNavigationBar = rs.getBoolean(id)
                var navBarOverride: String? = null
                // Reads the property by reflection on the hidden SystemProperties class. Any
                // Throwable, such as a missing class or method, is swallowed and leaves
                // navBarOverride null.
                try {
                    val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                    val m = systemPropertiesClass.getDeclaredMethod("get", String::class.java)
                    m.isAccessible = true
                    navBarOverride = m.invoke(null, "qemu.hw.mainkeys") as String?
                } catch (ignored: Throwable) {
                }
                // The system property overrides the resource value when set to "1" or "0"
                val navBarOverrideValue = navBarOverride.toString()
                if ("1" == navBarOverrideValue) {
                    return false
                }
                // Only 0 gets past this test: the resource value is then ignored and the method
                // reaches return true.
                if ("0" != navBarOverrideValue) {
                    return hasNavigationBar
                }
            } else if (ViewConfiguration.get(context).hasPermanentMenuKey()) {
                return false
            }
            // Reached when the property is 0, or when the resource is missing and there is no
            // permanent menu key.
            return true
        }
    }

    /**
     * Starts at 0. As a public var on the singleton, its one value is shared by every caller in
     * the process.
     */
    @JvmField
    var lastUpdateTime: Long = 0
}
