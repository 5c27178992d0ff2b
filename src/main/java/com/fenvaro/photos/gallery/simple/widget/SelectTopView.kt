package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.gallery.listener.SelectCallback
import com.fenvaro.photos.gallery.simple.R

/**
 * The bar that replaces a screen's toolbar in selection mode: a cancel button, the number of
 * selected items and a select-all toggle. initView() inflates it; the host passes its actions in
 * setSelectCallback and keeps the count and the toggle current.
 */
class SelectTopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    private var selectCallback: SelectCallback? = null
    private lateinit var countView: TextView
    private lateinit var selectAllView: ImageView

    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.album_select_top_view, this, true)
        countView = findViewById(R.id.select_top_count)
        selectAllView = findViewById(R.id.select_top_select_all)
        findViewById<ImageView>(R.id.select_top_cancel).setOnClickListener {
            selectCallback?.exitSelectMode()
        }
        // Pressed while everything is selected, the toggle clears the selection.
        selectAllView.setOnClickListener {
            if (selectAllView.isSelected) selectCallback?.clearSelection()
            else selectCallback?.selectAll()
        }
    }

    fun setSelectCallback(callback: SelectCallback) {
        selectCallback = callback
    }

    fun setSelectCount(count: Int) {
        countView.text = resources.getString(R.string.album_select_count, count)
    }

    fun setAllSelected(allSelected: Boolean) {
        selectAllView.isSelected = allSelected
    }
}
