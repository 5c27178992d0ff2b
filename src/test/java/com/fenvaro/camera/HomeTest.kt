/*
 * Drives MainActivity, the home, under Robolectric. It checks where each tile, menu item, shop
 * group and back press leads, the first-run theme picker, and that the tiles and header rows never
 * overlap. Started activities are not run. The tests read the intents that Robolectric records
 * through nextStartedActivity or nextStartedActivityForResult and check their class and extras. A
 * picker is started from such an intent only when its own screen is part of the test. The
 * companion's openHome and tapAsUser are shared with HomeGalleryTest; openHome grants permissions
 * first, and tapAsUser resets the click throttle so back-to-back taps are not dropped.
 */
package com.fenvaro.camera

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.camera.callbacks.ThemePalettes
import app.sticker.ShopFragment
import app.sticker.TextFragment
import camera.selfie.editor.R
import com.fenvaro.camera.app.CApplication
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.stickershop.prepare.StickerGroupConfigFileParserWork
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import com.fenvaro.tucamera.CameraActivity
import com.fenvaro.tucamera.CameraTestHost
import gallery.select.MediaPickerFragment
import gallery.select.SelectFragment
import net.fenvaro.android.xmlparser.widget.dialog.RateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import testsupport.GalleryFixture
import testsupport.ShopFixture
import java.time.Duration

