package com.fenvaro.lib.photos.editor

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.edit.ImageSaver
import app.util.ArrayUtils
import com.bumptech.glide.Glide
import com.fenvaro.photos.imageprocs.ProcessingService
import editor.ui.CategoryMainFragment
import editor.ui.TuneFragment
import java.time.Duration
import java.util.concurrent.CountDownLatch
import mediastore.standin.MediaStandIn
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import picker.PickerLauncher

/** The editor as the program opens it, for the editor's tests. */
object EditorTestHost {
    private val context get() = RuntimeEnvironment.getApplication()

    /** A photo as the media picker hands it: a media store entry, its left half color, its right half right. */
    fun photo(color: Int = Color.rgb(200, 40, 40), right: Int = color, width: Int = 400, height: Int = 300): Uri {
        // one media store a test: a collage's photos stand in it together
        if (context.contentResolver.acquireContentProviderClient(MediaStandIn.AUTHORITY)?.also { it.close() } == null) {
            Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put("_display_name", "photo.png"); put("relative_path", "DCIM/Source") })!!
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        for (x in width / 2 until width) for (y in 0 until height) bitmap.setPixel(x, y, right)
        context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return uri
    }

    /** As the home's editor tile opens it: the launcher's intent, started. */
    fun open(photo: Uri = photo()): PhotoEditorActivity = open(arrayListOf(photo), "single", true)

    /** As the picker hands the launcher its photos in a mode ("single", "collage", "free", "poster", "splicing"). */
    fun open(photos: ArrayList<Uri>, type: String, newMultiple: Boolean): PhotoEditorActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhotoEditorLauncher.open(host, photos, type, 121, newMultiple)
        return editor(shadowOf(host).nextStartedActivity)
    }

    /** The editor that a launcher's intent starts, with its service bound as Android binds it. */
    fun editor(intent: Intent): PhotoEditorActivity {
        // the app's start hands the shop and the editor the media picker
        ArrayUtils.serviceProvider = PickerLauncher.Companion
        // Android binds the editor's service; Robolectric hands the binder it is given
        val service = Robolectric.buildService(ProcessingService::class.java).create().get()
        shadowOf(context).setComponentNameAndServiceForBindService(
            ComponentName(context, ProcessingService::class.java),
            service.onBind(Intent(context, ProcessingService::class.java))
        )
        val activity = Robolectric.buildActivity(PhotoEditorActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The editor opened on a photo of the colours, once its picture is loaded. */
    fun openPhoto(color: Int, right: Int = color, width: Int = 400, height: Int = 300): PhotoEditorActivity {
        val activity = open(photo(color, right, width, height))
        waitFor { activity.bitmapTask?.sourceBitmap != null }
        return activity
    }

    /**
     * The service's worker and the editor's loader threads answer on the main looper. Its due tasks
     * run a bounded batch at a time: a drawn frame's vsync moves the clock on, so with the camera's
     * preview running, idle() can find a next frame due for ever.
     */
    fun waitFor(condition: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            var tasks = 0
            while (!looper.isIdle && tasks++ < 1000) looper.runOneTask()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /** Taps the tool bar's item of the tool. */
    fun tapTool(activity: PhotoEditorActivity, tool: Int) {
        val bar = activity.categoryFragment
        val position = (bar.categoryRecycler.adapter as CategoryMainFragment.CategoryAdapter).items.indexOfFirst { it.id == tool }
        ShadowSystemClock.advanceBy(Duration.ofHours(1)) // the bar takes one tap in 200 ms
        tapRow(bar.categoryRecycler, position)
    }

    /** The open panel of the type. */
    inline fun <reified T> panel(activity: PhotoEditorActivity): T =
        activity.supportFragmentManager.fragments.first { it is T } as T

    /** Taps the adjust tool and waits for its items. */
    fun openAdjust(activity: PhotoEditorActivity): TuneFragment {
        tapTool(activity, 9)
        val tune = panel<TuneFragment>(activity)
        waitFor { tune.tuneAdapter.itemCount == 12 && tune.currentItem != null }
        return tune
    }

    /** Scrolls the list to the row and taps it. */
    fun tapRow(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the view and lets the main looper run. */
    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Moves a seek bar as a user's drag does. */
    fun slide(bar: SeekBar, listener: SeekBar.OnSeekBarChangeListener, progress: Int) {
        bar.progress = progress
        listener.onProgressChanged(bar, progress, true)
        listener.onStopTrackingTouch(bar)
    }

    /** A finger down on the first point, moving through the others, up on the last, step ms apart. */
    fun touch(view: View, vararg points: Pair<Float, Float>, step: Long = 50) {
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == points.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * step, action, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the editor view shows. */
    fun screen(activity: PhotoEditorActivity): Bitmap {
        val view = activity.editorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /** The shown picture's pixel, in the picture's own frame (the photo's 400 x 300). */
    fun shown(activity: PhotoEditorActivity, x: Int = 100, y: Int = 150) = activity.bitmapTask.sourceBitmap.getPixel(x, y)

    /** Waits for the renders queued so far to run on the service's worker, and shows their results. */
    fun rendered(activity: PhotoEditorActivity) {
        val worker = activity.processingService?.dispatcher?.thread ?: return
        val done = CountDownLatch(1)
        Handler(worker.looper).post { done.countDown() }
        waitFor { done.count == 0L }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Does what the user does and waits for the picture to change at the watched points; the
     * renders of earlier steps land first, so that the change is the action's.
     */
    fun changes(activity: PhotoEditorActivity, vararg watched: Pair<Int, Int> = arrayOf(100 to 150, 300 to 150), action: () -> Unit) {
        rendered(activity)
        val before = watched.map { shown(activity, it.first, it.second) }
        action()
        waitFor { watched.map { shown(activity, it.first, it.second) } != before }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The colour's channels' sum. */
    fun luma(c: Int) = Color.red(c) + Color.green(c) + Color.blue(c)

    /** Saves with the tool bar's save and reads the saved picture. */
    fun saved(activity: PhotoEditorActivity): Bitmap {
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        activity.toolbar.menu.performIdentifierAction(R.id.editor_toolbarMenuSave, 0)
        waitFor { activity.saveFragment?.savedUri != null }
        return activity.contentResolver.query(activity.saveFragment.savedUri, arrayOf("_data"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            BitmapFactory.decodeFile(it.getString(0))
        }
    }

    /** No text that the view shows reads as a view's id (its name with spaces for the underscores). */
    fun showsNoIds(view: View) {
        if (view is android.view.ViewGroup) (0 until view.childCount).forEach { showsNoIds(view.getChildAt(it)) }
        if (view is android.widget.TextView && view.isShown && view.id != View.NO_ID) {
            assertFalse(view.text.toString(), view.text.toString() == view.resources.getResourceEntryName(view.id).replace('_', ' '))
        }
    }

    /** The names of the shown views that take a tap (a click listener) and show no word: no text of their own or inside them. */
    fun wordless(view: View): List<String> {
        fun word(v: View): Boolean = v.isShown && (v is android.widget.TextView && v.text.isNotBlank() ||
            v is android.view.ViewGroup && (0 until v.childCount).any { word(v.getChildAt(it)) })
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (v.isShown && v.hasOnClickListeners() && !word(v)) found += if (v.id == View.NO_ID) v.javaClass.simpleName else v.resources.getResourceEntryName(v.id)
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(view)
        return found
    }

    /** Whether each channel of the two colours lies within tolerance. */
    fun near(one: Int, other: Int, tolerance: Int) = listOf(16, 8, 0).all { Math.abs((one shr it and 255) - (other shr it and 255)) <= tolerance }

    /**
     * Saves, a moment after the last tap, and checks that the saved picture holds at each point of
     * the shown picture's frame what the editor shows there.
     */
    fun savesAsShown(activity: PhotoEditorActivity, vararg points: Pair<Int, Int> = arrayOf(100 to 150, 300 to 150), tolerance: Int = 3) {
        // what the editor shows once its renders have settled
        var picture = activity.bitmapTask.sourceBitmap
        var expected = points.map { picture.getPixel(it.first, it.second) }
        waitFor {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            picture = activity.bitmapTask.sourceBitmap
            val now = points.map { picture.getPixel(it.first, it.second) }
            (now == expected).also { expected = now }
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val file = saved(activity)
        points.forEachIndexed { i, (x, y) ->
            val kept = file.getPixel(x * file.width / picture.width, y * file.height / picture.height)
            assertTrue("at $x,$y saved ${Integer.toHexString(kept)}, shown ${Integer.toHexString(expected[i])}", near(kept, expected[i], tolerance))
        }
    }

    /** The screens a test opened through [start]; the clean-up closes them, so they observe and draw no more in later tests. */
    private val started = mutableListOf<ActivityController<*>>()

    /** Opens the screen as Android does (created, started, resumed) with the intent. */
    fun <T : Activity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().also { started += it }.get()

    /**
     * Glide keeps its engine in a static, a save sizes the shared output preset, and the last tap
     * is a static on a fake clock that starts again with each test: each test's @After calls this.
     * The frames the test's views still wait for run first: a list bound in the next test's
     * first frame would load through the torn-down engine. Windows still open (screens that a test
     * built and left) go too: a later test's frame would lay them out, and their lists would load
     * through the torn-down engine.
     */
    fun tearDown() {
        started.forEach { it.pause().stop().destroy() }
        started.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val remove = windows.javaClass.getMethod("removeView", View::class.java, Boolean::class.javaPrimitiveType)
        (windows.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(windows) as List<*>).toList()
            .forEach { runCatching { remove.invoke(windows, it, true) } }
        Glide.tearDown()
        testsupport.GalleryFixture.quitWorkerThreads()
        testsupport.GalleryFixture.forgetFinishedLists()
        ImageSaver.PhotoSize.P1920.setPhotoSize(1920, 1920)
        app.shape2.DensityUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        // the camera's settings object keeps the last test's preferences file
        app.prefs.PrefsManager.instance = null
    }
}
