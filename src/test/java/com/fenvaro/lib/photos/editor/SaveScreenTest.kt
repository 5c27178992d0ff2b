/*
 * Robolectric tests follow the editor past its save. They cover the save screen's preview, zoom,
 * share, edit again, next photo and home actions, the save settings and style choice, and the exit
 * dialog after an edit. saved() presses the toolbar's save and waits until the save screen has a
 * saved Uri and a view, and most tests start from it. Activities started for a result are checked
 * by class and started by hand through started(), and their results are passed back with
 * receiveResult. Each test has the image permission granted first, and tearDown restores the
 * launcher's default style, which one test changes.
 */
package com.fenvaro.lib.photos.editor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity
import com.fenvaro.lib.photos.editor.activity.StorageActivity
import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity
import editor.ui.EditorSaveFragment
import editor.ui.ExitDialog
import editor.ui.TipDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/** The save screen and what follows it, the save settings and the exit dialog, from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveScreenTest {
    /**
     * The Robolectric application, used for permissions, preferences and content resolver queries.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so saves can use the media store from the first one.
     */
    @Before
    fun grant() = shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)

    @After
    fun tearDown() {
        // The style test sets this shared launcher value, and resetting it keeps that change out
        // of later tests.
        PhotoEditorLauncher.defaultStyle = "default"
        EditorTestHost.tearDown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Saves with the tool bar's save: the save screen, once it holds the saved picture. */
    private fun saved(activity: PhotoEditorActivity): EditorSaveFragment {
        // The shadow clock moves one second ahead before each save, so saves in one test happen at
        // different clock times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        activity.toolbar.menu.performIdentifierAction(R.id.editor_toolbarMenuSave, 0)
        // The view must exist as well, since tests click the save screen's buttons right away.
        EditorTestHost.waitFor { activity.saveFragment?.savedUri != null && activity.saveFragment.view != null }
        return activity.saveFragment
    }

    /** The saved picture's file. */
    private fun file(activity: Activity, fragment: EditorSaveFragment) =
        activity.contentResolver.query(fragment.savedUri, arrayOf("_data"), null, null, null)!!.use { it.moveToFirst(); File(it.getString(0)) }

    /** Starts the activity the caller asked for and hands it back. */
    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        // Takes the next activity started for a result and fails unless it targets the expected
        // class.
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(type.name, intent.component!!.className)
        return EditorTestHost.start(type, intent).also { idle() }
    }

    /**
     * The !! fails the test if no view holder is bound at that adapter position.
     */
    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun saveShowsThePreviewAndShareSendsTheSavedPicture() {
        val activity = EditorTestHost.openPhoto(Color.RED)
        val fragment = saved(activity)
        val picture = BitmapFactory.decodeFile(file(activity, fragment).path)
        // The saved file holds the red of the opened photo.
        assertEquals(Color.RED, picture.getPixel(10, 10))
        // the media row tells the saved picture's size
        activity.contentResolver.query(fragment.savedUri, arrayOf("width", "height"), null, null, null)!!.use {
            it.moveToFirst()
            // The width and height in the media row match the decoded file's size.
            assertEquals(listOf(picture.width, picture.height), listOf(it.getInt(0), it.getInt(1)))
        }
        // the progress gives way to the saved picture's preview
        EditorTestHost.waitFor { fragment.savedImage.drawable is BitmapDrawable }
        // The loading layout is gone once the preview holds a bitmap drawable.
        assertEquals(View.GONE, fragment.loadingLayout.visibility)
        EditorTestHost.click(fragment.shareButton)
        // Share starts a chooser, and its EXTRA_INTENT holds the ACTION_SEND intent whose stream
        // is the saved Uri.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(fragment.savedUri, send.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun thePreviewZoomsTheSavedPicture() {
        val activity = EditorTestHost.openPhoto(Color.RED)
        val fragment = saved(activity)
        // the screen shows the saved picture, half the screen's width or more
        val screen = fragment.requireView()
        // The preview's place in the window, used to find its centre in a capture of the whole
        // root view.
        val at = IntArray(2).also { fragment.savedImage.getLocationInWindow(it) }
        // The preview loads asynchronously, so the root is drawn again until the preview's centre
        // pixel is red.
        EditorTestHost.waitFor {
            val shot = Bitmap.createBitmap(screen.rootView.width, screen.rootView.height, Bitmap.Config.ARGB_8888).apply { screen.rootView.draw(android.graphics.Canvas(this)) }
            shot.getPixel(at[0] + fragment.savedImage.width / 2, at[1] + fragment.savedImage.height / 2) == Color.RED
        }
        // For example, a 1080 pixel wide screen needs a preview at least 540 pixels wide.
        assertTrue(fragment.savedImage.width * 2 >= screen.width)
        EditorTestHost.click(fragment.savedImage)
        val zoom = started(activity, ZoomImageActivity::class.java)
        EditorTestHost.waitFor { zoom.imageView.source != null }
        // The zoom screen's source bitmap holds the saved picture's red.
        assertEquals(Color.RED, zoom.imageView.source.bitmap.getPixel(10, 10))
    }

    /** Edit again closes the save screen; an edit made then is in the next save. */
    @Test
    fun editAgainClosesTheSaveScreenAndTheNextSaveHoldsTheNewEdit() {
        val activity = EditorTestHost.openPhoto(Color.GRAY)
        val fragment = saved(activity)
        EditorTestHost.showsNoIds(fragment.requireView())
        EditorTestHost.click(fragment.editButton)
        // Edit again clears the editor's save fragment and removes it, while the editor itself
        // stays open.
        assertNull(activity.saveFragment)
        assertFalse(activity.supportFragmentManager.fragments.contains(fragment))
        assertFalse(activity.isFinishing)
        val tune = EditorTestHost.openAdjust(activity)
        EditorTestHost.changes(activity) {
            tune.menuRecycler.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
            // The clicked menu row picks what the slider changes, and the change block wraps both
            // steps.
            EditorTestHost.slide(tune.seekBar, tune, 40)
        }
        EditorTestHost.click(tune.okButton)
        // Color.GRAY has red 136, so the edited picture's red must exceed 156.
        assertTrue(Color.red(EditorTestHost.shown(activity)) > Color.red(Color.GRAY) + 20)
        EditorTestHost.savesAsShown(activity)
    }

    @Test
    fun nextPhotoEditsThePickedPhoto() {
        val activity = EditorTestHost.openPhoto(Color.RED)
        val fragment = saved(activity)
        // A blue photo the picker result will hand back.
        val blue = EditorTestHost.photo(Color.BLUE)
        EditorTestHost.click(fragment.nextButton)
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The picker's result is delivered by hand with the blue photo's Uri under
        // key-select-uris.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("key-select-uris", arrayListOf(blue)))
        idle()
        // The editor closes and starts a new editor for the picked photo, which is started from
        // its intent.
        assertTrue(activity.isFinishing)
        val next = EditorTestHost.start(PhotoEditorActivity::class.java, shadowOf(activity).nextStartedActivity)
        EditorTestHost.waitFor { next.bitmapTask?.sourceBitmap != null }
        assertEquals(Color.BLUE, EditorTestHost.shown(next))
    }

    @Test
    fun homeLeavesWithTheSavedPicture() {
        val activity = EditorTestHost.openPhoto(Color.RED)
        val fragment = saved(activity)
        EditorTestHost.click(fragment.homeButton)
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        // The default false means the extra must be present and true, and the result's data is the
        // saved Uri.
        assertTrue(result.getBooleanExtra("key_go_home", false))
        assertEquals(fragment.savedUri, result.data)
    }

    /** A JPEG photo: PNG is the settings' other choice (a PNG photo always saves as PNG). */
    @Test
    fun theNextSaveFollowsTheChosenFormatAndFolder() {
        val photo = EditorTestHost.photo(Color.RED)
        // The photo is rewritten as a 400 by 300 red JPEG, so PNG is a change of format.
        context.contentResolver.openOutputStream(photo)!!.use {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        // A folder under external storage that the storage screen should list.
        val folder = File(Environment.getExternalStorageDirectory(), "Chosen").apply { mkdirs() }
        val activity = EditorTestHost.open(photo)
        EditorTestHost.waitFor { activity.bitmapTask?.sourceBitmap != null }

        activity.toolbar.menu.performIdentifierAction(R.id.editor_toolbar_setting, 0)
        val setting = started(activity, EditorSettingActivity::class.java)
        // Row 1 of the format list stores PNG, as EditorSettingActivityTest checks.
        row(setting.findViewById(R.id.editor_setting_format_list), 1).performClick()
        EditorTestHost.click(setting.pathView)
        val storage = started(setting, StorageActivity::class.java)
        // The folder's index in the storage list; it is -1 if the folder is not listed, and then
        // row() fails.
        val chosen = storage.pathList.indexOf(folder.absolutePath)
        row(storage.storageListView, chosen).findViewById<CheckBox>(R.id.storage_list_item_checkbox).performClick()
        storage.findViewById<View>(R.id.editor_storage_ok).performClick()
        // Robolectric does not pass results between activities, so each one is handed over by
        // hand: storage's to the settings, then the settings' to the editor once finish() has set
        // it.
        shadowOf(setting).receiveResult(storage.intent, Activity.RESULT_OK, shadowOf(storage).resultIntent)
        setting.finish()
        shadowOf(activity).receiveResult(setting.intent, Activity.RESULT_OK, shadowOf(setting).resultIntent)

        // the editor keeps the chosen folder for its saver (a scoped-storage save goes to DCIM/Camera)
        assertEquals(folder.absolutePath, activity.savePath)
        val file = file(activity, saved(activity))
        assertTrue(file.name.endsWith(".png"))
        // Decoding only the bounds reads the file's header, so the MIME type checks the encoding
        // itself, not just the .png name.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        assertEquals("image/png", options.outMimeType)

        // the stored format is the next editor's
        val next = EditorTestHost.open(photo)
        EditorTestHost.waitFor { next.bitmapTask?.sourceBitmap != null }
        // The next editor, opened from the same JPEG, also saves as PNG, so the choice lives in
        // stored settings and not in the first activity.
        assertTrue(file(next, saved(next)).name.endsWith(".png"))
    }

    /** A launcher offering the style choice (key_is_show_style): the settings list the styles and ask before a change. */
    @Test
    fun aConfirmedStyleChangeBecomesTheEditorsStyle() {
        val plain = EditorTestHost.open(EditorTestHost.photo(Color.RED))
        // The plain editor supplies the intent, and a second editor is started from a copy that
        // adds key_is_show_style.
        val activity = EditorTestHost.start(PhotoEditorActivity::class.java, Intent(plain.intent).putExtra("key_is_show_style", true))
        activity.toolbar.menu.performIdentifierAction(R.id.editor_toolbar_setting, 0)
        val setting = started(activity, EditorSettingActivity::class.java)
        row(setting.findViewById(R.id.editor_setting_style_list), 1).performClick()
        // Picking another style shows a TipDialog asking to confirm before anything changes.
        val tip = ShadowDialog.getLatestDialog() as TipDialog
        EditorTestHost.showsNoIds(tip.window!!.decorView)
        EditorTestHost.click(tip.findViewById(R.id.btn_tip_ok))
        // Confirming sets the launcher's style and stores it under key_editor_style.
        assertEquals("white", PhotoEditorLauncher.defaultStyle)
        assertEquals("white", PreferenceManager.getDefaultSharedPreferences(context).getString("key_editor_style", null))
    }

    @Test
    fun backAfterAnEditAsksAndDiscardLeaves() {
        val activity = EditorTestHost.openPhoto(Color.GRAY)
        val tune = EditorTestHost.openAdjust(activity)
        EditorTestHost.changes(activity) {
            tune.menuRecycler.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
            EditorTestHost.slide(tune.seekBar, tune, 35)
        }
        EditorTestHost.click(tune.okButton)
        // a finger on a word of the prompt: Keep editing stays, Discard leaves
        fun tapWord(dialog: ExitDialog, word: String) {
            val root = dialog.window!!.decorView
            assertEquals(emptyList<String>(), EditorTestHost.wordless(root))
            val label = ArrayList<View>().also { root.findViewsWithText(it, word, View.FIND_VIEWS_WITH_TEXT) }.single()
            val at = IntArray(2).also { label.getLocationInWindow(it) }
            EditorTestHost.touch(root, at[0] + label.width / 2f to at[1] + label.height / 2f, at[0] + label.width / 2f to at[1] + label.height / 2f)
        }
        activity.onBackPressed()
        idle()
        tapWord(ShadowDialog.getLatestDialog() as ExitDialog, "Keep editing")
        // Keep editing dismisses the dialog and leaves the editor open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as ExitDialog
        EditorTestHost.showsNoIds(dialog.window!!.decorView)
        tapWord(dialog, "Discard")
        assertTrue(activity.isFinishing)
        // With true as the default, false is read only when the activity set key_go_home to false.
        assertFalse(shadowOf(activity).resultIntent.getBooleanExtra("key_go_home", true))
    }
}
