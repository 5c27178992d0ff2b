package com.fenvaro.pinview.pin

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A three-column grid laid out left to right whatever the locale's layout direction.
 */
open class LTRGridLayoutManager(context: Context) : GridLayoutManager(context, 3) {
    override fun isLayoutRTL(): Boolean = false
}
