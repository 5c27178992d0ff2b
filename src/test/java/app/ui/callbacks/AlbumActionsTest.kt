package app.ui.callbacks

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.DeleteDialog
import app.dialog2.InputDialog
import app.pinyin.StoragePaths
import com.fenvaro.photos.gallery.album.AlbumFragment
import com.fenvaro.photos.gallery.album.LibCameraAlbumActivity
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem
import testsupport.SdkApplication
import com.fenvaro.photos.lib.gallery.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import testsupport.GalleryFixture

/**
 * The album list's own jobs on the albums-only screen (LibCameraAlbumActivity, whose AlbumFragment
 * is the ALBUMS tab's) with the media store stand-in, storage granted, on scoped storage: sort, pin
 * to top, rename and delete of selected albums, and the "more albums" screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class AlbumActionsTest {
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    private val resolver = context.contentResolver
    private val day = 24 * 3600 * 1000L
    private val base = 1_698_840_000_000L
    private val realSdk = Build.VERSION.SDK_INT

    /** One image per album, the first album newest, a day apart. */
    private fun albums(vararg names: String) {
        for ((i, name) in names.withIndex()) media.addImage("$name.jpg", "Pictures/$name/", base + (20 - i) * day)
    }

    private fun openScreen(intent: Intent = Intent(context, LibCameraAlbumActivity::class.java)): Pair<LibCameraAlbumActivity, AlbumFragment> {
        val screen = Robolectric.buildActivity(LibCameraAlbumActivity::class.java, intent).setup().get()
        return screen to screen.supportFragmentManager.findFragmentByTag(AlbumFragment::class.java.simpleName) as AlbumFragment
    }

    private fun BaseAlbumFragment.list(): RecyclerView = requireView().findViewById(R.id.album_recycler_view)

    /** The bucket albums as the list shows them, the "more albums" card as "more:names". */
    private fun BaseAlbumFragment.shown(): List<String> {
        val list = list()
        return (0 until list.childCount).mapNotNull { i ->
            val cell = list.getChildAt(i)
            val item = albumAdapter().getItem(list.getChildAdapterPosition(cell)) ?: return@mapNotNull null
            val text = cell.findViewById<TextView>(R.id.album_item_title)?.text?.toString()
            when {
                item is OtherAlbumItem -> "more:" + cell.findViewById<TextView>(R.id.album_item_count).text
                item.type == 0 -> text
                else -> null
            }
        }
    }

    private fun BaseAlbumFragment.cell(name: String): View {
        val list = list()
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.album_item_title)?.text?.toString() == name }
    }

    private fun BaseAlbumFragment.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun chooseSort(fragment: BaseAlbumFragment, type: Int, order: Int) {
        fragment.tap(R.id.album_sort)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<RadioButton>(type)!!.performClick()
        dialog.findViewById<RadioButton>(order)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** Answers the media store request the screen started last. */
    private fun answer(screen: Activity, result: Int) {
        val request = media.awaitMain("request", screen, { shadowOf(screen).lastIntentSenderRequest }) { it != null }!!
        (screen as LibCameraAlbumActivity).activityResultRegistry.dispatchResult(request.requestCode, result, Intent())
    }

    /** The stand-in's (file name, is_trashed) rows of a Pictures folder, trashed ones included. */
    private fun storeRows(folder: String): List<Pair<String, Int>> =
        resolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_data", "is_trashed"), Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "_data LIKE ?")
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf("%/Pictures/$folder/%"))
            putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE)
        }, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) File(c.getString(0)).name to c.getInt(1) else null }.toList()
        }

    // ---- the jobs ----

    @Test
    fun aSortChoiceReordersTheAlbumsAndANewScreenKeepsIt() {
        albums("Zoo", "Mountains", "Beach")
        media.startData(3)
        val (screen, fragment) = openScreen()
        // by default newest first
        media.awaitMain("albums", screen, { fragment.shown() }) { it == listOf("Zoo", "Mountains", "Beach") }

        chooseSort(fragment, R.id.album_sort_name, R.id.album_sort_ascending)
        media.awaitMain("sorted", screen, { fragment.shown() }) { it == listOf("Beach", "Mountains", "Zoo") }

        val (again, fragment2) = openScreen()
        media.awaitMain("sorted again", again, { fragment2.shown() }) { it == listOf("Beach", "Mountains", "Zoo") }
    }

    @Test
    fun aPinnedAlbumComesFirstAndANewScreenKeepsIt() {
        albums("Zoo", "Mountains", "Beach")
        media.startData(3)
        val (screen, fragment) = openScreen()
        media.awaitMain("albums", screen, { fragment.shown() }) { it == listOf("Zoo", "Mountains", "Beach") }

        fragment.cell("Beach").performLongClick()
        fragment.tap(R.id.select_mark_top_layout)
        media.awaitMain("pinned", screen, { fragment.shown() }) { it == listOf("Beach", "Zoo", "Mountains") }
        assertFalse(fragment.isSelectMode)

        val (again, fragment2) = openScreen()
        media.awaitMain("pinned again", again, { fragment2.shown() }) { it == listOf("Beach", "Zoo", "Mountains") }
    }

    @Test
    fun renameMovesTheAlbumsMediaToTheNewFolderAndTheListFollows() {
        media.addImage("t1.jpg", "Pictures/Trips/", base + 2 * day)
        media.addImage("t2.jpg", "Pictures/Trips/", base + day)
        media.addImage("zoo.jpg", "Pictures/Zoo/", base)
        media.startData(3)
        val (screen, fragment) = openScreen()
        media.awaitMain("albums", screen, { fragment.shown() }) { "Trips" in it }

        fragment.cell("Trips").performLongClick()
        fragment.tap(R.id.select_rename_layout)
        val dialog = ShadowDialog.getLatestDialog() as InputDialog
        assertEquals("Trips", dialog.inputView.text.toString())
        dialog.inputView.setText("Holiday")
        dialog.findViewById<View>(R.id.dialog_input_confirm).performClick()
        // The media store asks the user for write access first.
        answer(screen, Activity.RESULT_OK)

        media.awaitMain("renamed", screen, { fragment.shown() }) { it == listOf("Holiday", "Zoo") }
        assertEquals(listOf("t1.jpg", "t2.jpg"), media.await("moved", { storeRows("Holiday").map { it.first }.sorted() }) { it.size == 2 })
        assertTrue(storeRows("Trips").isEmpty())
        assertFalse(fragment.isSelectMode)
    }

    @Test
    fun deleteSendsTheSelectedAlbumsMediaToTheRecycleBin() {
        media.addImage("t1.jpg", "Pictures/Trips/", base + 2 * day)
        media.addImage("t2.jpg", "Pictures/Trips/", base + day)
        media.addImage("zoo.jpg", "Pictures/Zoo/", base)
        media.startData(3)
        val (screen, fragment) = openScreen()
        media.awaitMain("albums", screen, { fragment.shown() }) { it == listOf("Trips", "Zoo") }

        fragment.cell("Trips").performLongClick()
        fragment.tap(R.id.select_delete_layout)
        answer(screen, Activity.RESULT_OK)

        media.awaitMain("deleted", screen, { fragment.shown() }) { it == listOf("Zoo") }
        assertEquals(listOf("t1.jpg" to 1, "t2.jpg" to 1), storeRows("Trips").sortedBy { it.first })
        assertFalse(fragment.isSelectMode)
    }

    @Test
    fun theMoreAlbumsCardOpensTheAlbumsItFoldsAndItsBackArrowClosesThem() {
        albums("A", "B", "C", "D", "E", "F", "G")
        media.startData(7)
        val (screen, fragment) = openScreen()
        media.awaitMain("albums", screen, { fragment.shown() }) { it == listOf("A", "B", "C", "D", "E", "more:F,G") }

        fragment.cell("F").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val more = screen.supportFragmentManager.findFragmentByTag(MoreAlbumFragment::class.java.simpleName) as MoreAlbumFragment
        media.awaitMain("more", screen, { more.shown() }) { it == listOf("F", "G") }

        val toolbar = more.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.more_album_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag(MoreAlbumFragment::class.java.simpleName))
    }

    // ---- the rules they rest on ----

    @Test
    fun theMoreScreenListsExactlyTheFoldedAlbumsInTheChosenOrder() {
        albums("A", "B", "C", "D", "E", "F", "G")
        media.startData(7)
        val (screen, fragment) = openScreen()
        media.awaitMain("albums", screen, { fragment.shown() }) { it.size == 6 }
        chooseSort(fragment, R.id.album_sort_name, R.id.album_sort_descending)
        media.awaitMain("sorted", screen, { fragment.shown() }) { it == listOf("G", "F", "E", "D", "C", "more:B,A") }

        fragment.cell("B").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val more = screen.supportFragmentManager.findFragmentByTag(MoreAlbumFragment::class.java.simpleName) as MoreAlbumFragment
        media.awaitMain("more", screen, { more.shown() }) { it == listOf("B", "A") }
    }

    @Test
    fun withTheRecycleBinChoiceUncheckedDeleteRemovesTheFilesForGood() {
        media.addImage("t1.jpg", "Pictures/Trips/", base + 2 * day)
        media.addImage("zoo.jpg", "Pictures/Zoo/", base)
        media.startData(2)
        val intent = Intent(context, LibCameraAlbumActivity::class.java).putExtra("key-show-recycler_check", true)
        val (screen, fragment) = openScreen(intent)
        media.awaitMain("albums", screen, { fragment.shown() }) { it == listOf("Trips", "Zoo") }

        fragment.cell("Trips").performLongClick()
        fragment.tap(R.id.select_delete_layout)
        val dialog = ShadowDialog.getLatestDialog() as DeleteDialog
        dialog.deleteCheck!!.isChecked = false
        dialog.confirmView.performClick()
        answer(screen, Activity.RESULT_OK)

        media.awaitMain("deleted", screen, { fragment.shown() }) { it == listOf("Zoo") }
        assertTrue(storeRows("Trips").isEmpty())
        assertFalse(File(StoragePaths.image, "Trips/t1.jpg").exists())
    }

    @Test
    fun onOlderStorageRenameMovesTheFilesItselfWithoutAskingTheMediaStore() {
        media.addImage("t1.jpg", "Pictures/Trips/", base + 2 * day)
        media.addImage("zoo.jpg", "Pictures/Zoo/", base + day)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try {
            shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            media.startData(2)
            val (screen, fragment) = openScreen()
            media.awaitMain("albums", screen, { fragment.shown() }) { it == listOf("Trips", "Zoo") }

            fragment.cell("Trips").performLongClick()
            fragment.tap(R.id.select_rename_layout)
            val dialog = ShadowDialog.getLatestDialog() as InputDialog
            dialog.inputView.setText("Holiday")
            dialog.findViewById<View>(R.id.dialog_input_confirm).performClick()

            media.awaitMain("renamed", screen, { fragment.shown() }) { it == listOf("Holiday", "Zoo") }
            assertEquals(null, shadowOf(screen).lastIntentSenderRequest)
            assertTrue(File(StoragePaths.image, "Holiday/t1.jpg").isFile)
            assertFalse(File(StoragePaths.image, "Trips/t1.jpg").exists())
            assertFalse(fragment.isSelectMode)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", realSdk)
        }
    }

    @Test
    fun aRefusedWriteAccessLeavesTheAlbumAndTheSelection() {
        media.addImage("t1.jpg", "Pictures/Trips/", base)
        media.startData(1)
        val (screen, fragment) = openScreen()
        media.awaitMain("albums", screen, { fragment.shown() }) { it == listOf("Trips") }

        fragment.cell("Trips").performLongClick()
        fragment.tap(R.id.select_rename_layout)
        val dialog = ShadowDialog.getLatestDialog() as InputDialog
        dialog.inputView.setText("Holiday")
        dialog.findViewById<View>(R.id.dialog_input_confirm).performClick()
        answer(screen, Activity.RESULT_CANCELED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))

        assertEquals(listOf("t1.jpg" to 0), storeRows("Trips"))
        assertTrue(storeRows("Holiday").isEmpty())
        assertTrue(fragment.isSelectMode)
        assertEquals(listOf("Trips"), fragment.shown())
    }
}
