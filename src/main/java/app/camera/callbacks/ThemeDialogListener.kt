package app.camera.callbacks

import app.dialog.StyleDialog
import com.fenvaro.camera.MainActivity

class ThemeDialogListener(private val activity: MainActivity, private val mode: Int) : StyleDialog.StyleListener {
    /** The colours the home shows as the picker opens: with no theme stored (mode -1), the rotating palette. */
    private val shown = activity.currentTheme

    override fun onStyleSelected(index: Int) {
        // An index outside palettes is ignored, so no theme is applied.
        ThemePalettes.palettes.getOrNull(index)?.let { activity.applyTheme(it, it) }
    }

    override fun onStyleHighlighted(index: Int) {
        activity.preference.putInt("pref_main_theme_mode", index)
        activity.preference.putBoolean("pref_main_theme_mode_inited", true)
        activity.themeDialog = null
    }

    override fun onCancel() {
        // Reverts to the palette of the mode given at construction, or with none to the colours
        // the home had.
        (ThemePalettes.palettes.getOrNull(mode) ?: shown).let { activity.applyTheme(it, it) }
        activity.preference.putBoolean("pref_main_theme_mode_inited", true)
        activity.themeDialog = null
    }
}
