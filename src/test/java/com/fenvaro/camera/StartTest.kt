/*
 * Launches the app under Robolectric as Android starts it, with CApplication created first and
 * then the launcher's intent, and follows each screen that opens from there. Before the
 * application exists, the companion starts a CdnStandIn server and points DownloadPaths.baseUrl at
 * it. The start test opens each started activity through EditorTestHost.start and lets the main
 * looper run. It then polls for the next started intent, so each screen leads to the next, and
 * passes every screen to save. save draws the activity's window and any window sharing its token
 * into one PNG, and shownTexts collects the visible texts to print. The @After hands clean-up to
 * EditorTestHost.tearDown.
 */
package com.fenvaro.camera

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.work.WorkManager
import cdnserver.standin.CdnStandIn
import com.fenvaro.camera.app.CApplication
import com.fenvaro.lib.photos.download.remote.DownloadPaths
import com.fenvaro.lib.photos.editor.EditorTestHost
import mediastore.standin.MediaStandIn
import net.fenvaro.android.xmlparser.PrivacyActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start as Android runs it: CApplication, then the launcher. [start] is README's start
 * command: it follows each screen that starts and saves it under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    companion object {
        /**
         * Set once in server() and read by the start test's WorkManager check and by stopServer,
         * so server() must run before anything touches it.
         */
        private lateinit var cdn: CdnStandIn

        /** Runs in the test's class loader before the application is made, so CApplication asks this server. */
        @BeforeClass @JvmStatic
        fun server() {
            cdn = CdnStandIn.start(0)
            // A global setting: every later download in this class loader builds its URLs from
            // this base until something reassigns it.
            DownloadPaths.baseUrl = cdn.baseUrl()
        }

        /**
         * Runs once after all of the class's tests, and only stops the server that server()
         * started.
         */
        @AfterClass @JvmStatic
        fun stopServer() = cdn.stop()
    }

    /**
     * A getter, so each use asks Robolectric for the current test's application rather than
     * keeping one from construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Closes the screens that EditorTestHost.start opened in this test and resets the statics that
     * it lists, so the next test starts without them.
     */
    @After
    fun tearDown() = EditorTestHost.tearDown()

    /** The launcher's intent as a shortcut hands it: with an extra and data. */
    private fun launch() = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        .putExtra("from", "shortcut").setData(Uri.parse("content://start/1"))

    /**
     * Follows the chain of screens. For example, the launcher intent opens WelcomeActivity as
     * screen 1. Its next start appears after its splash delay and opens MainActivity as screen 2.
     * No start then appears within 5000 ms, so the loop ends with two screens.
     */
    @Test
    fun start() {
        // CApplication, made before this test, enqueued its config downloads at the server stand-in
        assertTrue(WorkManager.getInstance(context).getWorkInfosForUniqueWork(cdn.baseUrl() + "/photolib/sticker/sticker.json").get().isNotEmpty())
        // Registers MediaStandIn under its authority, so screens that query media through that
        // authority reach it.
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        // Empties the folder of an earlier run, so only this run's screens remain; save writes
        // into it.
        File("target/screens").apply { deleteRecursively(); mkdirs() }
        var intent: Intent? = launch()
        val screens = mutableListOf<Activity>()
        // The cap of five screens ends a chain of screens that keep starting one another; the
        // final assertion expects exactly two.
        while (intent != null && screens.size < 5) {
            // Builds the class that the intent names. asSubclass throws if that class is not an
            // Activity.
            val activity = EditorTestHost.start(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            // Runs the work posted during creation, so the screen is laid out before save draws
            // it.
            shadowOf(Looper.getMainLooper()).idle()
            screens += activity
            // The 1-based count numbers the file, so the first screen is saved as 01-<its class
            // name>.
            save(screens.size, activity)
            // Cleared so that the inner loop only ends early on a start made by this screen.
            intent = null
            var waited = 0L
            // Moves the fake clock on 100 ms at a time for up to 5000 ms, so waited ends as a
            // multiple of 100. For example, a splashDelay of 1500 is reached on the 15th step.
            while (intent == null && waited < 5000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                waited += 100
                intent = shadowOf(activity).nextStartedActivity
            }
            // the splash goes on once its countdown is over, not before
            if (activity is WelcomeActivity) assertEquals(activity.splashDelay, waited)
        }
        // Exactly these two screens in this order: after MainActivity nothing else starts within
        // the 5 s window.
        assertEquals(listOf(WelcomeActivity::class.java, MainActivity::class.java), screens.map { it.javaClass })
        // The launcher's extra and data reach MainActivity, so the welcome screen passes on the
        // intent it was given.
        assertEquals("shortcut", screens[1].intent.getStringExtra("from"))
        assertEquals(Uri.parse("content://start/1"), screens[1].intent.data)
    }

    @Test
    fun theTermsTextOpensThePrivacyPolicy() {
        val welcome = EditorTestHost.start(WelcomeActivity::class.java, launch())
        // The id comes from the promotion library's R, since the terms view belongs to that
        // library's layout.
        welcome.findViewById<View>(net.fenvaro.promotionsdk.R.id.promotion_terms).performClick()
        // Only the class that the started intent names is checked, not its extras.
        assertEquals(PrivacyActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    /** Draws the screen's windows (the activity's, then a dialog's over it) into NN-<Activity>.png and prints their shown texts. */
    private fun save(n: Int, activity: Activity) {
        // The decor view's size sets the size of the whole picture; windows laid over it are
        // placed inside that frame.
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val texts = mutableListOf<String>()
        // the activity's window and the windows added over it (a dialog's) share its token
        for (view in WindowManagerGlobal.getInstance().windowViews.filter { it.isShown && (it.layoutParams as WindowManager.LayoutParams).token === activity.window.attributes.token }.sortedBy { it !== screen }) {
            // Receives where Gravity.apply places the window inside the screen's frame, shifted by
            // the window's x and y.
            val at = Rect()
            val params = view.layoutParams as WindowManager.LayoutParams
            // For example, a 300 x 200 centered dialog on a 1080 x 1920 screen gives a left of 390
            // and a top of 860.
            Gravity.apply(params.gravity, view.width, view.height, Rect(0, 0, screen.width, screen.height), params.x, params.y, at)
            // Darkens what has been drawn so far before the dimming window itself is drawn. A
            // dimAmount of 0.6 gives an alpha of 153.
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            // save and restore keep each window's translation from shifting the windows drawn
            // after it.
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            view.draw(canvas)
            canvas.restore()
            texts += shownTexts(view)
        }
        // %02d pads the number, so screen 3 becomes 03-MainActivity.
        val name = String.format("%02d-%s", n, activity.javaClass.simpleName)
        // Relies on the start test having created target/screens; save called from elsewhere would
        // fail to open the file.
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$name: " + texts.joinToString(" | "))
    }

    /**
     * Walks the tree depth-first in child order. A TextView counts only when it is shown, has a
     * visible rectangle on screen and has non-blank text. A hidden group drops its whole subtree,
     * and other views add nothing.
     */
    private fun shownTexts(view: View): List<String> = when {
        view is TextView && view.isShown && view.getGlobalVisibleRect(Rect()) && view.text.isNotBlank() -> listOf(view.text.toString())
        view is ViewGroup && view.isShown -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
