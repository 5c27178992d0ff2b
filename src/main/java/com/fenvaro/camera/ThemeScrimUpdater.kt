package com.fenvaro.camera

import databinding.ActivityMainBinding

class ThemeScrimUpdater(
    private val binding: ActivityMainBinding,
    private val theme: Triple<Int, Int, Int>
) : (Int) -> Unit {
    // Applies the animated colour value on each frame.
    override fun invoke(color: Int) {
        // The current frame's colour is set, so the header and both scrims fade towards the target.
        binding.headerBackground.setBackgroundColor(color)
        binding.collapsingLayout.setContentScrimColor(color)
        binding.collapsingLayout.setStatusBarScrimColor(color)
    }
}
