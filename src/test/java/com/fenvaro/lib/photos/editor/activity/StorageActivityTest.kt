/*
 * Drives StorageActivity under Robolectric on a fixed tree: Saved, under external storage, holds
 * Trips/Rome, album and the hidden .thumbnails. Each test opens the screen on Saved through the
 * "save_path" extra. It then reads pathList, pathTextView and currentPath directly to check
 * confirming a checked folder, and descending into a folder and coming back.
 */
package com.fenvaro.lib.photos.editor.activity

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.lib.photos.editor.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StorageActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built in the property initializer, so each test's fresh instance builds the tree again.
     * mkdirs on Trips/Rome also creates Trips, and an existing folder only makes mkdirs return
     * false, which is ignored.
     */
    private val start = File(Environment.getExternalStorageDirectory(), "Saved").apply {
        File(this, "Trips/Rome").mkdirs()
        File(this, "album").mkdirs()
        File(this, ".thumbnails").mkdirs()
    }

    private fun open(): StorageActivity {
        val intent = Intent(context, StorageActivity::class.java).putExtra("save_path", start.absolutePath)
        val activity = Robolectric.buildActivity(StorageActivity::class.java, intent).setup().get()
        // Idling after setup runs whatever the activity posted while starting, so the listing is
        // in place before any assert.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun StorageActivity.row(position: Int) =
        findViewById<RecyclerView>(R.id.editor_storage_list).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun theCheckedFolderIsStoredAsTheSavePathAndHandedBack() {
        val activity = open()
        // by name, hidden folders left out
        assertEquals(listOf("album", "Trips"), activity.pathList.map { File(it).name })

        // Row 1 is Trips, since the sorted list is album then Trips. The click goes to its check
        // box, not the row, so the folder is marked without being opened.
        activity.row(1).findViewById<CheckBox>(R.id.storage_list_item_checkbox).performClick()
        activity.findViewById<android.view.View>(R.id.editor_storage_ok).performClick()

        val trips = File(start, "Trips").absolutePath
        assertEquals(trips, PreferenceManager.getDefaultSharedPreferences(context).getString("save_path", null))
        assertEquals(trips, shadowOf(activity).resultIntent.getStringExtra("save_path"))
    }

    @Test
    fun aTappedFolderOpensAndBackReturnsToTheOneBefore() {
        val activity = open()
        activity.row(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Rome"), activity.pathList.map { File(it).name })
        assertEquals("/sdcard/Saved/Trips", activity.pathTextView.text.toString())

        // Back must step up one level rather than finish: currentPath returns to Saved and the
        // listing is rebuilt, again without .thumbnails.
        activity.onBackPressed()
        assertEquals(start.absolutePath, activity.currentPath)
        assertEquals(listOf("album", "Trips"), activity.pathList.map { File(it).name })
    }
}
