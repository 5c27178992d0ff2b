package gallery.repository

import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import app.pinyin.StoragePaths
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem
import kotlinx.coroutines.runBlocking
import mediastore.standin.MediaStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.annotation.GraphicsMode
import sort.SortManager
import java.time.Duration
import java.util.concurrent.Executors

/**
 * The album lists the screens ask GalleryRepository2 for: mode 3 (album picker, with its
 * SortManager), 5 (more-albums screen), 8 (album screen) and 16 (file manager, no sort).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryAlbumDataTest {
    /**
     * resolver is shared by the insert helpers and by the trash update in
     * recycleBinEntryCountsTheTrashedMedia.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver

    /**
     * The order matters: the public directory is redirected first, so the DCIM path read on the
     * next line lies under the storage the media store writes to; the provider is registered
     * before any test inserts a row.
     */
    @Before
    fun provider() {
        // Robolectric puts the public directories apart from the storage the media store writes to
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // StoragePaths is computed once per class loader, while each test has its own storage
        StoragePaths.camera = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}/Camera"
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
    }

    /**
     * Clearing the singletons is what makes repository() wait for a new instance; if one were left
     * set, its first await would return the previous test's repository at once.
     */
    @After
    fun reset() {
        worker.shutdown()
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
    }

    /**
     * 24 * 3600 * 1000 is 86,400,000 ms; the L on the last factor makes the product a Long, so
     * base + n * day stays in Long arithmetic.
     */
    private val day = 24 * 3600 * 1000L
    /** 2023-11-01 12:00 UTC; image n days later is newer. */
    private val base = 1_698_840_000_000L

    /**
     * Inserts the row with its name, relative folder (passed with a trailing slash) and DATE_TAKEN
     * in milliseconds, then writes a 40x30 JPEG through the returned Uri, so the row has file
     * content behind it; the Uri is returned for later updates such as trashing.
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

    /**
     * Unlike addImage, no file content is written, and every video goes to "Movies/", which is why
     * a "Movies" album shows among the bucket albums.
     */
    private fun addVideo(name: String, taken: Long): Uri =
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/")
            put(MediaStore.Video.Media.DATE_TAKEN, taken)
        })!!

    // Room refuses the main thread, as in the app
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Runs block on the single worker thread and blocks the caller until it returns, so reads run
     * one at a time in the order they were submitted; an exception in block comes back from get()
     * as an ExecutionException.
     */
    private fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    /** Runs the main looper and waits until [done] holds, as the app's threads work on. */
    private fun <T> await(what: String, get: () -> T, done: (T) -> Boolean): T {
        // The deadline is 20,000 ms of wall-clock time, and get is evaluated once before the loop,
        // so a condition that already holds returns without idling the looper.
        val deadline = System.currentTimeMillis() + 20000
        var last = offMain(get)
        while (!done(last)) {
            // The message carries the last polled value, e.g. "loaded: last was (true, (2, 1))"
            // when loading has not finished.
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what: last was $last")
            // Each round advances the main looper by 200 ms of shadow time so posted work runs,
            // then sleeps 20 ms of real time so the app's background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
            last = offMain(get)
        }
        return last
    }

    /** Starts the data as on a storage grant and waits until the repository holds the media. */
    private fun repository(images: Int, videos: Int = 0): GalleryRepository2 {
        // The four waits run in order: the instance exists, the lists are loaded, the Room rows
        // are written, and the titles are filled in; album calls made before all four hold could
        // see partial data.
        GalleryInitializer.getInstance().init(context)
        val repository = await("repository", { GalleryRepository2.instance }) { it != null }!!
        // Loading flag and both list sizes are compared in one nested pair, e.g. repository(2, 1)
        // waits for (false, (2, 1)); lists already at full size while still loading keep it
        // waiting.
        await("loaded", { repository.isDataLoading() to (repository.dataSource.imageList.size to repository.dataSource.videoList.size) }) {
            it == (false to (images to videos))
        }
        // the sync writes the rows that favourites and pins update
        await("stored", { repository.dao.getImageList().size to repository.dao.getAllVideos().size }) { it == images to videos }
        // the date fields (title is the day) are filled in after the load
        await("dates", { (repository.dataSource.imageList + repository.dataSource.videoList).map { it.title } }) { titles -> titles.all { it != null } }
        return repository
    }

    /**
     * provideAlbumData is a suspend call, so runBlocking runs it on the test thread and hands back
     * the finished list.
     */
    private fun GalleryRepository2.albums(mode: Int, sort: SortManager? = null): List<AlbumItem> =
        runBlocking { provideAlbumData(mode, 1, sort) }

    /** The bucket albums (type 0) and "other" entries (as "other:names") in list order. */
    private fun userAlbums(list: List<AlbumItem>): List<String?> =
        list.filter { it.type == 0 || it is OtherAlbumItem }.map { if (it is OtherAlbumItem) "other:${it.nameBuffer}" else it.albumName }

    /**
     * The !! makes a type-0 album with no path fail the test instead of counting as not the camera
     * album.
     */
    private fun isCamera(album: AlbumItem) = album.type == 0 && album.albumPath!!.endsWith("/DCIM/Camera")

    // ---- the album screen (mode 8) and the file manager (mode 16) ----

    @Test
    fun albumScreenShowsAllVideosCameraFavouritesAndRecycleBinBeforeTheAlbums() {
        // cam.jpg is the newest item (day 3), then trip.jpg (day 2), then the video (day 1), which
        // is why cam.jpg becomes the cover of the all-items entry.
        addImage("cam.jpg", "DCIM/Camera/", base + 3 * day)
        addImage("trip.jpg", "Pictures/Trips/", base + 2 * day)
        addVideo("clip.mp4", base + day)
        val list = repository(2, 1).albums(8)
        // Types in order: 1 all items, 2 videos, 0 camera, 3 favourites, 4 recycle bin, 7, then
        // two more type-0 albums, which userAlbums shows are Trips and Movies.
        assertEquals(listOf(1, 2, 0, 3, 4, 7, 0, 0), list.map { it.type })
        val all = list[0]
        // The all-items entry counts both images and the video, while the videos entry at index 1
        // counts the video only.
        assertEquals(2 to 1, all.imageCount!!.get() to all.videoCount!!.get())
        assertEquals("cam.jpg", all.cover!!.fileName)
        assertEquals(0 to 1, list[1].imageCount!!.get() to list[1].videoCount!!.get())
        assertTrue(isCamera(list[2]))
        assertEquals(listOf("Camera", "Trips", "Movies"), userAlbums(list))
    }

    @Test
    fun fileManagerShowsAllVideosAndCameraBeforeTheAlbums() {
        addImage("cam.jpg", "DCIM/Camera/", base + 3 * day)
        addImage("trip.jpg", "Pictures/Trips/", base + 2 * day)
        addVideo("clip.mp4", base + day)
        val list = repository(2, 1).albums(16)
        // The same sequence as mode 8 but without the favourites (3) and recycle bin (4) entries.
        assertEquals(listOf(1, 2, 0, 7, 0, 0), list.map { it.type })
        assertTrue(isCamera(list[2]))
        assertEquals(listOf("Camera", "Trips", "Movies"), userAlbums(list))
    }

    @Test
    fun favouritesEntryCountsTheFavourites() {
        // Only b.jpg and the video are marked, so a.jpg, though newer, is not the favourites
        // cover.
        addImage("a.jpg", "Pictures/Trips/", base + 2 * day)
        addImage("b.jpg", "Pictures/Trips/", base + day)
        addVideo("c.mp4", base)
        val repository = repository(2, 1)
        val picked = repository.dataSource.imageList.filter { it.fileName == "b.jpg" } + repository.dataSource.videoList
        runBlocking { repository.addToFavorite(picked, true, null) }
        val favourites = repository.albums(8).single { it.type == 3 }
        assertEquals(1 to 1, favourites.imageCount!!.get() to favourites.videoCount!!.get())
        assertEquals("b.jpg", favourites.cover!!.fileName)
    }

    @Test
    fun recycleBinEntryCountsTheTrashedMedia() {
        val a = addImage("a.jpg", "Pictures/Trips/", base + 2 * day)
        addImage("b.jpg", "Pictures/Trips/", base + day)
        val c = addVideo("c.mp4", base)
        val repository = repository(2, 1)
        // as the system does on a granted trash request
        for (uri in listOf(a, c)) {
            // The rows are trashed after repository() has finished loading, and the bin is read
            // right after with no await, so the counts must reflect the rows as they are at the
            // albums(8) call.
            resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_TRASHED, 1) }, null, null)
        }
        val bin = repository.albums(8).single { it.type == 4 }
        assertEquals(1 to 1, bin.imageCount!!.get() to bin.videoCount!!.get())
    }

    // ---- five albums shown, the rest folded into "other" and listed by the more screen ----

    private fun eightAlbums(): GalleryRepository2 {
        // A newest ... H oldest
        for ((i, name) in listOf("A", "B", "C", "D", "E", "F", "G", "H").withIndex()) {
            // taken is base + (20 - i) days: A at day 20 down to H at day 13, one image per
            // folder, so there are eight one-image albums ordered A newest to H oldest.
            addImage("$name.jpg", "Pictures/$name/", base + (20 - i) * day)
        }
        return repository(8)
    }

    @Test
    fun albumsBeyondFiveFoldIntoOtherAndTheMoreScreenListsThem() {
        val repository = eightAlbums()
        val list = repository.albums(8)
        // Five bucket albums are shown by name; F, G and H are folded into one OtherAlbumItem
        // whose names join with commas in the same order as its mergedItems.
        assertEquals(listOf("A", "B", "C", "D", "E", "other:F,G,H"), userAlbums(list))
        val other = list.last() as OtherAlbumItem
        assertEquals(listOf("F.jpg", "G.jpg", "H.jpg"), other.mergedItems.map { it.fileName })
        // The more screen lists just the folded albums; F, G, H are in the same order
        // alphabetically and by age, so this check does not tell the two orders apart.
        assertEquals(listOf("F", "G", "H"), repository.albums(5, SortManager(1, 1)).map { it.albumName })
    }

    @Test
    fun aPinnedAlbumComesFirstUntilItIsUnpinned() {
        val repository = eightAlbums()
        // H is looked up on the more screen because it is not among the five shown albums.
        val h = repository.albums(5, SortManager(1, 1)).single { it.albumName == "H" }
        // The first call pins H; with H first, E is pushed into "other", which now reads E,F,G.
        runBlocking { repository.markAlbumTopSuspend(h) }
        val pinned = repository.albums(8)
        assertEquals(listOf("H", "A", "B", "C", "D", "other:E,F,G"), userAlbums(pinned))
        assertTrue(pinned.single { it.albumName == "H" }.isTop)
        // The second call is given the album from the pinned list, whose isTop is true, and it
        // unpins H, restoring the original order.
        runBlocking { repository.markAlbumTopSuspend(pinned.single { it.albumName == "H" }) }
        assertEquals(listOf("A", "B", "C", "D", "E", "other:F,G,H"), userAlbums(repository.albums(8)))
    }

    // ---- the album picker (mode 3) in each SortManager order ----

    /** Newest first: Mountains (3 images, day 24), Zoo (1, day 18), 北京 (2, day 12). */
    private fun threeAlbums(): GalleryRepository2 {
        // Fixture: Mountains holds 3 images (days 23 to 21), Zoo 1 image (day 17) and 北京 2 images
        // (days 11 and 10).
        addImage("m1.jpg", "Pictures/Mountains/", base + 23 * day)
        addImage("m2.jpg", "Pictures/Mountains/", base + 22 * day)
        addImage("m3.jpg", "Pictures/Mountains/", base + 21 * day)
        addImage("z.jpg", "Pictures/Zoo/", base + 17 * day)
        addImage("b1.jpg", "Pictures/北京/", base + 11 * day)
        addImage("b2.jpg", "Pictures/北京/", base + 10 * day)
        return repository(6)
    }

    @Test
    fun pickerSortsByPinyinNameEitherWay() {
        val repository = threeAlbums()
        // 北京 comes first because it is compared by its pinyin reading, which begins with b, before
        // M and Z; second argument 2 reverses the order.
        assertEquals(listOf("北京", "Mountains", "Zoo"), repository.albums(3, SortManager(1, 1)).map { it.albumName })
        assertEquals(listOf("Zoo", "Mountains", "北京"), repository.albums(3, SortManager(1, 2)).map { it.albumName })
    }

    @Test
    fun pickerSortsBySizeSmallestFirst() {
        // Item counts: Zoo 1, 北京 2, Mountains 3.
        assertEquals(listOf("Zoo", "北京", "Mountains"), threeAlbums().albums(3, SortManager(2, 1)).map { it.albumName })
    }

    @Test
    fun pickerSortsByTitleDate() {
        // 北京's items are the oldest and Mountains' the newest, giving 北京, Zoo, Mountains.
        assertEquals(listOf("北京", "Zoo", "Mountains"), threeAlbums().albums(3, SortManager(3, 1)).map { it.albumName })
    }

    @Test
    fun pickerSortsByNameLength() {
        // Lengths are 2 characters for 北京, 3 for Zoo and 9 for Mountains.
        assertEquals(listOf("北京", "Zoo", "Mountains"), threeAlbums().albums(3, SortManager(4, 1)).map { it.albumName })
    }

    // ---- an album's items ----

    @Test
    fun albumDetailGivesTheAlbumsItemsNewestFirst() {
        addImage("old.jpg", "Pictures/Trips/", base)
        addImage("cam.jpg", "DCIM/Camera/", base + 2 * day)
        addImage("new.jpg", "Pictures/Trips/", base + 3 * day)
        addVideo("clip.mp4", base + day)
        val repository = repository(3, 1)
        val list = repository.albums(8)
        // Maps provideAlbumDetailData's items to file names so the order can be compared directly.
        fun detail(album: AlbumItem) = runBlocking { repository.provideAlbumDetailData(album) }.map { it.fileName }
        assertEquals(listOf("new.jpg", "old.jpg"), detail(list.single { it.albumName == "Trips" }))
        // The all-items entry merges every folder and the video, newest first: new (day 3), cam
        // (day 2), clip (day 1), old (day 0).
        assertEquals(listOf("new.jpg", "cam.jpg", "clip.mp4", "old.jpg"), detail(list.single { it.type == 1 }))
        assertEquals(listOf("clip.mp4"), detail(list.single { it.type == 2 }))
    }
}
