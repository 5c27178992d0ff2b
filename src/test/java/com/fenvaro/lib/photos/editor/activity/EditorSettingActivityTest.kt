/*
 * Robolectric tests check that EditorSettingActivity stores tapped save choices in the default
 * shared preferences and hands them back on finish. Each test opens it with the extras the editor
 * passes: JPEG format, size 1920 and quality 100, plus whether the editor holds a single image.
 */
package com.fenvaro.lib.photos.editor.activity

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.lib.photos.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorSettingActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    // as the editor's toolbar opens it
    private fun open(singleImage: Boolean): EditorSettingActivity {
        // JPEG, 1920 and 100 are the current choices, so only taps on other rows count as changes.
        val intent = Intent(context, EditorSettingActivity::class.java)
            .putExtra("save_image_format", "JPEG")
            .putExtra("save_image_size", 1920)
            .putExtra("save_image_quality", 100)
            .putExtra("key_is_single_editor", singleImage)
        // setup() brings the activity to the resumed state, and idling the looper runs what it
        // posted while starting.
        val activity = Robolectric.buildActivity(EditorSettingActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Clicks the row at that adapter position and idles so the click's posted work runs before
     * checks.
     */
    private fun EditorSettingActivity.tap(listId: Int, position: Int) {
        findViewById<RecyclerView>(listId).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theChosenFormatSizeAndQualityAreStoredUnderTheKeysTheSaveReadsAndHandedBack() {
        val activity = open(singleImage = false)
        activity.tap(R.id.editor_setting_format_list, 1)
        activity.tap(R.id.editor_setting_size_list, 1)
        activity.tap(R.id.editor_setting_quality_list, 2)

        // Format row 1 stores PNG, size row 1 stores 1080 and quality row 2 stores 30.
        assertEquals("PNG", preferences.getString("save_image_format", null))
        assertEquals(1080, preferences.getInt("save_image_size", 0))
        assertEquals(30, preferences.getInt("save_image_quality", 0))

        // The result is read after finish(); it marks isChange and carries the same three values.
        activity.finish()
        val result = shadowOf(activity).resultIntent
        assertTrue(result.getBooleanExtra("isChange", false))
        assertEquals("PNG", result.getStringExtra("save_image_format"))
        assertEquals(1080, result.getIntExtra("save_image_size", 0))
        assertEquals(30, result.getIntExtra("save_image_quality", 0))
    }

    @Test
    fun aSingleImageKeepsItsSizeUnderItsOwnKeyAndTheCurrentChoiceStoresNothing() {
        val activity = open(singleImage = true)
        // 1920 is the size the editor passed: tapping it is no change
        activity.tap(R.id.editor_setting_size_list, 2)
        // Nothing is stored under the single-image key while the choice is unchanged.
        assertFalse(preferences.contains("save_single_image_size"))

        // Size row 0 stores 720 under the single-image key and leaves the shared size key
        // unwritten.
        activity.tap(R.id.editor_setting_size_list, 0)
        assertEquals(720, preferences.getInt("save_single_image_size", 0))
        assertFalse(preferences.contains("save_image_size"))
    }
}