/** The home screen as the splash opens it: its tiles, menu items, shop panel, back and theme picker. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CApplication::class)
class HomeTest {
    /**
     * These are JUnit rules, so the media store and shop data are set up and torn down around
     * every test.
     */
    @get:Rule
    val media = GalleryFixture()
    @get:Rule
    val shop = ShopFixture()
    private val context = media.context

    @After
    fun tearDown() = EditorTestHost.tearDown()

    /**
     * Runs every task queued on the main looper, so work posted by a click has finished before
     * anything is checked.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun home() = openHome(context)

    private fun tap(view: View) = tapAsUser(view)

    /** The camera that a tile started, with the feature mode its panel follows. */
    private fun cameraOf(home: MainActivity, tile: View, featureMode: Int): Intent {
        // Asserts that the tap started CameraActivity with camera mode 0, the given feature mode,
        // and feature tag -1. The fallback values differ from the expected ones, so a missing
        // extra fails the check. For example, the beauty tile must give cam_feature_mode 3.
        tap(tile)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, started.component!!.className)
        assertEquals(0, started.getIntExtra("cam_camera_mode", -1))
        assertEquals(featureMode, started.getIntExtra("cam_feature_mode", -1))
        assertEquals(-1, started.getIntExtra("cam_feature_tag", 0))
        return started
    }

    @Test
    fun theCameraTileAsksForTheCameraAndOnTheGrantOpensTheCamera() {
        val home = home()
        // With both permissions denied, the camera tile shows a permission dialog instead of
        // starting the camera.
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_WIFI_STATE)
        tap(home.binding.mainLayout.cameraContainer)
        assertNull(shadowOf(home).nextStartedActivity)
        // The dialog's go-to button triggers the system permission request that the next lines
        // answer.
        tap((org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(com.fenvaro.camera.common.R.id.permission_goto))
        // the user allows what the system asks
        val asked = shadowOf(home).lastRequestedPermission
        // Robolectric does not deliver a permission result on its own. The grant is recorded on
        // the shadow application, and a result intent is built with one PERMISSION_GRANTED for
        // each requested name. That intent goes to the activity's hidden
        // dispatchRequestPermissionsResult by reflection, so the normal result callback runs.
        shadowOf(context).grantPermissions(*asked.requestedPermissions)
        val data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ReflectionHelpers.callInstanceMethod<Unit>(home, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, asked.requestCode), ClassParameter.from(Intent::class.java, data))
        idle()
        assertEquals(CameraActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFilterTileOpensTheCameraWithItsFilterList() {
        // The camera host is prepared before the home opens, because this test then opens the
        // recorded camera intent for real.
        CameraTestHost.setUp()
        val home = home()
        val intent = cameraOf(home, home.binding.mainLayout.filterContainer, 1)
        // Waits until the record view's sticker RecyclerView is visible; this is the list shown
        // for feature mode 1.
        CameraTestHost.open(intent) { it.recordView.stickerRecycleView.visibility == View.VISIBLE }
    }

    @Test
    fun theBeautyTileOpensTheCameraWithItsBeautyPanel() {
        val home = home()
        cameraOf(home, home.binding.mainLayout.beautyContainer, 3)
    }

    @Test
    fun theStickerTileOpensTheCameraWithItsStickerPanel() {
        val home = home()
        cameraOf(home, home.binding.mainLayout.stickerContainer, 2)
    }

    /** Taps the tile and returns the picker request that it starts, with its request code. */
    private fun pickerOf(home: MainActivity, tile: View, requestCode: Int): ShadowActivity.IntentForResult {
        tap(tile)
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(CGallerySelectActivity::class.java.name, request.intent.component!!.className)
        assertEquals(requestCode, request.requestCode)
        return request
    }

    /** The editor that the home starts with the picked photos, in its mode. */
    private fun assertEditor(home: MainActivity, photos: List<Uri>, mode: String) {
        // The editor is started for a result. The picked URIs must arrive in extra-image-uris in
        // the same order, and the mode must arrive in key_editor_type.
        val editor = shadowOf(home).nextStartedActivityForResult
        assertEquals("com.fenvaro.lib.photos.editor.PhotoEditorActivity", editor.intent.component!!.className)
        assertEquals(photos, editor.intent.getParcelableArrayListExtra<Uri>("extra-image-uris"))
        assertEquals(mode, editor.intent.getStringExtra("key_editor_type"))
    }

    @Test
    fun theEditorTilePicksOnePhotoAndOpensTheEditorWithIt() {
        // addImage returns the new image's URI, which the editor intent must carry later.
        val photo = media.addImage("one.jpg", "DCIM/Camera/", 1_698_840_000_000L)
        media.startData(1)
        val home = home()
        // The editor tile's request uses code 114 and allows at most one pick; the 0 fallback
        // means a missing limit fails.
        val request = pickerOf(home, home.binding.mainLayout.editorContainer, 114)
        assertEquals(1, request.intent.getIntExtra("args-max-select-count", 0))

        // the user taps the photo in the picker
        val picker = EditorTestHost.start(CGallerySelectActivity::class.java, request.intent)
        // The grid is the RecyclerView of the MediaPickerFragment nested in the SelectFragment,
        // which is found by its class-name tag.
        val grid = picker.supportFragmentManager.findFragmentByTag(SelectFragment::class.java.simpleName)!!
            .childFragmentManager.fragments.filterIsInstance<MediaPickerFragment>().single().recyclerView!!
        media.awaitMain("grid", picker, { grid.childCount }) { it == 1 }
        // With at most one pick allowed, one tap finishes the picker. Its result code and intent
        // are then handed back to the home through receiveResult.
        grid.getChildAt(0).findViewById<View>(com.fenvaro.photos.gallery.simple.R.id.iv_image).performClick()
        idle()
        assertTrue(picker.isFinishing)
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()

        assertEditor(home, arrayListOf(photo), "single")
    }

    @Test
    fun theCollageTilePicksTwoToNinePhotosAndOpensThePosterEditor() {
        val home = home()
        // The collage tile uses request code 117 with 2 to 9 picks. The picker is not run here;
        // its result is built below.
        val request = pickerOf(home, home.binding.mainLayout.collageContainer, 117)
        assertEquals(2, request.intent.getIntExtra("args-min-select-count", 0))
        assertEquals(9, request.intent.getIntExtra("args-max-select-count", 0))

        // the picker's result, as it hands back two photos
        val photos = arrayListOf(Uri.parse("content://media/external/images/media/1"), Uri.parse("content://media/external/images/media/2"))
        // The home reads the picks from key-select-uris. With RESULT_OK and two URIs it must start
        // the editor in poster mode.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("key-select-uris", photos))
        idle()
        assertEditor(home, photos, "poster")
    }

    @Test
    fun theGalleryMenuItemOpensTheGalleryHome() {
        val home = home()
        // The menu item is passed to onOptionsItemSelected directly, as a toolbar tap would pass
        // it.
        home.onOptionsItemSelected(home.binding.mainLayout.toolbar.menu.findItem(R.id.action_gallery))
        idle()
        val started = shadowOf(home).nextStartedActivity
        assertEquals("com.fenvaro.photos.gallery.home.LibCameraHomeActivity", started.component!!.className)
        // The fallback is true, so this passes only if key-full-screen is present and set to
        // false.
        assertFalse(started.getBooleanExtra("key-full-screen", true))
    }

    @Test
    fun theSettingsMenuItemOpensTheSettings() {
        val home = home()
        home.onOptionsItemSelected(home.binding.mainLayout.toolbar.menu.findItem(R.id.action_setting))
        assertEquals(SettingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun aShopGroupOpensItsPage() {
        // The sticker group config is synced through ShopFixture and parsed by
        // StickerGroupConfigFileParserWork before the home loads its shop panel.
        shop.sync("/photolib/sticker/sticker_group.json", "sticker_group", StickerGroupConfigFileParserWork::class.java)
        val home = home()
        val panel = home.supportFragmentManager.findFragmentById(R.id.edit_shop_container) as ShopFragment
        EditorTestHost.waitFor { panel.pagerAdapter != null }
        // Page 3 of the shop pager is the TextFragment that lists sticker groups; with this data
        // its second row is the party group.
        panel.viewPager.currentItem = 3
        val groups = panel.pagerAdapter.fragments[3] as TextFragment
        // Waits until both groups are bound and row 1 has a view holder, because tapping needs its
        // item view.
        EditorTestHost.waitFor { groups.adapter?.items?.size == 2 && groups.recyclerView.findViewHolderForAdapterPosition(1) != null }
        tap(groups.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView)
        val started = shadowOf(home).nextStartedActivity
        assertEquals("com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity", started.component!!.className)
        assertEquals("party", started.getStringExtra("key-group-name"))
    }

    @Test
    fun backAsksToRateThenOnceRatedLeaves() {
        val home = home()
        // The first back shows the RateDialog instead of leaving.
        home.onBackPressed()
        idle()
        val rate = home.supportFragmentManager.findFragmentByTag(RateDialog.TAG) as RateDialog
        assertFalse(home.isFinishing)
        (rate.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // no ad and no promoted app is there: the exit is at once
        home.onBackPressed()
        idle()
        assertTrue(home.isFinishing)
    }

    @Test
    fun theFirstResumeAsksForAThemeThatColoursTheTilesAndIsKept() {
        val home = home()
        // The dialog is set on the first resume, when no theme has been chosen yet; the test keeps
        // the same dialog object across its taps.
        val dialog = home.themeDialog!!
        assertTrue(dialog.isShowing)
        val styles = dialog.findViewById<RecyclerView>(R.id.style_container)!!
        // Waits until the card of the third palette (index 2) has been laid out and can be tapped.
        EditorTestHost.waitFor { styles.findViewHolderForAdapterPosition(2) != null }
        tap((styles.findViewHolderForAdapterPosition(2) as app.adapter.StyleAdapter.Holder).binding.card)
        tap(dialog.findViewById(R.id.positive_button)!!)
        // One second of looper time lets the dismissal and any delayed colour work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(dialog.isShowing)
        // The second value of palettes[2] is the colour that the filter tile's card must take.
        val colour = ThemePalettes.palettes[2].second
        assertEquals(colour, home.binding.mainLayout.filterContainer.cardBackgroundColor.defaultColor)
        val prefs = app.prefs.PrefsManager.getInstance(home)
        // Index 2 is stored together with the inited flag; the second start reads these and does
        // not show the picker.
        assertEquals(2, prefs.getInt("pref_main_theme_mode", -1))
        assertTrue(prefs.getBoolean("pref_main_theme_mode_inited", false))

        // the next start keeps the theme and doesn't ask again
        EditorTestHost.tearDown()
        val again = home()
        assertNull(again.themeDialog)
        // The drop-down row's tiles take the kept colour as well.
        assertEquals(colour, again.binding.dropDownLayout.cameraContainer.cardBackgroundColor.defaultColor)
    }

    @Test
    fun eachTileShowsTheWordOfWhatItOpensAndAnIcon() {
        val home = home()
        // Each tile's first child is its label. The label must be shown and have a top compound
        // drawable (index 1) as its icon, and its text is returned.
        fun words(vararg tiles: View) = tiles.map { tile ->
            val label = (tile as ViewGroup).getChildAt(0) as TextView
            assertTrue(label.isShown && label.compoundDrawables[1] != null)
            label.text.toString()
        }
        val main = home.binding.mainLayout
        assertEquals(listOf("Camera", "Edit", "Beauty", "Filter", "Sticker", "Collage"),
            words(main.cameraContainer, main.editorContainer, main.beautyContainer, main.filterContainer, main.stickerContainer, main.collageContainer))
        val drop = home.binding.dropDownLayout
        // The drop-down row has its own More tile first, followed by a subset of the main tiles.
        assertEquals(listOf("More", "Camera", "Edit", "Collage"), words(drop.dropDownContainer, drop.cameraContainer, drop.editorContainer, drop.collageContainer))
    }

    /** At the start no tile lies over the toolbar or another tile; collapsed, the header keeps the drop-down row, whose More tile expands it; each shop tab shows only its own row, right under the tabs, with its name whole. */
    @Test
    fun theToolbarsGalleryAndSettingsShowTheirWords() {
        val home = openHome(context)
        val toolbar = home.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // EditorTestHost.wordless must report nothing for the toolbar.
        assertEquals(emptyList<String>(), EditorTestHost.wordless(toolbar))
        // Both toolbar items must show their own text.
        val words = listOf(R.id.action_gallery, R.id.action_setting).map { toolbar.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("Gallery", "Settings"), words)
    }

    @Test
    fun theHeaderAndTheShopRowsEachHaveAPlaceOfTheirOwn() {
        val home = home()
        // A view's bounds in screen coordinates, from getLocationOnScreen plus its size, so views
        // with different parents can be compared.
        fun place(view: View) = IntArray(2).let { view.getLocationOnScreen(it); Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val main = home.binding.mainLayout
        val drop = home.binding.dropDownLayout
        val mainTiles = listOf(main.cameraContainer, main.editorContainer, main.beautyContainer, main.filterContainer, main.stickerContainer, main.collageContainer)
        val dropTiles = listOf(drop.dropDownContainer, drop.cameraContainer, drop.editorContainer, drop.beautyContainer, drop.filterContainer, drop.stickerContainer, drop.collageContainer)
        // The toolbar plus all 13 tiles are compared pairwise, 14 rects in all; the message gives
        // the indices of an overlapping pair.
        val parts = (listOf(main.toolbar) + mainTiles + dropTiles).map { place(it) }
        for (i in parts.indices) for (j in i + 1 until parts.size) assertFalse("$i over $j", Rect.intersects(parts[i], parts[j]))

        val bar = home.binding.appBar
        // The bar is collapsed without animation, and settle lets the layout catch up.
        bar.setExpanded(false, false)
        settle()
        // Fully collapsed, the bar's top sits totalScrollRange above 0. Every main tile must then
        // end at or above 0, and every drop-down tile must lie between 0 and the bar's bottom.
        assertEquals(-bar.totalScrollRange, bar.top)
        for (tile in mainTiles) assertTrue(place(tile).bottom <= 0)
        for (tile in dropTiles) assertTrue(place(tile).let { it.top >= 0 && it.bottom <= bar.bottom })
        // and it shows: the tile's colour beside its icon, no scrim over it
        val screen = home.window.decorView.let { Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888).apply { it.draw(Canvas(this)) } }
        for (tile in dropTiles) assertEquals(tile.cardBackgroundColor.defaultColor, place(tile).let { screen.getPixel(it.left + 2, it.centerY()) })
        // Tapping More expands the bar again, bringing its top back to 0.
        tap(drop.dropDownContainer)
        settle()
        assertEquals(0, bar.top)

        val shop = home.supportFragmentManager.findFragmentById(R.id.edit_shop_container) as ShopFragment
        EditorTestHost.waitFor { shop.pagerAdapter != null }
        val rows = listOf(shop.posterRecycler, shop.splicingRecycler)
        // Tabs 0 and 1 each own one row, and tabs 2 and 3 own none. When a tab has no row, the
        // sticker layout must begin right under the tab strip.
        for ((tab, own) in listOf(0 to shop.posterRecycler, 1 to shop.splicingRecycler, 2 to null, 3 to null)) {
            shop.viewPager.currentItem = tab
            settle()
            // Only the current tab's own row may be shown, or no row for tabs 2 and 3.
            assertEquals(listOfNotNull(own), rows.filter { it.isShown })
            if (own != null) assertEquals(place(shop.tabLayout).bottom, place(own).top)
            assertEquals(place(own ?: shop.tabLayout).bottom, place(shop.stickerShopLayout).top)
            val name = shop.tabLayout.getTabAt(tab)!!.customView as TextView
            // A single line means the tab name did not wrap; the message names the tab that
            // failed.
            assertEquals(name.text.toString(), 1, name.lineCount)
            assertTrue(name.text.toString(), place(shop.tabLayout).contains(place(name)))
        }
    }

    @Test
    fun cancellingTheFirstThemePickerGivesBackTheHomesColours() {
        val home = home()
        val tiles = home.binding.mainLayout.cameraContainer
        // The tile colour before any palette preview, which Cancel must bring back.
        val before = tiles.cardBackgroundColor.defaultColor
        val dialog = home.themeDialog!!
        val styles = dialog.findViewById<RecyclerView>(R.id.style_container)!!
        EditorTestHost.waitFor { styles.findViewHolderForAdapterPosition(2) != null }
        // a preview of the third palette, then Cancel
        tap((styles.findViewHolderForAdapterPosition(2) as app.adapter.StyleAdapter.Holder).binding.card)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Tapping a palette card previews its colour on the tiles at once, before any button is
        // pressed.
        assertEquals(ThemePalettes.palettes[2].second, tiles.cardBackgroundColor.defaultColor)
        tap(dialog.findViewById(R.id.negative_button)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(dialog.isShowing)
        assertEquals(before, tiles.cardBackgroundColor.defaultColor)
        // Cancel stores nothing, so the mode stays at the -1 fallback.
        assertEquals(-1, app.prefs.PrefsManager.getInstance(home).getInt("pref_main_theme_mode", -1))
    }

    companion object {
        /** The home, opened with the intent the splash starts it with. */
        fun openHome(context: Application): MainActivity {
            // Camera, Wi-Fi state and media location are granted first, so opening the home does
            // not stop at a permission prompt.
            shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_MEDIA_LOCATION)
            val home = EditorTestHost.start(MainActivity::class.java, Intent(context, MainActivity::class.java))
            // Idles once the activity has started, so work the home posted while starting has run
            // before it is returned.
            shadowOf(Looper.getMainLooper()).idle()
            return home
        }

        /** A tap as a user makes it: the click throttle's last tap is forgotten first. */
        fun tapAsUser(view: View) {
            // lastClickTime is a static field, set with a null receiver. Zeroing it means the next
            // click counts however soon it follows the last one.
            app.shape2.DensityUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
            view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
