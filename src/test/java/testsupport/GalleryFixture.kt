package testsupport

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import app.pinyin.StoragePaths
import app.security.SecurePreferences
import app.util.ThemeManager
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryRepository
import gallery.repository.GalleryRepository2
import mediastore.standin.MediaStandIn
import org.greenrobot.eventbus.EventBus
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors

/**
 * The gallery screens' tests' set-up, as a rule: the media store stand-in registered over the
 * storage folder that StoragePaths keeps, media permissions granted, a new default EventBus; and
 * afterwards the gallery's database closed, its repositories, theme and preferences
 * forgotten and the media folders removed.
 */
class GalleryFixture : ExternalResource() {
    val context = RuntimeEnvironment.getApplication()
    private val worker = Executors.newSingleThreadExecutor()
    /** StoragePaths keeps the public folders it first saw, maybe in an earlier test: the stand-in keeps its files there too. */
    lateinit var storage: File

    override fun before() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        storage = File(StoragePaths.image).parentFile!!.apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        StoragePaths.camera = "${StoragePaths.dcim}/Camera"
        // Files an earlier test class left would give this test's names a " (1)".
        removeMedia()
        // Robolectric empties the main looper after each test: an earlier test's main-thread
        // message of the default EventBus may have gone with it, and that bus then delivers no more
        // background events (MemoryUpdatedEvent) to main-thread subscribers. Each test gets a new bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        shadowOf(context).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        ThemeManager.instance = null
    }

    override fun after() {
        worker.shutdown()
        ThemeManager.instance = null
        SecurePreferences.getInstance(context).defaultPrefs.edit().clear().commit()
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
        removeMedia()
        quitWorkerThreads()
        forgetFinishedLists()
    }

    private fun removeMedia() = listOf("DCIM", "Pictures", "Movies").forEach { File(storage, it).deleteRecursively() }

    /** A 40x30 JPEG in folder (a relative path such as "DCIM/Camera/"), taken at [taken]. */
    fun addImage(name: String, folder: String, taken: Long): Uri {
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
            put(MediaStore.Images.Media.DATE_TAKEN, taken)
        })!!
        resolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return uri
    }

    /** A video of [durationMs] in folder (a relative path such as "DCIM/Camera/"), taken at [taken]; its file holds a few bytes. */
    fun addVideo(name: String, folder: String, taken: Long, durationMs: Long): Uri {
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
            put(MediaStore.Video.Media.DATE_TAKEN, taken)
            put(MediaStore.Video.Media.DURATION, durationMs)
            put(MediaStore.MediaColumns.WIDTH, 1920)
            put(MediaStore.MediaColumns.HEIGHT, 1080)
        })!!
        resolver.openOutputStream(uri)!!.use { it.write(ByteArray(64)) }
        return uri
    }

    /** Room refuses the main thread, as in the app. */
    fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    /** Runs the main looper and waits until [done] holds for what [get] reads off the main thread. */
    fun <T> await(what: String, get: () -> T, done: (T) -> Boolean): T {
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

    /** Runs the main looper, laying out [activity]'s window when given, until [done] holds on the main thread. */
    fun <T> awaitMain(what: String, activity: Activity? = null, get: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            activity?.window?.decorView?.let { root ->
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
                root.layout(0, 0, 1080, 4000)
            }
            val last = get()
            if (done(last)) return last
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what: last was $last")
            Thread.sleep(20)
        }
    }

    /** Starts the gallery's data as a storage grant does, and waits until [images] (and [videos]) are loaded, the images stored and dated. */
    fun startData(images: Int, videos: Int = 0): GalleryRepository2 {
        GalleryInitializer.getInstance().init(context)
        val repository = await("repository", { GalleryRepository2.instance }) { it != null }!!
        await("loaded", { Triple(repository.isDataLoading(), repository.dataSource.imageList.size, repository.dataSource.videoList.size) }) { it == Triple(false, images, videos) }
        await("stored", { repository.dao.getImageList().size }) { it == images }
        await("dates", { repository.dataSource.imageList.map { it.title } }) { titles -> titles.all { it != null } }
        return repository
    }

    companion object {
        /**
         * The gallery's repository, its players and the editor's dispatchers each start a handler
         * thread that the app ends with its process; the tests share one process, and each such
         * looper left running slows every later test's clock: a test's clean-up quits them.
         */
        fun quitWorkerThreads() = Thread.getAllStackTraces().keys.filterIsInstance<android.os.HandlerThread>()
            .filter { it.name in setOf("data-repo", "TaskDispatcher", "gallery-media-player") }
            .forEach { it.quit() }

        /** RecyclerView's prefetcher keeps every list attached to a window; a finished test's lists stay attached, and each later scroll would prefetch for them too. */
        fun forgetFinishedLists() {
            val worker = (Class.forName("androidx.recyclerview.widget.GapWorker").getDeclaredField("sGapWorker").apply { isAccessible = true }.get(null) as ThreadLocal<*>).get() ?: return
            (worker.javaClass.getDeclaredField("mRecyclerViews").apply { isAccessible = true }.get(worker) as MutableList<*>).clear()
        }
    }
}
