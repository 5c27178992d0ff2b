/*
 * Seeds media through GalleryFixture, starts the gallery repository and opens a detail screen with
 * open(), which waits until the current page shows the tapped item. Each test then performs one
 * action and waits for its effect. Effects are checked at several layers: repository lists, files
 * under the fixture's storage, media store rows, started intents, and the shadows of dialogs,
 * windows and the print manager. Actions that need write consent are completed by consent().
 * reset() tears down the activity and clears the shared holders and ShareLauncher, because these
 * outlive a single test.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.graphics.SurfaceTexture
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.print.PrintHelper
import app.detail.DetailActivity
import app.gallery.detail.BaseGalleryDetailFragment
import app.security.SecurePreferences
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import testsupport.SdkApplication
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import gallery.repository.GalleryLiveDataHolder
import gallery.repository.GalleryRepository2
import gallery.repository.PrivateDataLoader
import gallery.repository.RecycleBinDataLoader
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import share.ShareLauncher
import testsupport.GalleryFixture

/**
 * The detail screen's actions, each from its own button or menu item as the user taps it. The
 * screen is opened as a grid opens it (GallerySelectFragment.onItemClicked): the grid's list and
 * the tapped position in GalleryLiveDataHolder, the item and the grid's name in the extras; the
 * recycle bin and the private album, not built yet, open LibMediaDetailActivity, the home's detail,
 * the same way on their loaders' lists.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class DetailActionsTest {
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    /**
     * Kept so reset() can take the activity through pause, stop and destroy. It stays null when a
     * test opened nothing, and the ?. chain then does nothing.
     */
    private var controller: ActivityController<out DetailActivity>? = null

    @After
    fun reset() {
        controller?.pause()?.stop()?.destroy()
        // The holders are shared state that outlives the test, so clearing them keeps one test's
        // list and position from reaching the next.
        GalleryLiveDataHolder.favoriteDataLiveData.value = null
        GalleryLiveDataHolder.countLiveData.value = null
        ShareLauncher.release()
    }

    /** Opens [screen] on [items] at [position], as the grid of [from] opens it. */
    private fun <A : DetailActivity> open(screen: Class<A>, items: List<MediaItem>, position: Int, from: String = "PhotosFragment"): BaseGalleryDetailFragment {
        // Set before the activity is built, so they are in place when it starts.
        GalleryLiveDataHolder.favoriteDataLiveData.value = items
        GalleryLiveDataHolder.countLiveData.value = position
        val intent = Intent(context, screen)
            .putExtra("args-items", items[position])
            .putExtra("args-from-fragment", from)
        val opened = Robolectric.buildActivity(screen, intent).setup()
        controller = opened
        // The cast throws if detailFragment is some other type.
        val fragment = opened.get().detailFragment as BaseGalleryDetailFragment
        // Returns only once the current page shows the tapped item, compared by mediaId, so
        // callers can act on it at once.
        media.awaitMain("shown", null, { fragment.getCurrentPage()?.mediaItem?.mediaId }) { it == items[position].mediaId }
        return fragment
    }

    private fun BaseGalleryDetailFragment.view(id: Int): View = requireView().findViewById(id)

    @Test
    fun aVideoPagePlaysAndThePlayButtonPausesAndResumesIt() {
        val uri = media.addVideo("clip.mp4", "DCIM/Camera/", 1_698_840_000_000L, 60_000)
        // Gives ShadowMediaPlayer media info, with a 60 000 ms duration, for the clip's data
        // source, so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val repository = media.startData(0, 1)
        val fragment = open(GalleryDetailActivity::class.java, repository.dataSource.videoList.toList(), 0)
        val page = fragment.getCurrentPage()!!
        val video = page.videoView!!
        // The window gives the video's view its surface once it is drawn.
        video.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 1080, 607)
        val player = PlayerController.getInstance(context)
        val play = fragment.view(R.id.detail_play_btn)

        // Each wait polls the controller's state paired with the button's selected flag. The
        // playing checks expect (4, true) and the paused one (5, false), so the button and the
        // player must agree.
        media.awaitMain("playing", null, { player.state to play.isSelected }) { it == (4 to true) }
        play.performClick()
        media.awaitMain("paused", null, { player.state to play.isSelected }) { it == (5 to false) }
        play.performClick()
        media.awaitMain("playing again", null, { player.state to play.isSelected }) { it == (4 to true) }
    }

    /** Taps the bottom bar's "more" and then the menu's entry [title]. */
    private fun BaseGalleryDetailFragment.more(title: String) {
        // The menu's list is taken from the last window that holds a ListView. The entry is
        // matched on its adapter item's toString, and first() throws if none matches.
        view(R.id.bottom_control_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The popup's list is in its own window, not under the fragment's view, so it is found
        // through the window manager.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(requireActivity().windowManager).views
        val menu = windows.mapNotNull { findListView(it) }.last()
        val entry = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == title }
        menu.performItemClick(menu, entry, entry.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user's yes to the media store's last consent request, as the screen hears it. */
    private fun consent(activity: Activity) {
        // Answers the screen's most recent intent-sender request with RESULT_OK under that
        // request's own code. If no request was made, this throws.
        val request = shadowOf(activity).lastIntentSenderRequest
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
    }

    private fun file(path: String) = File(media.storage, path)

    /** The media store's row for [path], as (display name, is_trashed), or null. */
    private fun storeRow(path: File): Pair<String, Int>? =
        context.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_display_name", "is_trashed"), "_data=?", arrayOf(path.path), null)!!.use {
            // Matches the _data column against the absolute path and reads only the first row. An
            // is_trashed of 0 means the row is not in the trash.
            if (it.moveToFirst()) it.getString(0) to it.getInt(1) else null
        }

    @Test
    fun renameFromTheMoreMenuRenamesTheFileItsStoreRowAndTheList() {
        media.addImage("a.jpg", "DCIM/Camera/", 1_698_840_000_000L)
        val repository = media.startData(1)
        val fragment = open(GalleryDetailActivity::class.java, repository.dataSource.imageList.toList(), 0)

        // Menu entries are found by their shown text, so these strings depend on the test's
        // locale.
        fragment.more("Rename")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_input_edit).setText("holiday")
        dialog.findViewById<View>(R.id.dialog_input_confirm).performClick()
        // Under scoped storage the rename waits for the user's consent to write the item.
        consent(fragment.requireActivity())

        // The dialog got "holiday" without an extension. The wait passes only once the
        // repository's single image is named holiday.jpg.
        media.await("renamed", { repository.dataSource.imageList.mapNotNull { it.fileName } }) { it == listOf("holiday.jpg") }
        assertTrue(file("DCIM/Camera/holiday.jpg").isFile)
        assertFalse(file("DCIM/Camera/a.jpg").exists())
        assertEquals("holiday.jpg" to 0, storeRow(file("DCIM/Camera/holiday.jpg")))
        // The page's name label must pick up the new name too.
        media.awaitMain("shown name", null, { (fragment.view(R.id.detail_drag_item_name) as TextView).text.toString() }) { it == "holiday.jpg" }
    }

    /** Records what is handed to the system's print manager, which Robolectric lacks. */
    @Implements(PrintManager::class)
    class RecordingPrintManager {
        /**
         * Replaces PrintManager.print while this shadow is active: each call is recorded, and null
         * is returned in place of a PrintJob.
         */
        @Implementation
        fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
            jobs.add(printJobName to documentAdapter)
            return null
        }

        companion object {
            val jobs = ArrayList<Pair<String, PrintDocumentAdapter>>()
        }
    }

    @Test
    @Config(shadows = [RecordingPrintManager::class])
    fun printHandsThePhotoToThePrintManager() {
        // jobs lives in the companion and outlasts each test, so it is cleared first.
        RecordingPrintManager.jobs.clear()
        media.addImage("a.jpg", "DCIM/Camera/", 1_698_840_000_000L)
        val repository = media.startData(1)
        val fragment = open(GalleryDetailActivity::class.java, repository.dataSource.imageList.toList(), 0)

        fragment.more("Print")

        // single() fails unless exactly one print job was handed over.
        val (name, adapter) = RecordingPrintManager.jobs.single()
        assertEquals("a.jpg", name)
        // Only the adapter's class name prefix is checked, so PrintHelper's own adapter class or
        // any class nested in it passes.
        assertTrue(adapter.javaClass.name.startsWith(PrintHelper::class.java.name))
    }

    @Test
    fun moveToAlbumOpensTheAlbumPickerAndMovesTheFileIntoTheChosenAlbum() {
        media.addImage("a.jpg", "DCIM/Camera/", 1_698_840_003_000L)
        media.addImage("trip.jpg", "Pictures/Trips/", 1_698_840_001_000L)
        val repository = media.startData(2)
        // Sorted with MediaItem.COMPARATOR, so position 0 follows that comparator's order. Later
        // lookups go by file name.
        val items = repository.dataSource.imageList.sortedWith(MediaItem.COMPARATOR)
        val fragment = open(GalleryDetailActivity::class.java, items, 0)
        val activity = fragment.requireActivity()

        fragment.more("Move to album")
        // This fails if the screen started nothing for a result.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(GalleryPickerActivity::class.java.name, picker.component!!.className)
        assertTrue(picker.getBooleanExtra("key-select-album", false))
        // The picker hands back the album the user tapped; the move waits for the user's consent.
        val trips = repository.dataSource.createDataProvider().getAlbumItems().first { it.albumName == "Trips" }
        // Delivers RESULT_OK for that same intent as if the picker had returned, carrying the
        // Trips album under key-result-pick-album.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("key-result-pick-album", trips))
        consent(activity)

        // Waits until the repository's a.jpg item has its path2 in Trips, then checks that the
        // file moved on disk too.
        media.await("moved", { repository.dataSource.imageList.first { it.fileName == "a.jpg" }.path2 }) { it == file("Pictures/Trips/a.jpg").path }
        assertTrue(file("Pictures/Trips/a.jpg").isFile)
        assertFalse(file("DCIM/Camera/a.jpg").exists())
    }

    @Test
    fun theScreenFlipActionLocksTheOrientationAndFreesItAgain() {
        // Auto-rotate is on and the user's flip setting lets the screen turn.
        Settings.System.putInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        // commit() writes synchronously, so the value is stored before the screen opens.
        SecurePreferences.getInstance(context).defaultPrefs.edit().putInt("key_screen_flip", 2).commit()
        media.addImage("a.jpg", "DCIM/Camera/", 1_698_840_000_000L)
        val repository = media.startData(1)
        val fragment = open(GalleryDetailActivity::class.java, repository.dataSource.imageList.toList(), 0)
        val activity = fragment.requireActivity()
        val toolbar = fragment.view(R.id.gallery_detail_toolbar) as Toolbar
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.requestedOrientation)
        assertTrue(toolbar.menu.findItem(R.id.cgallery_detail_action_scree_flip).isVisible)

        // performIdentifierAction runs the item's handler as a tap would and returns true when it
        // is handled. The first tap locks portrait, and the second frees it.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.cgallery_detail_action_scree_flip, 0))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertTrue(toolbar.menu.performIdentifierAction(R.id.cgallery_detail_action_scree_flip, 0))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.requestedOrientation)
    }

    @Test
    fun editingAVideoOpensTheInstalledVideoEditorOnIt() {
        // The outside video editor, as the system knows it once installed.
        val editor = "videoeditor.effect.videomaker"
        val packages = shadowOf(context.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = editor })
        val home = ComponentName(editor, "$editor.HomeActivity")
        packages.addActivityIfNotPresent(home)
        packages.addIntentFilterForActivity(home, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val movieEdit = ComponentName(editor, "$editor.MovieEditActivity")
        packages.addActivityIfNotPresent(movieEdit)
        // The filter carries CATEGORY_DEFAULT because implicit activity starts add that category
        // when resolving; without it the intent would not match.
        packages.addIntentFilterForActivity(movieEdit, IntentFilter("com.fenvaro.videoeditor.action.MOVIE_EDIT").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        ShareLauncher.init()
        media.addVideo("clip.mp4", "DCIM/Camera/", 1_698_840_000_000L, 60_000)
        val repository = media.startData(0, 1)
        val item = repository.dataSource.videoList.single()
        val fragment = open(GalleryDetailActivity::class.java, listOf(item), 0)

        fragment.view(R.id.bottom_control_edit).performClick()

        val started = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals("com.fenvaro.videoeditor.action.MOVIE_EDIT", started.action)
        assertEquals(item.path2, started.getStringExtra("videoPath"))
        // The intent resolves to MovieEditActivity, not the launcher entry, so the action alone
        // picks the editing screen.
        assertEquals(movieEdit.className, context.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
    }

    /** The paths of the images the gallery's screens list. */
    private fun GalleryRepository2.shownPaths() = dataSource.imageList.mapNotNull { it.path2 }.sorted()

    /** Lets the gallery's data take in what the media store told it. */
    private fun settle(repository: GalleryRepository2) {
        // Advances 1.5 s of main-looper time for delayed work and sleeps 300 ms for other threads.
        // It then waits until the sync lock is free and the repository is not loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        Thread.sleep(300)
        media.await("synced", { repository.dataSource.syncLock.isLocked || repository.isDataLoading() }) { !it }
    }

    @Test
    fun recoverPutsARecycledPhotoBackInItsAlbum() {
        media.addImage("a.jpg", "DCIM/Camera/", 1_698_840_003_000L)
        val binned = media.addImage("b.jpg", "DCIM/Camera/", 1_698_840_001_000L)
        val repository = media.startData(2)
        // b.jpg went to the trash as the detail's delete puts it there under scoped storage.
        MediaStore.createTrashRequest(context.contentResolver, listOf(binned), true)
        // The repository learns of the trash through markMediaTrashed, and the wait then checks
        // that only a.jpg stays listed.
        runBlocking { repository.markMediaTrashed(repository.dataSource.imageList.filter { it.fileName == "b.jpg" }) }
        media.await("binned", { repository.dataSource.imageList.mapNotNull { it.fileName } }) { it == listOf("a.jpg") }
        // The recycle bin opens its item as its grid opens the detail.
        val bin = media.offMain { runBlocking { RecycleBinDataLoader(repository, 1)() } }
        val fragment = open(LibMediaDetailActivity::class.java, bin, 0, "RecycleBinFragment")
        val recover = fragment.view(R.id.bottom_control_recover)
        // When opened from RecycleBinFragment, the page shows the recover button.
        assertEquals(View.VISIBLE, recover.visibility)

        recover.performClick()
        consent(fragment.requireActivity())

        val album = listOf(file("DCIM/Camera/a.jpg").path, file("DCIM/Camera/b.jpg").path)
        // The first wait sees b.jpg listed again. settle then lets later syncs finish, and the
        // second assert checks they did not drop it.
        media.await("back", { repository.shownPaths() }) { it == album }
        settle(repository)
        assertEquals(album, repository.shownPaths())
        // An is_trashed of 0 shows the store row left the trash under its own name.
        assertEquals("b.jpg" to 0, storeRow(file("DCIM/Camera/b.jpg")))
        // The bin must also be empty, not just the album refilled.
        assertTrue(media.offMain { runBlocking { RecycleBinDataLoader(repository, 1)() } }.isEmpty())
    }

    @Test
    fun decryptPutsAPrivatePhotoBackInItsAlbum() {
        media.addImage("a.jpg", "DCIM/Camera/", 1_698_840_003_000L)
        media.addImage("b.jpg", "DCIM/Camera/", 1_698_840_001_000L)
        val repository = media.startData(2)
        // b.jpg went to the private album as the screens put it there under scoped storage.
        val moved = runBlocking { repository.moveToPrivateAlbum(repository.dataSource.imageList.filter { it.fileName == "b.jpg" }, null) }
        MediaStore.createDeleteRequest(context.contentResolver, moved.map { it.contentUri })
        runBlocking { repository.confirmMoveMediaToPrivate(moved) }
        media.await("hidden", { repository.dataSource.imageList.mapNotNull { it.fileName } }) { it == listOf("a.jpg") }
        // The private album opens its item as its grid opens the detail.
        val hidden = media.offMain { runBlocking { PrivateDataLoader(repository, 1)() } }
        val fragment = open(LibMediaDetailActivity::class.java, hidden, 0, "PrivateFragment")

        fragment.view(R.id.bottom_control_decrypt).performClick()
        // Decrypt confirms in a dialog, and the test answers no intent-sender request on this
        // path.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()

        val album = listOf(file("DCIM/Camera/a.jpg").path, file("DCIM/Camera/b.jpg").path)
        media.await("back", { repository.shownPaths() }) { it == album }
        settle(repository)
        assertEquals(album, repository.shownPaths())
        // The file must exist again at its album path.
        assertTrue(file("DCIM/Camera/b.jpg").isFile)
        assertTrue(media.offMain { runBlocking { PrivateDataLoader(repository, 1)() } }.isEmpty())
    }

    /**
     * Depth-first search that checks a view before its children and returns the first ListView it
     * meets, or null if the tree has none.
     */
    private fun findListView(view: View): ListView? {
        if (view is ListView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findListView(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
