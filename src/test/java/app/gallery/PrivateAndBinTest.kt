/*
 * Drives the albums-only screen under Robolectric against the fixture's media store. Helpers seed
 * a camera photo and then trash it or move it into the private album through the repository. A
 * test then opens the albums screen and taps the bin card or the private card by its title. It
 * works the opened grid as a user would: long-press a cell, tap a bottom-bar action, then answer
 * the media store request or the confirm dialog, and check the grid, the repository's image list
 * and the store rows. `repository` and `screen` are lateinit, so a seeding helper must run before
 * any `repository` read and `openAlbums` before any helper that reads `screen`.
 */
package app.gallery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.ui2.AlbumChildFragment
import app.gallery.ui2.PrivateFragment
import app.gallery.ui2.RecycleBinFragment
import app.pinyin.StoragePaths
import app.security.SecurePreferences
import app.ui.callbacks.BaseAlbumFragment
import app.ui.callbacks.MoreAlbumFragment
import app.ui.gallery.addFragmentWithDefaults
import com.fenvaro.photos.gallery.album.AlbumFragment
import com.fenvaro.photos.gallery.album.LibCameraAlbumActivity
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import testsupport.SdkApplication
import com.fenvaro.pinview.fragment.InputLayout
import com.fenvaro.pinview.fragment.PinViewFragment
import gallery.holder.MediaViewHolder
import gallery.repository.GalleryRepository2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import testsupport.GalleryFixture
import java.io.File

