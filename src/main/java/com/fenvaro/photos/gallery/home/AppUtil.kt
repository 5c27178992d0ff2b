package com.fenvaro.photos.gallery.home

import android.content.Context

/** The screen's size in pixels, as the home's tab hint sizes its overlay. */
object AppUtil {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}

/** The screen's density (pixels per dp), as the home's tab hint places its target. */
object EXT_HELPER {
    fun getDensity(context: Context): Float = context.resources.displayMetrics.density
}
