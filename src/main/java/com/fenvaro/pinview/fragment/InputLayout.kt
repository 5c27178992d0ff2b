/*
 * Inflates the PIN field's layout into this frame and keeps its EditText as a public field that
 * the PIN page watches, clears and focuses.
 */
package com.fenvaro.pinview.fragment

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.fenvaro.photos.gallery.common.lib.R

/**
 * The PIN page's input: a digits-only password field (pin_input.xml).
 */
class InputLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    @JvmField
    val editText: EditText

    init {
        inflate(context, R.layout.pin_input, this)
        editText = findViewById(R.id.pin_edit_text)
    }
}