/**
 * The recycle bin (RecycleBinFragment) and the private album (PrivateFragment) as the album list's
 * cards open them on the albums-only screen (LibCameraAlbumActivity), on scoped storage with the
 * media store stand-in: the bin lists the trashed media, restores them and deletes them for good
 * through the media store's requests; the private album asks for the PIN, lists the media moved in
 * and moves them out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class PrivateAndBinTest {
    /**
     * The rule supplies the context, the storage root and the await helpers; `context` and
     * `resolver` read it during construction, which works because it is declared first and Kotlin
     * runs initializers in declaration order.
     */
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    private val resolver = context.contentResolver
    /**
     * Epoch-millisecond capture time given to seeded images; tests add offsets such as `taken +
     * 1000` to order them.
     */
    private val taken = 1_698_840_000_000L
    /**
     * Assigned only by openAlbums; awaitMain, shown, answer and the tap helpers all read it, so
     * calling them earlier throws an uninitialized-property error.
     */
    private lateinit var screen: LibCameraAlbumActivity
    /**
     * Assigned by cameraPhoto, or directly by tests that seed more than one image, from
     * `media.startData` called with the number of images seeded just before.
     */
    private lateinit var repository: GalleryRepository2

    /** The private album's and the app's recycle bin's folders, which the fixture leaves. */
    @After
    fun removeHiddenFiles() {
        // deleteRecursively does not throw when a folder is absent, so this also runs cleanly
        // after tests that never created them.
        listOf(StoragePaths.downloadDir, StoragePaths.documentsDir).forEach { File(it).deleteRecursively() }
    }

    /**
     * Runs the tasks queued on the main looper so that click handlers, fragment transactions and
     * posted UI updates finish before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** a.jpg in the camera album, started as the app starts its data. */
    private fun cameraPhoto(): Uri {
        val uri = media.addImage("a.jpg", "DCIM/Camera/", taken)
        repository = media.startData(1)
        return uri
    }

    /** a.jpg sent to the media store's trash, as the grid's delete does on scoped storage. */
    private fun trashedPhoto() {
        val uri = cameraPhoto()
        // The final `true` asks for the item to be trashed; the repository notices this
        // asynchronously, so the next line polls until its image list is empty.
        MediaStore.createTrashRequest(resolver, listOf(uri), true)
        media.await("left the gallery", { repository.dataSource.imageList.size }) { it == 0 }
    }

    /** a.jpg moved into the private album, as the grid's "move to private" does on scoped storage; its path. */
    private fun privatePhoto(): String {
        cameraPhoto()
        val item = repository.dataSource.imageList.single()
        // Same order as the grid: moveToPrivateAlbum returns the moved items, their content URIs
        // go into a delete request, and only then is confirmMoveMediaToPrivate called.
        val moved = runBlocking { repository.moveToPrivateAlbum(listOf(item), null) }
        MediaStore.createDeleteRequest(resolver, moved.map { it.contentUri })
        runBlocking { repository.confirmMoveMediaToPrivate(moved) }
        media.await("left the gallery", { repository.dataSource.imageList.size }) { it == 0 }
        // Returns the item's `path2`, read before the move, which the move-out test checks for the
        // file coming back; `!!` fails the test if the item had no path.
        return item.path2!!
    }

    private fun openAlbums(): AlbumFragment {
        // setup() takes the activity through create, start and resume, so the album fragment is
        // already attached and can be found under its class-name tag.
        screen = Robolectric.buildActivity(LibCameraAlbumActivity::class.java).setup().get()
        return screen.supportFragmentManager.findFragmentByTag(AlbumFragment::class.java.simpleName) as AlbumFragment
    }

    /** Taps the album card titled [title] once the list shows it. */
    private fun BaseAlbumFragment.tapCard(title: String) {
        val list = requireView().findViewById<RecyclerView>(R.id.album_recycler_view)
        // Cards are searched only among the RecyclerView's attached children, polling on the main
        // thread, so a card outside the laid-out area would never be found.
        val card = media.awaitMain(title, screen, {
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.album_item_title)?.text?.toString() == title }
        }) { it != null }!!
        card.performClick()
        idle()
    }

    /** The private album card: only the album lists of modes 10 and 13 hold it (see the report). */
    private fun openPrivateCard() {
        openAlbums()
        // The mode goes into the arguments before the fragment is added, so the list it builds
        // already uses mode 13.
        val more = MoreAlbumFragment().apply { arguments = Bundle().apply { putInt("key-album-mode", 13) } }
        screen.addFragmentWithDefaults(more, R.id.child_fragment_container, MoreAlbumFragment::class.java.simpleName)
        // Lets the add transaction commit and the list fill before tapCard starts searching.
        idle()
        more.tapCard(context.getString(R.string.gallery_album_private))
    }

    /**
     * Fragments are listed in the order they were added, so lastOrNull gives the most recent one
     * of type T, or null when none is attached; tests use null to check that a page is gone.
     */
    private inline fun <reified T> shown(): T? = screen.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

    private fun typePin(pin: String) {
        val page = shown<PinViewFragment>()!!
        // The whole PIN is set as the input's text in one step; the page reacts to the text
        // change, and idle lets its check or its move to the next step run.
        page.requireView().findViewById<InputLayout>(R.id.pin_input).editText.setText(pin)
        idle()
    }

    /** The grid's media as file names, once [done] holds. */
    private fun AlbumChildFragment.cells(done: (List<String?>) -> Boolean): List<String?> {
        val grid = requireView().findViewById<RecyclerView>(R.id.media_item_recycler_view)
        // Each attached cell is mapped to its adapter position and then to its adapter item;
        // header rows and other non-MediaItem entries are dropped, leaving file names in screen
        // order. `done` ends the polling, so `{ it.isEmpty() }` waits for the grid to empty.
        return media.awaitMain("grid", screen, {
            (0 until grid.childCount).mapNotNull { (grid.getChildViewHolder(grid.getChildAt(it)) as? MediaViewHolder)?.bindingAdapterPosition }
                .map { (grid.adapter as BaseGalleryAdapter).getItem(it) }.filterIsInstance<MediaItem>().map { it.fileName }
        }, done)
    }

    /** Long-presses the first cell (once its image has loaded): select mode with it selected. */
    private fun AlbumChildFragment.selectFirst() {
        // Waits for a cell first, because findViewHolderForAdapterPosition returns null for an
        // unlaid position and the cast below would throw.
        cells { it.isNotEmpty() }
        val grid = requireView().findViewById<RecyclerView>(R.id.media_item_recycler_view)
        val first = grid.findViewHolderForAdapterPosition(0) as MediaViewHolder
        media.awaitMain("image loaded", screen, { first.imageLoaded }) { it }
        // performLongClick returns true only if a long-click listener handled the press, so this
        // fails when the cell has no handler.
        assertTrue(first.imageView.performLongClick())
        assertTrue(inSelectMode)
    }

    private fun AlbumChildFragment.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** The user's yes to the media store request the screen started last. */
    private fun answer() {
        // Polls until the activity has started an IntentSender request, which is how the media
        // store's requests are shown to the user here.
        val request = media.awaitMain("request", screen, { shadowOf(screen).lastIntentSenderRequest }) { it != null }!!
        // Dispatching RESULT_OK under the request's code reaches the launcher registered for it as
        // if the dialog had been accepted; the empty Intent carries no extras.
        screen.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent())
        idle()
    }

    /** The stand-in's (_id, is_trashed) row of [path], trashed rows included. */
    private fun storeRow(path: String): Pair<Long, Int>? =
        resolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_id", "is_trashed"), Bundle().apply {
            // The query selects by `_data` path and includes trashed rows through MATCH_INCLUDE,
            // so a restored item returns `is_trashed` 0 and a permanently deleted one returns no
            // row.
            putString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION, "_data=?")
            putStringArray(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf(path))
            putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE)
        }, null)!!.use { if (it.moveToFirst()) it.getLong(0) to it.getInt(1) else null }

    /**
     * The seeded photo's file under the fixture's storage root, matching the `DCIM/Camera/`
     * relative path used by the helpers.
     */
    private fun cameraFile() = File(media.storage, "DCIM/Camera/a.jpg")

    @Test
    fun theRecycleBinOpensFromItsAlbumCardAndListsTheTrashedMedia() {
        media.addImage("b.jpg", "Pictures/Trips/", taken + 1000)
        val uri = media.addImage("a.jpg", "DCIM/Camera/", taken)
        repository = media.startData(2)
        MediaStore.createTrashRequest(resolver, listOf(uri), true)
        // b.jpg stays out of the bin, so the gallery must drop to b.jpg alone before the screen
        // opens and the bin must list only a.jpg.
        media.await("left the gallery", { repository.dataSource.imageList.map { it.fileName } }) { it == listOf("b.jpg") }

        openAlbums().tapCard(context.getString(R.string.simple_gallery_recycle_bin))
        val bin = shown<RecycleBinFragment>()!!
        assertEquals(listOf("a.jpg"), bin.cells { it.isNotEmpty() })
        val view = bin.requireView()
        // Title and hint are compared with English literals, so these checks rely on the default
        // English resources.
        assertEquals("Recycle bin", view.findViewById<TextView>(R.id.tv_title).text.toString())
        val hint = view.findViewById<TextView>(R.id.cgallery_recycleBin_hint)
        assertEquals(View.VISIBLE, hint.visibility)
        assertEquals("Items are deleted for good after 30 days.", hint.text.toString())
    }

    @Test
    fun restoreFromTheRecycleBinBringsTheItemBackToItsAlbum() {
        trashedPhoto()
        openAlbums().tapCard(context.getString(R.string.simple_gallery_recycle_bin))
        val bin = shown<RecycleBinFragment>()!!
        bin.selectFirst()
        bin.tap(R.id.select_recover_layout)
        // On this path a restore goes through a media store request, and the bin does nothing
        // until answer() approves it.
        answer()

        assertEquals(emptyList<String>(), bin.cells { it.isEmpty() })
        assertFalse(bin.inSelectMode)
        // The repository reloads asynchronously; the item must return with bucket name Camera,
        // from its DCIM/Camera folder.
        media.await("back in the gallery", { repository.dataSource.imageList.map { it.fileName to it.bucketName } }) { it == listOf("a.jpg" to "Camera") }
        // The store row still exists and is no longer flagged as trashed.
        assertEquals(0, storeRow(cameraFile().path)!!.second)
    }

    @Test
    fun deleteForGoodFromTheRecycleBinRemovesTheItem() {
        trashedPhoto()
        openAlbums().tapCard(context.getString(R.string.simple_gallery_recycle_bin))
        val bin = shown<RecycleBinFragment>()!!
        bin.selectFirst()
        bin.tap(R.id.select_delete_layout)
        answer()

        assertEquals(emptyList<String>(), bin.cells { it.isEmpty() })
        assertFalse(bin.inSelectMode)
        // A permanent delete removes the store row, which is absent even with trashed rows
        // included, and also removes the file on disk.
        assertNull(storeRow(cameraFile().path))
        assertFalse(cameraFile().exists())
        assertTrue(repository.dataSource.imageList.isEmpty())
    }

    @Test
    fun thePrivateAlbumAsksForThePinSetOnFirstUseThenCheckedAndListsTheMediaMovedIn() {
        privatePhoto()
        openPrivateCard()
        // Tapping the card does not open the album; the PIN page comes first.
        assertNull(shown<PrivateFragment>())
        // First use: the PIN is set (typed twice), then Done opens the album.
        typePin("1234")
        typePin("1234")
        // The PIN is already saved after the second matching entry, before Done is tapped.
        assertEquals("1234", SecurePreferences.getInstance(context).getPrivatePassword())
        shown<PinViewFragment>()!!.requireView().findViewById<View>(R.id.pin_done).performClick()
        idle()
        val album = shown<PrivateFragment>()!!
        // Done replaces the PIN page, so it is no longer among the attached fragments.
        assertNull(shown<PinViewFragment>())
        assertEquals(listOf("a.jpg"), album.cells { it.isNotEmpty() })
        assertEquals("Private album", album.requireView().findViewById<TextView>(R.id.tv_title).text.toString())

        // Next time the PIN is checked: a wrong one is refused, the right one opens the album.
        screen.onBackPressed()
        idle()
        assertNull(shown<PrivateFragment>())
        (screen.supportFragmentManager.findFragmentByTag(MoreAlbumFragment::class.java.simpleName) as MoreAlbumFragment)
            .tapCard(context.getString(R.string.gallery_album_private))
        typePin("1111")
        // A wrong PIN keeps the album closed and leaves the PIN page showing the pin_wrong
        // message.
        assertNull(shown<PrivateFragment>())
        assertEquals(context.getString(R.string.pin_wrong), shown<PinViewFragment>()!!.requireView().findViewById<TextView>(R.id.pin_message).text.toString())
        typePin("1234")
        // The right PIN opens the album directly, with no Done step.
        assertEquals(listOf("a.jpg"), shown<PrivateFragment>()!!.cells { it.isNotEmpty() })
    }

    @Test
    fun moveOutOfThePrivateAlbumBringsTheItemBack() {
        val original = privatePhoto()
        // Saving the PIN in advance skips the first-use setup, so a single entry opens the album.
        SecurePreferences.getInstance(context).savePrivatePassword("1234")
        openPrivateCard()
        typePin("1234")
        val album = shown<PrivateFragment>()!!
        album.selectFirst()
        album.tap(R.id.select_decrypt_layout)
        // Moving out asks through the app's own confirm dialog, not a media store request; its
        // confirm button is found in the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        idle()

        assertEquals(emptyList<String>(), album.cells { it.isEmpty() })
        // The file is back at the path it had before the move.
        assertTrue(File(original).isFile)
        media.await("back in the gallery", { repository.dataSource.imageList.map { it.fileName to it.bucketName } }) { it == listOf("a.jpg" to "Camera") }
        // Leaving select mode happens asynchronously, so it is polled rather than asserted once.
        media.awaitMain("select mode left", screen, { album.inSelectMode }) { !it }
    }

    @Test
    fun onOlderStorageTheRecycleBinListsTheAppsBinAndRestoreMovesTheFileBackAfterAsking() {
        val realSdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 29 through reflection and restored in `finally`, so later tests in
        // the same JVM see the real level even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try {
            shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            cameraPhoto()
            // At this level the repository moves the file into the app's own bin itself, so the
            // camera file is gone at once, as the next lines check.
            runBlocking { repository.moveMediaToTrash(repository.dataSource.imageList.toList(), null) }
            media.await("left the gallery", { repository.dataSource.imageList.size }) { it == 0 }
            assertFalse(cameraFile().exists())

            openAlbums().tapCard(context.getString(R.string.simple_gallery_recycle_bin))
            val bin = shown<RecycleBinFragment>()!!
            assertEquals(listOf("a.jpg"), bin.cells { it.isNotEmpty() })
            // The hint reads 15 days here against 30 on scoped storage, which shows the bin took
            // its older-storage branch.
            assertEquals("Items are deleted for good after 15 days.", bin.requireView().findViewById<TextView>(R.id.cgallery_recycleBin_hint).text.toString())
            bin.selectFirst()
            bin.tap(R.id.select_recover_layout)
            // Restore asks through the app's confirm dialog; the null lastIntentSenderRequest
            // afterwards shows that no media store request was made.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
            idle()

            assertEquals(emptyList<String>(), bin.cells { it.isEmpty() })
            assertNull(shadowOf(screen).lastIntentSenderRequest)
            assertTrue(cameraFile().isFile)
            media.await("back in the gallery", { repository.dataSource.imageList.map { it.fileName to it.bucketName } }) { it == listOf("a.jpg" to "Camera") }
            media.awaitMain("select mode left", screen, { bin.inSelectMode }) { !it }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", realSdk)
        }
    }
}
