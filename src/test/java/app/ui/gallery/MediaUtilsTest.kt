package app.ui.gallery

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.security.SecurePreferences
import app.util.ThemeManager
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.promotion.ads.helper.AdsHelper
import mediastore.standin.MediaStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import share.ShareLauncher

/**
 * The gallery's media actions (MediaUtils.kt) as its screens call them: share, set as, the media
 * store's consent requests of API 30+ (write, trash, restore, delete), edit (editor or video
 * editor, only while the host registered its callback), the camera shot and the popup menus' theme.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaUtilsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val resolver = context.contentResolver
    private lateinit var activity: FragmentActivity
    private lateinit var fragment: AnswerFragment

    /** A gallery screen: hears the answers to what it asked the media store. */
    class AnswerFragment : Fragment() {
        val answers = ArrayList<Int>()

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            answers.add(requestCode)
        }
    }

    @Before
    fun screen() {
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = AnswerFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "screen").commitNow()
        ThemeManager.instance = null
    }

    @After
    fun reset() {
        ShareLauncher.release()
        ThemeManager.instance = null
        SecurePreferences.getInstance(context).defaultPrefs.edit().clear().commit()
    }

    private fun image(name: String): ImageItem {
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/")
        })!!
        resolver.openOutputStream(uri)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return ImageItem().apply {
            mediaId = ContentUris.parseId(uri).toInt()
            fileName = name
            mimeType2 = "image/jpeg"
            path2 = dataOf(uri)
        }
    }

    private fun video(name: String): VideoItem {
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/")
        })!!
        return VideoItem().apply {
            mediaId = ContentUris.parseId(uri).toInt()
            fileName = name
            mimeType2 = "video/mp4"
            path2 = dataOf(uri)
        }
    }

    private fun dataOf(uri: Uri): String =
        resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }

    /** Whether the media store lists the item (trashed items are left out of a folder's query). */
    private fun listed(item: MediaItem): Boolean =
        resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.any { it == item.mediaId } }

    private fun exists(item: MediaItem): Boolean =
        resolver.query(item.contentUri, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!.use { it.count == 1 }

    /** The user's answer to the last consent request, as the screen hears it. */
    private fun answer(): Int {
        val request = shadowOf(activity).lastIntentSenderRequest
        assertNotNull("a media store request was started", request)
        activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.answers.last()
    }

    private fun chooser(): Intent {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        return started
    }

    @Test
    fun shareBuildsTheChooserWithTheItemsUris() {
        val items = listOf(image("a.jpg"), image("b.jpg"))
        shareMediaItems(fragment, ArrayList(items.map { it.getThumbUri(context)!! }))
        val several = chooser()
        assertEquals("Share with", several.getStringExtra(Intent.EXTRA_TITLE))
        val send = several.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(items.map { it.contentUri }, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java))

        shareMediaItems(fragment, arrayListOf(items[0].contentUri))
        val one = chooser().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, one.action)
        assertEquals(items[0].contentUri, one.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))

        shareMediaItems(fragment, arrayListOf())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun setAsOffersTheItemToTheApps() {
        val item = image("a.jpg")
        setMediaAs(fragment, item)
        val chooser = chooser()
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.action)
        assertEquals(item.queryUri, attach.data)
        assertEquals("image/jpeg", attach.type)
    }

    @Test
    fun requestWriteAccessAsksTheMediaStoreAndAnswersUnderTheRequestCode() {
        requestWriteAccess(fragment, mutableListOf(image("a.jpg")), 8)
        assertEquals(8, answer())
        assertFalse(AdsHelper.getInstance(context).adsFlag)
    }

    @Test
    fun moveToTrashTrashesTheItemsAndAnswersUnder4() {
        val item = image("a.jpg")
        moveToTrash(fragment, listOf(item))
        assertEquals(4, answer())
        assertFalse(listed(item))
        assertTrue(exists(item))
    }

    @Test
    fun trashMediaItemsRestoresTheItemsAndAnswersUnder7() {
        val item = image("a.jpg")
        moveToTrash(fragment, listOf(item))
        answer()
        trashMediaItems(fragment, listOf(item))
        assertEquals(7, answer())
        assertTrue(listed(item))
    }

    @Test
    fun deleteMediaItemsDeletesTheItemsAndAnswersUnderTheRequestCode() {
        val item = image("a.jpg")
        deleteMediaItems(fragment, mutableListOf(item), 2)
        assertEquals(2, answer())
        assertFalse(exists(item))
    }

    @Test
    fun editingAnImageOpensTheEditorOnIt() {
        ShareLauncher.init()
        val item = image("a.jpg")
        editMedia(fragment, item)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.fenvaro.lib.photos.editor.PhotoEditorActivity", started.intent.component!!.className)
        assertEquals(101, started.requestCode)
        assertEquals(listOf(item.queryUri), started.intent.getParcelableArrayListExtra("extra-image-uris", Uri::class.java))
        assertEquals("single", started.intent.getStringExtra("key_editor_type"))
        assertEquals("default", started.intent.getStringExtra("key_editor_style"))
    }

    @Test
    fun theCameraAndThePickerOpenTheEditorWhenNoAdIsShown() {
        val item = image("a.jpg")
        ShareLauncher.launch(activity, listOf(item.queryUri), "poster", 101, true)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("poster", started.intent.getStringExtra("key_editor_type"))
        assertEquals(listOf(item.queryUri), started.intent.getParcelableArrayListExtra("extra-image-uris", Uri::class.java))
    }

    @Test
    fun editingAVideoWithoutTheVideoEditorOpensItsStorePage() {
        ShareLauncher.init()
        editMedia(fragment, video("c.mp4"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("market://details?id=videoeditor.effect.videomaker"), started.data)
    }

    @Test
    fun withoutTheHostsCallbackTheGalleryNeitherEditsNorOpensTheCamera() {
        editMedia(fragment, image("a.jpg"))
        assertNull(launchCamera(fragment))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theCameraShotGetsAMediaStoreRowInDcimCamera() {
        ShareLauncher.init()
        val (path, uri) = launchCamera(fragment)!!
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.action)
        assertEquals(uri, started.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java))
        resolver.query(uri!!, arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("DCIM/Camera/", it.getString(0))
            assertTrue(path.endsWith("/Camera/" + it.getString(1)))
        }
        assertTrue(AdsHelper.getInstance(context).cameraLaunched)
    }

    @Test
    fun theCameraShotsMediaStoreRowIsDatedInSecondsLikeEveryOtherRow() {
        ShareLauncher.init()
        val before = System.currentTimeMillis() / 1000
        val (_, uri) = launchCamera(fragment)!!
        val after = System.currentTimeMillis() / 1000
        resolver.query(uri!!, arrayOf(MediaStore.MediaColumns.DATE_ADDED), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertTrue("date_added ${it.getLong(0)} not in [$before, $after]", it.getLong(0) in before..after)
        }
    }

    @Test
    fun popupMenusFollowTheTheme() {
        fun light(): Boolean {
            val attrs = createPopupContext(activity).obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.isLightTheme))
            return attrs.getBoolean(0, false).also { attrs.recycle() }
        }
        SecurePreferences.getInstance(context).defaultPrefs.edit().putInt("key_theme", ThemeManager.MODE_DARK).commit()
        assertFalse(light())
        ThemeManager.instance = null
        SecurePreferences.getInstance(context).defaultPrefs.edit().putInt("key_theme", ThemeManager.MODE_LIGHT).commit()
        assertTrue(light())
    }
}
