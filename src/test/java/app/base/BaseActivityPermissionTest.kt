/*
 * Robolectric tests drive a screen that checks storage on create through the runtime permission
 * flow. The screen asks for storage during setup. The test then hands back grant or denial results
 * through the activity's result dispatch. It asserts on the permissions requested, the confirm
 * dialog shown and the activities started for result. A MediaStandIn content provider is
 * registered before each test so the grant path has an image row to read. The gallery repository
 * singletons are closed and cleared after each test so no database outlives it.
 */
package app.base

import android.Manifest
import android.content.ContentValues
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import app.dialog2.ConfirmDialog
import app.util.PermissionHelper
import gallery.repository.GalleryRepository
import gallery.repository.GalleryRepository2
import mediastore.standin.MediaStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration
import java.util.concurrent.Executors

/** A gallery screen that checks storage on create, as the album and picker screens do. */
class StorageCheckingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called after super.onCreate, so the request is already recorded by the shadow when
        // start() returns.
        checkAndRequestPermissions()
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BaseActivityPermissionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same array the screen asks for, so the results built from it line up with the request
     * index by index.
     */
    private val storage = PermissionHelper.getStoragePermissions()
    /**
     * One worker thread for Room reads, which Room refuses on the main thread; the polling loop at
     * the end submits its query here.
     */
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun provider() {
        // Content resolver calls for MediaStandIn.AUTHORITY are served by this provider, which the
        // MediaStore insert in the grant test goes through.
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
    }

    @After
    fun reset() {
        worker.shutdown()
        // The database is closed before the instance is dropped, so the next test's getInstance
        // opens a fresh one instead of reusing an open handle.
        GalleryRepository2.instance?.database?.close()
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
    }

    /**
     * setup() runs create, start and resume, so the storage request from onCreate has already gone
     * out.
     */
    private fun start() = Robolectric.buildActivity(StorageCheckingActivity::class.java).setup().get()

    /** Hands the system's answer to the screen the way the framework does after its prompt. */
    private fun answer(activity: BaseActivity, code: Int, permissions: Array<String>, results: IntArray) {
        // These are the extras the framework puts into the result of its permission prompt.
        val data = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
        // The "@android:requestPermissions:" who-string makes dispatchActivityResult route the
        // result to onRequestPermissionsResult rather than onActivityResult.
        ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchActivityResult",
            ClassParameter.from(String::class.java, "@android:requestPermissions:"),
            ClassParameter.from(Int::class.javaPrimitiveType, code),
            ClassParameter.from(Int::class.javaPrimitiveType, Activity.RESULT_OK),
            ClassParameter.from(Intent::class.java, data),
            ClassParameter.from(String::class.java, "test"))
    }

    /**
     * Each read of nextStartedActivityForResult removes that entry, and the sequence ends at the
     * first null, so this drains the queue.
     */
    private fun startedForResult(activity: BaseActivity) = generateSequence { shadowOf(activity).nextStartedActivityForResult }.toList()

    private fun denied() = IntArray(storage.size) { PackageManager.PERMISSION_DENIED }

    /**
     * The latest dialog must be a ConfirmDialog that is showing with visible content before its
     * confirm view is returned for clicking.
     */
    private fun confirmOfLatestDialog() = (ShadowDialog.getLatestDialog() as ConfirmDialog).also {
        assertTrue(it.isShowing)
        assertEquals(View.VISIBLE, it.contentView.visibility)
    }.confirmView

    @Test
    fun storageIsAskedForWithCode18WhenNotHeld() {
        val activity = start()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(18, request.requestCode)
        assertEquals(storage.toList(), request.requestedPermissions.toList())
    }

    @Test
    fun aPermanentDenialLeadsToTheAppsSettingsPage() {
        val activity = start()
        // No rationale flag is set, so after this denial the system would not prompt again and the
        // screen treats it as permanent.
        answer(activity, 18, storage, denied())
        confirmOfLatestDialog().performClick()
        // single fails if no settings intent was started, or more than one.
        val started = startedForResult(activity).single { it.intent.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals(20, started.requestCode)
        assertEquals("package:" + app.packageName, started.intent.dataString)
    }

    @Test
    fun aDenialTheSystemStillPromptsForIsAskedAgainFromTheDialog() {
        // With rationale true for every storage permission, the denial is one the system can still
        // prompt for.
        storage.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val activity = start()
        val first = shadowOf(activity).lastRequestedPermission
        answer(activity, 18, storage, denied())
        confirmOfLatestDialog().performClick()
        val again = shadowOf(activity).lastRequestedPermission
        // A different request object shows that a second request was made, not that the first one
        // is still the last.
        assertNotSame(first, again)
        assertEquals(18, again.requestCode)
        assertTrue(startedForResult(activity).none { it.intent.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
    }

    @Test
    fun aGrantAsksForMediaLocationThenStartsTheGallerysData() {
        // The row gets a display name, a relative path and a date taken, and the next step writes
        // a 4×3 JPEG into it, so the gallery has one real image to load.
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "a.jpg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/")
            put(MediaStore.Images.Media.DATE_TAKEN, 1_600_000_000_000)
        })!!
        app.contentResolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val activity = start()
        // The package manager is made to report storage as held, matching the granted results
        // passed in next.
        shadowOf(app).grantPermissions(*storage)
        answer(activity, 18, storage, IntArray(storage.size) { PackageManager.PERMISSION_GRANTED })
        val location = shadowOf(activity).lastRequestedPermission
        assertEquals(19, location.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_MEDIA_LOCATION), location.requestedPermissions.toList())
        // The gallery's data has not started yet; it waits until the media-location request is
        // answered.
        assertEquals(null, GalleryRepository2.instance)

        // Even a denied media location lets the gallery go on and load its data.
        answer(activity, 19, location.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The loop polls for up to 20 s. Each round idles the main looper 200 ms, then reads the
        // image list on the worker. It stops once the list is exactly ["a.jpg"] and throws with
        // the rows last seen when time runs out.
        val deadline = System.currentTimeMillis() + 20000
        var names: List<String?> = emptyList()
        while (names != listOf("a.jpg")) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("rows: $names")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
            // A missing repository or DAO counts as an empty list, so the loop keeps waiting
            // instead of failing.
            names = worker.submit<List<String?>> { GalleryRepository2.instance?.dao?.getImageList()?.map { it.fileName } ?: emptyList() }.get()
        }
    }
}
