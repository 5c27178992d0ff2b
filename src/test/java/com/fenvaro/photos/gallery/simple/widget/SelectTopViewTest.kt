/*
 * Drives the select bar inside a themed Robolectric activity and records each callback it fires
 * into a list. The test checks that the count text reads "3 selected". It then checks that clicks
 * on the toggle and on cancel fire their callbacks in the order all, clear, exit.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.gallery.listener.SelectCallback
import com.fenvaro.photos.gallery.simple.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The select bar: count, cancel, and the select-all toggle that clears once all are selected. */
@RunWith(RobolectricTestRunner::class)
class SelectTopViewTest {
    @Test
    fun theBarCountsAndItsToggleSelectsAllOrClears() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The theme is set before SelectTopView is constructed, so the bar's views are created
        // under it.
        activity.setTheme(R.style.CGallery_Lib_Album_Light)
        val calls = ArrayList<String>()
        val bar = SelectTopView(activity)
        bar.initView()
        bar.setSelectCallback(object : SelectCallback {
            override fun selectAll() { calls.add("all") }
            override fun exitSelectMode() { calls.add("exit") }
            override fun clearSelection() { calls.add("clear") }
        })
        bar.setSelectCount(3)
        assertEquals("3 selected", bar.findViewById<TextView>(R.id.select_top_count).text.toString())
        val toggle = bar.findViewById<android.view.View>(R.id.select_top_select_all)
        // The bar is not yet marked all-selected, so this click asks for select-all.
        toggle.performClick()
        // The bar does not mark itself after the callback; the test does it, and that turns the
        // next toggle click into a clear.
        bar.setAllSelected(true)
        toggle.performClick()
        bar.findViewById<android.view.View>(R.id.select_top_cancel).performClick()
        // The exact list shows that each click fired one callback and no other.
        assertEquals(listOf("all", "clear", "exit"), calls)
    }
}
