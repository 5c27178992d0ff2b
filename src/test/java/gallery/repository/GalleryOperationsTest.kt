/*
 * Drives each gallery job through GalleryRepository2 as the screens do, then checks three places:
 * the files under the public storage root, the rows the MediaStandIn provider keeps for them, and
 * the gallery database read through the repository's dao. Each test inserts images through the
 * content resolver, lets GalleryInitializer build the repository, and waits in started until the
 * first sync has filled the data source's list. Jobs that change the store set off a delayed
 * reload, so settle runs before any check of the screens' list. Database and repository reads go
 * through offMain on one worker thread, and await polls them while moving the main looper forward.
 */
package gallery.repository

import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.gallery.data.SyncCallback
import app.pinyin.StoragePaths
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import kotlinx.coroutines.runBlocking
import mediastore.standin.MediaStandIn
import org.apache.commons.io.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors

/**
 * Each job driven through GalleryRepository2 as the screens call it, on a legacy (SDK 29) device
 * where the app moves the files and writes the media store itself (the private album also on
 * API 35, where confirmMoveMediaToPrivate follows the user's consent); checks the media store
 * stand-in's rows and files and the gallery database afterwards.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryOperationsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver
    /**
     * Read when the test object is built, before start() sets SDK_INT to 29, so reset() and the
     * scoped-storage test can put the runner's own level back.
     */
    private val realSdk = Build.VERSION.SDK_INT
    private lateinit var repository: GalleryRepository2

    @Before
    fun start() {
        // StoragePaths keeps the public folders it first saw for the whole run: the store's root is
        // put there, as on a device, and emptied for each test.
        val root = File(StoragePaths.image).parentFile!!
        // Deleting and recreating the root gives each test an empty storage tree, so names such as
        // a.jpg left by an earlier test cannot clash.
        FileUtils.deleteDirectory(root)
        root.mkdirs()
        // Both the external storage directory and the public directory resolve to the same root,
        // so paths built with root() match the paths the checks expect, such as Download/a.jpg.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath())
        // Registers MediaStandIn under its authority, so MediaStore URIs used through the resolver
        // reach it and the inserts in addImage land there.
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        // SDK 29 puts the repository on the legacy path, where it moves files and edits store rows
        // itself; the scoped-storage test sets the real level back first.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
    }

    @After
    fun reset() {
        // SDK_INT is static, so without this the changed level would outlive this test object.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", realSdk)
        // Stops the worker thread that offMain uses; each test object creates its own.
        worker.shutdown()
        // Closing the database and clearing both singletons makes the next test's init() build a
        // new repository on the emptied storage instead of reusing this one.
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
    }

    /**
     * Inserts a store row for name in folder, then writes a 40×30 JPEG through the row's URI so
     * the row has a real file behind it; the returned URI's last segment is the store id.
     */
    private fun addImage(name: String, folder: String, taken: Long): Uri {
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
            put(MediaStore.Images.Media.DATE_TAKEN, taken)
        })!!
        resolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return uri
    }

    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Runs block on the single worker thread and blocks until it returns; Future.get rethrows a
     * failure wrapped in ExecutionException. Repository and dao reads go here so they never run on
     * the main thread that Robolectric gives the test.
     */
    private fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    /**
     * Polls get off the main thread until done accepts its value, for at most 20 s. Between polls
     * it moves the main looper 200 ms forward so posted and delayed work fires, and sleeps 20 ms
     * of real time for background threads. On time-out it fails with the name and the last value,
     * for example "first sync: last was (0, true)".
     */
    private fun <T> await(what: String, get: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 20000
        var last = offMain(get)
        while (!done(last)) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what: last was $last")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
            last = offMain(get)
        }
        return last
    }

    /** Lets the reload that the media store's change notices start (after 1 s) run to its end. */
    private fun settle() {
        // 1 500 ms of looper time passes the reload's 1 s delay, and 300 ms of real time lets it
        // begin before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        Thread.sleep(300)
        // The reload counts as finished only when the sync lock is free and isDataLoading() is
        // false at the same poll.
        await("reload", { repository.dataSource.syncLock.isLocked || repository.isDataLoading() }) { !it }
    }

    /** Starts the data as the app does and waits until the screens' list holds [count] images. */
    private fun started(count: Int) {
        GalleryInitializer.getInstance().init(context)
        // init() may create the instance later, so it is polled rather than read once.
        repository = await("repository", { GalleryRepository2.instance }) { it != null }!!
        // The pair must match as a whole: a list of the right size that is still loading does not
        // count as synced.
        await("first sync", { repository.dataSource.imageList.size to repository.isDataLoading() }) { it == count to false }
        // Lets a reload that is still pending from start-up finish, so it does not run in the
        // middle of a test.
        settle()
    }

    /** The item as the screens hold it (the data source's list). */
    private fun shown(name: String): ImageItem = repository.dataSource.imageList.first { it.fileName == name }

    /**
     * The gallery database row for a store id, or null once it is deleted; several tests use null
     * to show that an old id is gone.
     */
    private fun row(id: Int) = offMain { repository.dao.getImage(id) }

    /** The stand-in's row for [path], as (_id, is_trashed), or null. */
    private fun storeRow(path: String): Pair<Long, Int>? =
        resolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_id", "is_trashed"), "_data=?", arrayOf(path), null)!!.use {
            // Only the first match is read; rows that stay in place are expected to have
            // is_trashed 0.
            if (it.moveToFirst()) it.getLong(0) to it.getInt(1) else null
        }

    private fun root() = Environment.getExternalStorageDirectory()

    /** The recycle bin screen's list. */
    private fun bin(): List<MediaItem> = offMain { runBlocking { repository.dataSource.provideRecycleBinData(0) } }

    @Test
    fun favouriteIsAddedAndRemoved() {
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        started(1)
        val item = shown("a.jpg")
        // true adds to favourites; the later call with false removes the item again.
        runBlocking { repository.addToFavorite(listOf(item), true, null) }
        assertTrue(row(item.mediaId)!!.isFavorite)
        await("shown as favourite", { shown("a.jpg").isFavorite }) { it }
        // The favourite also appears among getCachedImages, and that list is empty again once the
        // item is removed.
        assertEquals(listOf(item.mediaId), offMain { repository.dao.getCachedImages().map { it.mediaId } })
        settle()
        // The file and its media store row stay where they were.
        assertEquals(item.mediaId.toLong() to 0, storeRow(item.path2!!))
        // A reload that runs meanwhile must not clear the flag, as the database check after settle
        // shows.
        assertTrue(File(item.path2!!).isFile)
        assertTrue(row(item.mediaId)!!.isFavorite)

        runBlocking { repository.addToFavorite(listOf(shown("a.jpg")), false, null) }
        assertFalse(row(item.mediaId)!!.isFavorite)
        await("shown as not favourite", { shown("a.jpg").isFavorite }) { !it }
        assertEquals(emptyList<Int>(), offMain { repository.dao.getCachedImages().map { it.mediaId } })
        assertEquals(item.mediaId.toLong() to 0, storeRow(item.path2!!))
    }

    @Test
    fun privateAlbumTakesTheFileOutOfTheGalleryAndRestoreBringsItBack() {
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        started(1)
        val item = shown("a.jpg")
        val original = item.path2!!
        // On SDK 29 the move finishes within this call: the file goes to Download under the root
        // and its store row is deleted.
        val moved = runBlocking { repository.moveToPrivateAlbum(listOf(item), NoProgress) }
        assertEquals(1, moved.size)
        val hidden = File(root(), "Download/a.jpg")
        assertTrue(hidden.isFile)
        assertFalse(File(original).exists())
        assertNull(storeRow(original))
        // The database row keeps the old store id and is marked copied, with copiedPath at the
        // hidden file; this is the row that PrivateDataLoader lists.
        val private = row(item.mediaId)!!
        assertTrue(private.isCopied)
        assertEquals(hidden.path, private.copiedPath)
        settle()
        assertEquals(listOf(item.mediaId), offMain { runBlocking { PrivateDataLoader(repository, 1)() } }.map { it.mediaId })
        // The screens' list drops the item only after the reload, so this is a wait and not a
        // single check.
        assertTrue(await("left the list", { repository.dataSource.imageList.none { it.fileName == "a.jpg" } }) { it })

        // The private album screen lists the private rows of the database.
        val restored = runBlocking { repository.restoreFromPrivateAlbum(offMain { runBlocking { PrivateDataLoader(repository, 1)() } }, NoProgress) }
        assertEquals(1, restored.size)
        assertTrue(File(original).isFile)
        assertFalse(hidden.exists())
        // Restore inserts a fresh store row at the original path, so its id differs from the old
        // one. The old database row is removed, and a new row under the new id holds the original
        // path with no copy fields.
        val newRow = storeRow(original)!!
        assertNotEquals(item.mediaId.toLong(), newRow.first)
        assertNull(row(item.mediaId))
        val back = row(newRow.first.toInt())!!
        assertFalse(back.isCopied)
        assertNull(back.copiedPath)
        assertEquals(original, back.path2)
        settle()
        // After restore the private album is empty and the screens' list holds only the new id.
        assertEquals(emptyList<Int>(), offMain { runBlocking { PrivateDataLoader(repository, 1)() } }.map { it.mediaId })
        assertEquals(listOf(newRow.first.toInt()), repository.dataSource.imageList.map { it.mediaId })
    }

    @Test
    fun onScopedStorageThePrivateAlbumTakesTheFileOnceTheUserConsents() {
        // Back to the runner's own SDK level, where the originals are deleted through
        // MediaStore.createDeleteRequest with the user's consent, and confirmMoveMediaToPrivate
        // finishes the repository's move.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", realSdk)
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        started(1)
        val item = shown("a.jpg")
        val original = item.path2!!
        val moved = runBlocking { repository.moveToPrivateAlbum(listOf(item), NoProgress) }
        // The returned items already carry the copiedPath in StoragePaths.downloadDir before the
        // move is confirmed.
        val hidden = File(StoragePaths.downloadDir, "a.jpg")
        assertEquals(listOf(hidden.path), moved.map { it.copiedPath })
        // The screen has MediaStore delete the originals with the user's consent, then confirms.
        MediaStore.createDeleteRequest(resolver, moved.map { it.contentUri })
        // Confirmation is what leaves the original file and its store row gone, as the checks
        // after it show.
        runBlocking { repository.confirmMoveMediaToPrivate(moved) }
        assertTrue(hidden.isFile)
        assertFalse(File(original).exists())
        assertNull(storeRow(original))
        val private = row(item.mediaId)!!
        assertTrue(private.isCopied)
        assertEquals(hidden.path, private.copiedPath)
        settle()
        assertEquals(listOf(item.mediaId), offMain { runBlocking { PrivateDataLoader(repository, 1)() } }.map { it.mediaId })
        // The list is checked by its size because the only image has left it.
        await("moved file off the list", { repository.dataSource.imageList.size }) { it == 0 }

        val restored = runBlocking { repository.restoreFromPrivateAlbum(offMain { runBlocking { PrivateDataLoader(repository, 1)() } }, NoProgress) }
        assertEquals(1, restored.size)
        assertTrue(File(original).isFile)
        assertFalse(hidden.exists())
        val newRow = storeRow(original)!!
        // As on SDK 29, restore ends with a new store id and drops the old database row.
        assertNull(row(item.mediaId))
        val back = row(newRow.first.toInt())!!
        assertFalse(back.isCopied)
        assertEquals(original, back.path2)
        settle()
        assertEquals(emptyList<Int>(), offMain { runBlocking { PrivateDataLoader(repository, 1)() } }.map { it.mediaId })
        assertEquals(listOf(newRow.first.toInt()), repository.dataSource.imageList.map { it.mediaId })
    }

    @Test
    fun trashMovesTheFileToTheRecycleBinAndRestoreBringsItBack() {
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        started(1)
        val item = shown("a.jpg")
        val original = item.path2!!
        // Trashing moves the file into Documents under the root and deletes its store row. The
        // database row stays, marked recycled with recyclePath set, and bin() lists it.
        runBlocking { repository.moveMediaToTrash(listOf(item), NoProgress) }
        val binned = File(root(), "Documents/a.jpg")
        assertTrue(binned.isFile)
        assertFalse(File(original).exists())
        assertNull(storeRow(original))
        val recycled = row(item.mediaId)!!
        assertTrue(recycled.isRecycled)
        assertEquals(binned.path, recycled.recyclePath)
        settle()
        // After the reload the screens' list is empty, while the recycle bin still lists the item
        // under its old id.
        assertTrue(repository.dataSource.imageList.isEmpty())
        val bin = bin()
        assertEquals(listOf(item.mediaId), bin.map { it.mediaId })

        // Recovery takes the items as bin() returned them. As with a private-album restore, it
        // yields a new store row and a new database row with the recycle fields cleared.
        runBlocking { repository.recoverMediaFromTrash(bin, NoProgress) }
        assertTrue(File(original).isFile)
        assertFalse(binned.exists())
        val newRow = storeRow(original)!!
        assertNull(row(item.mediaId))
        val back = row(newRow.first.toInt())!!
        assertFalse(back.isRecycled)
        assertNull(back.recyclePath)
        settle()
        assertEquals(listOf(newRow.first.toInt()), repository.dataSource.imageList.map { it.mediaId })
        assertTrue(bin().isEmpty())
    }

    @Test
    fun aTakenNameInTheRecycleBinOrThePrivateAlbumGivesAFreeName() {
        // Each name is used twice in different folders, so trashing both a.jpg files into one
        // folder and hiding both b.jpg files into another forces a name clash in each.
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        addImage("a.jpg", "Pictures/Trips/", 1_700_000_000_000)
        addImage("b.jpg", "DCIM/Camera/", 1_600_000_000_001)
        addImage("b.jpg", "Pictures/Trips/", 1_700_000_000_001)
        started(4)
        val items = repository.dataSource.imageList.toList()
        runBlocking { repository.moveMediaToTrash(items.filter { it.fileName == "a.jpg" }, NoProgress) }
        runBlocking { repository.moveToPrivateAlbum(items.filter { it.fileName == "b.jpg" }, NoProgress) }
        val binned = items.filter { it.fileName == "a.jpg" }.map { row(it.mediaId)!!.recyclePath!! }.sorted()
        // The clash gets a suffix before the extension, giving a.jpg and a(1).jpg. Sorted as
        // strings, "a(1).jpg" comes first because '(' sorts before '.'.
        assertEquals(listOf("a(1).jpg", "a.jpg"), binned.map { File(it).name })
        val hidden = items.filter { it.fileName == "b.jpg" }.map { row(it.mediaId)!!.copiedPath!! }.sorted()
        assertEquals(listOf("b(1).jpg", "b.jpg"), hidden.map { File(it).name })
        // All four paths exist, so no file overwrote another.
        assertTrue((binned + hidden).all { File(it).isFile })
    }

    @Test
    fun deleteForeverFromTheRecycleBinRemovesOnlyTheBinnedFile() {
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        started(1)
        val item = shown("a.jpg")
        runBlocking { repository.moveMediaToTrash(listOf(item), NoProgress) }
        // A new photo takes the freed name meanwhile.
        val newUri = addImage("a.jpg", "DCIM/Camera/", 1_700_000_000_000)
        // The reload picks up the new photo as its own store row at the original path.
        settle()
        val bin = bin()
        val progress = Recording()
        // Deleting forever must remove only the binned copy in Documents and leave the new photo
        // at the original path alone.
        runBlocking { repository.deleteMediaForever(bin, progress) }
        // The screen leaves its select mode on onComplete.
        assertEquals(listOf("total 1", "progress 1", "complete"), progress.calls)
        assertFalse(File(StoragePaths.documentsDir, "a.jpg").exists())
        // The recycled row is gone. The file and store row at the original path now belong to the
        // new photo, whose id is the last segment of newUri.
        assertNull(row(item.mediaId))
        assertTrue(File(item.path2!!).isFile)
        assertEquals(newUri.lastPathSegment!!.toLong() to 0, storeRow(item.path2!!))
        settle()
        // The database then holds only the new photo.
        assertEquals(listOf(newUri.lastPathSegment!!.toInt()), offMain { repository.dao.getImageList() }.map { it.mediaId })
        assertTrue(bin().isEmpty())
    }

    @Test
    fun renameRenamesTheFileTheStoreRowAndTheDatabaseRow() {
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        started(1)
        val item = shown("a.jpg")
        val newPath = File(File(item.path2!!).parentFile, "b.jpg").path
        // renameItem takes the new name and the full new path, built here in the same folder, and
        // returns the renamed item.
        val renamed = runBlocking { repository.renameItem(item, "b.jpg", newPath) }!!
        assertEquals("b.jpg", renamed.fileName)
        assertTrue(File(newPath).isFile)
        assertFalse(File(item.path2!!).exists())
        // A rename keeps the store id: the row at the new path has the old id and is_trashed 0.
        assertEquals(item.mediaId.toLong() to 0, storeRow(newPath))
        val dbRow = row(item.mediaId)!!
        assertEquals("b.jpg", dbRow.fileName)
        assertEquals(newPath, dbRow.path2)
        settle()
        assertEquals(listOf("b.jpg"), repository.dataSource.imageList.map { it.fileName })
        // The reload must not bring back the old path.
        assertEquals(newPath, row(item.mediaId)!!.path2)
    }

    @Test
    fun copyToAnExistingAlbumAndToANewAlbumKeepsTheOriginal() {
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        addImage("b.jpg", "Pictures/Trips/", 1_700_000_000_000)
        started(2)
        val a = shown("a.jpg")
        // The Trips album comes from the data provider's album list, as the screens pass it.
        val trips = repository.dataSource.createDataProvider().getAlbumItems().first { it.albumName == "Trips" }
        // An existing album's copy goes into its folder, Pictures/Trips. copyToNewAlbum creates
        // Pictures/Fresh, as the paths checked below show.
        runBlocking { repository.copyToExistAlbum(trips, mutableListOf<MediaItem>(a), NoProgress) }
        val inTrips = File(root(), "Pictures/Trips/a.jpg").path
        runBlocking { repository.copyToNewAlbum("Fresh", mutableListOf<MediaItem>(a), NoProgress) }
        val inFresh = File(root(), "Pictures/Fresh/a.jpg").path
        // Each copy has its own store row and a database row under that id, whose bucketName is
        // the copy's folder name.
        for (copy in listOf(inTrips, inFresh)) {
            assertTrue(copy, File(copy).isFile)
            val copyRow = storeRow(copy)!!
            val dbRow = row(copyRow.first.toInt())!!
            assertEquals(copy, dbRow.path2)
            assertEquals(File(copy).parentFile!!.name, dbRow.bucketName)
        }
        // The original stays in its album, in the store and in the database.
        assertTrue(File(a.path2!!).isFile)
        assertEquals(a.mediaId.toLong() to 0, storeRow(a.path2!!))
        assertEquals(a.path2, row(a.mediaId)!!.path2)
        settle()
        // Four rows: a, b and the two copies.
        assertEquals(4, offMain { repository.dao.getImageList() }.size)
        assertEquals(listOf("a.jpg", "a.jpg", "a.jpg", "b.jpg"), repository.dataSource.imageList.map { it.fileName }.sortedBy { it })
        assertEquals(listOf("Camera", "Fresh", "Trips"), repository.dataSource.createDataProvider().getAlbumItems().map { it.albumName }.sortedBy { it })
    }

    @Test
    fun moveToAnAlbumTakesTheItemOutOfItsOldAlbum() {
        addImage("a.jpg", "DCIM/Camera/", 1_600_000_000_000)
        addImage("b.jpg", "Pictures/Trips/", 1_700_000_000_000)
        started(2)
        val a = shown("a.jpg")
        val trips = repository.dataSource.createDataProvider().getAlbumItems().first { it.albumName == "Trips" }
        // The pair holds the items taken out, here the old a, and the new items at the target.
        val (replaced, moved) = runBlocking { repository.moveToExistAlbum(trips, mutableListOf<MediaItem>(a), NoProgress) }
        assertEquals(listOf(a.mediaId), replaced.map { it.mediaId })
        val target = File(root(), "Pictures/Trips/a.jpg").path
        assertEquals(listOf(target), moved.map { it.path2 })
        assertTrue(File(target).isFile)
        // The old file and store row are gone, and the new store row has a new id. The old
        // database row is therefore dropped, and the new one carries the Trips bucket id and name.
        assertFalse(File(a.path2!!).exists())
        assertNull(storeRow(a.path2!!))
        val newRow = storeRow(target)!!
        assertNull(row(a.mediaId))
        val dbRow = row(newRow.first.toInt())!!
        assertEquals(target, dbRow.path2)
        assertEquals(trips.bucketId, dbRow.bucketId)
        assertEquals("Trips", dbRow.bucketName)
        settle()
        // After the reload the database lists only the two files in Trips.
        assertEquals(listOf(target, File(root(), "Pictures/Trips/b.jpg").path).sorted(), offMain { repository.dao.getImageList() }.map { it.path2 }.sortedBy { it })
    }

    /**
     * Records each callback as a string in call order, so a test can compare the exact sequence;
     * one item gives total 1, progress 1, complete.
     */
    private class Recording : SyncCallback {
        val calls = ArrayList<String>()
        override fun onTotal(total: Int) { calls.add("total $total") }
        override fun onProgress(progress: Int) { calls.add("progress $progress") }
        override fun onComplete() { calls.add("complete") }
    }

    /**
     * Ignores every callback, for jobs whose progress the test does not check.
     */
    private object NoProgress : SyncCallback {
        override fun onTotal(total: Int) {}
        override fun onProgress(progress: Int) {}
        override fun onComplete() {}
    }
}
