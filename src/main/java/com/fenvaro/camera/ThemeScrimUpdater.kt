package com.fenvaro.camera

import databinding.ActivityMainBinding

class ThemeScrimUpdater(
    private val binding: ActivityMainBinding,
    private val theme: Triple<Int, Int, Int>
) : (Int) -> Unit {
    // Applies the target colour directly; the animated value is not used.
    override fun invoke(color: Int) {
        // The same colour is set on every frame, so the header and both scrims jump to the target
        // rather than fade.
        binding.headerBackground.setBackgroundColor(theme.third)
        binding.collapsingLayout.setContentScrimColor(theme.third)
        binding.collapsingLayout.setStatusBarScrimColor(theme.third)
    }
}
