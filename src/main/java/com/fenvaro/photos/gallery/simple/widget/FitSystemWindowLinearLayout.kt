package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import app.camera.callbacks.MultiActionHandler

/**
 * A LinearLayout that keeps its bottom margin above the navigation bar: its insets listener
 * (MultiActionHandler) sets the margin from each window insets it gets.
 */
class FitSystemWindowLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        ViewCompat.setOnApplyWindowInsetsListener(this, MultiActionHandler(this))
    }
}
