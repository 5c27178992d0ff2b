/*
 * Hosts the camera app's home screen. onCreate sets up the edge-to-edge window, applies a colour
 * palette and embeds the sticker shop fragment. onPostResume runs a one-time setup of the shared
 * AdsChecker state, then refreshes the ad, badge and theme-dialog state on every resume. Card
 * clicks first pass a click throttle, then ask for camera or storage permissions through callback
 * handlers that get this activity. Picker results come back through onActivityResult into the
 * photo editor, and onDestroy saves counters and resets the static ad and task state so the next
 * launch can set it up again.
 */
package com.fenvaro.camera

import actions.FilterActionHandler
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.animation.ValueAnimator
import androidx.core.content.edit
import androidx.core.view.MenuItemCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import base.BaseActivity
import camera.selfie.editor.R
import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity
import com.fenvaro.promotion.ads.helper.AdsHelper
import databinding.ActivityMainBinding
import app.dialog.StyleDialog
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher as EditorLauncher
import utils.ClickThrottle
import app.permission2.PermissionHelper
import app.camera.callbacks.ActivityPageOpener
import app.camera.callbacks.ColorPickerHandler
import app.camera.callbacks.HomeActivityLauncher
import app.camera.callbacks.IndexForwarder
import app.camera.callbacks.MenuAndFilterHandler
import app.camera.callbacks.MultiActionHandler
import app.camera.callbacks.ThemeDialogListener
import app.camera.callbacks.ThemePalettes
import app.camera.callbacks.ToolbarActionHandler
import app.database.entity.SpliceLayout
import net.fenvaro.android.xmlparser.application.AbstractApplication
import net.fenvaro.android.xmlparser.widget.dialog.ExitDialog
import net.fenvaro.android.xmlparser.widget.dialog.RateDialog
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import promotion.ConnectivityChecker
import promotion.FeatureGate
import app.camera.Permissions
import app.media.DelegatingPreferences
import app.prefs.PrefsManager
import promotion.AdsChecker
import promotion.AdsResultListener
import promotion.GiftItem
import promotion.PromotionIdleHandler
import app.permissions.RxPermissions
import share.ShareLauncher
import app.sticker.adapter.StickerSelectListener
import startup.DeferredInitializer
import app.sticker.ShopFragment
import app.util2.ShopUtils
import work.TaskManager
import java.io.File
import java.util.ArrayList
import java.util.Locale

class MainActivity : BaseActivity(),View.OnClickListener, StickerSelectListener, AdsResultListener {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Created in onCreate after super.onCreate and passed to every PermissionHelper request, so no
     * click or menu action may run before onCreate has finished.
     */
    var shutterHelper: RxPermissions? = null

    lateinit var binding: ActivityMainBinding
    var themeDialog: StyleDialog? = null
    var giftBadgeView: GiftBadgeActionView? = null
    /**
     * Set to false in onCreate and to true after the first onPostResume. It keeps ad setup and the
     * gift-list request to one run per activity instance, while later resumes only refresh.
     */
    var resumedOnce = false
    lateinit var preference: DelegatingPreferences
    val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the last palette given to applyTheme. onCreateOptionsMenu reads its first colour, so
     * menu icons built after a theme change use the new tint.
     */
    var currentTheme = ThemePalettes.palettes[0]

    override fun onCreate(savedInstanceState: Bundle?) {
        // preference is assigned before super.onCreate, so it already exists for any code that
        // runs during the base class's creation.
        preference = PrefsManager.getInstance(this)
        resumedOnce = false

        ShareLauncher.init()

        super.onCreate(savedInstanceState)
        shutterHelper = RxPermissions(this)

        val window = window
        // With no window background, the inflated layout has to draw the whole screen.
        window.setBackgroundDrawable(null)

        val decorView = window.decorView
        val sdk = Build.VERSION.SDK_INT
        window.addFlags(Integer.MIN_VALUE)
        // The layout flags let content draw under the status and navigation bars. With the
        // transparent status bar below, the header colour shows through it.
        decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        )
        window.setStatusBarColor(Color.TRANSPARENT)
        window.setNavigationBarColor(Color.WHITE)
        // Display-cutout mode needs API 28 and disabling navigation-bar contrast needs API 29, so
        // each call is guarded by its own level check.
        if (sdk >= 28) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
            if (sdk >= 29) {
                window.setNavigationBarContrastEnforced(false)
            }
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        // Both the main layout and the drop-down layout send clicks to onClick, so the same
        // container ids work from either layout.
        binding.mainLayout.setClickListener(this)
        binding.dropDownLayout.setClickListener(this)

        setToolbar(binding.mainLayout.toolbar)

        // A valid stored index picks a fixed palette. Any other value, including the default -1 or
        // an index past the end, falls through because getOrNull returns null.
        val currentIndex = preference.getInt("pref_main_theme_mode", -1)
        val palettes = ThemePalettes.palettes
        var theme = palettes.getOrNull(currentIndex)

        if (theme == null) {
            // Rotates through the palettes on each launch while no fixed theme is chosen. With 4
            // palettes and a stored -1 this gives 0, then 1, 2, 3 and back to 0 on later launches.
            val randomIndex = (preference.getInt("pref_main_theme_random_index", -1) + 1) % palettes.size
            theme = palettes.getOrNull(randomIndex)
            if (theme != null) {
                // The same triple is passed as start and end, so every animator runs from a colour
                // to itself and the views simply take the palette colours.
                applyTheme(theme, theme)
            }
            preference.putInt("pref_main_theme_random_index", randomIndex)
        } else {
            applyTheme(theme, theme)
        }

        // Replace the shop fragment
        val fragment: Fragment = ShopFragment()
        // The fragment reads these arguments, and ShopUtils.label is set before the transaction is
        // committed, so both are in place by the time the fragment is attached.
        val args = Bundle()
        args.putBoolean("isImmersiveStatusBar", true)
        fragment.arguments = args
        ShopUtils.label = "white"

        val fm: FragmentManager = supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()
        // replace removes any fragment already in edit_shop_container. commit runs asynchronously,
        // after onCreate returns.
        ft.replace(R.id.edit_shop_container, fragment, null)
        ft.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_main, menu)

        // Each time the menu is built, a new GiftBadgeActionView is stored here. After
        // invalidateOptionsMenu, badge updates go to the rebuilt view.
        val giftMenu = menu.findItem(R.id.ml_menu_gift)
        if (giftMenu != null) {
            giftBadgeView = giftMenu.actionView as GiftBadgeActionView
            giftBadgeView?.setGiftImage(R.drawable.ic_cam_home_ic_gift)
        }

        val iconGalleryMenu = menu.findItem(R.id.action_gallery)
        if (iconGalleryMenu != null) {
            MenuItemCompat.setIconTintMode(iconGalleryMenu, PorterDuff.Mode.SRC_IN)
            // Tints with currentTheme's first colour, the same colour applyTheme animates onto the
            // toolbar title, so the icons match the title.
            MenuItemCompat.setIconTintList(iconGalleryMenu,
                ColorStateList.valueOf(currentTheme.first))
        }
        val iconSettingMenu = menu.findItem(R.id.action_setting)
        if (iconSettingMenu != null) {
            MenuItemCompat.setIconTintMode(iconSettingMenu, PorterDuff.Mode.SRC_IN)
            MenuItemCompat.setIconTintList(iconSettingMenu,
                ColorStateList.valueOf(currentTheme.first))
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        val adsHelper = AdsHelper.Companion
        // The banner shown in onPostResume is torn down from the same adContainer.
        adsHelper.getInstance(AbstractApplication.getApplication())
            .destroyBannerAd(binding.adContainer)
        handler.removeCallbacksAndMessages(null)

        val application = application
        AdsChecker.isRunning = false
        // The counters are written before they are zeroed below, because this order is what keeps
        // the stored values. If appOpenTimes was loaded as 3, then 4 is written. Reversing the
        // order would store 1.
        AdsChecker.preferences?.edit {
            putInt("app_open_times", AdsChecker.appOpenTimes + 1)
            putInt("exit_dialog_showed_count", AdsChecker.exitDialogShowedCount + 1)
            putInt("PLAY_ICON_INDEX", AdsChecker.playIconIndex)
        }
        // Clearing these flags and lists makes the next onPostResume in a new activity run the
        // full AdsChecker setup again and start ads again.
        AdsChecker.isInitialized = false
        AdsChecker.isLoaded = false
        AdsChecker.isAdsStarted = false
        AdsChecker.appOpenTimes = 0
        AdsChecker.appList = null
        AdsChecker.adList = null
        AdsChecker.giftList = null
        AdsChecker.updateManager = null
        AdsChecker.exitDialogShowedCount = 0
        adsHelper.getInstance(application).destroy()
        val taskManager = TaskManager.getInstance()
        // Every queued task is cancelled before the list is cleared, and the results live data is
        // reset to an empty list so observers see no stale results.
        for (task in taskManager.tasks) {
            task.cancel()
        }
        taskManager.results.setValue(ArrayList())
        taskManager.tasks.clear()
        // Paired with ShareLauncher.init at the start of onCreate.
        ShareLauncher.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_setting) {
            startActivity(Intent(this, SettingActivity::class.java))
            return true
        } else if (item.itemId == R.id.action_gallery) {
            // Opening the gallery needs storage permissions. The request uses the rationale
            // variant, unlike the camera cards, and then falls through to super.
            PermissionHelper.requestWithRationale(
                this,
                shutterHelper,
                HomeActivityLauncher(this),
                Permissions.storagePermissions,
                true
            )
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // In landscape, or with no network, the exit flow is skipped and the activity closes at
        // once.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finish()
            return
        }
        if (!ConnectivityChecker.isConnected(application)) {
            finish()
            return
        }
        if (!isFinishing) {
            // AdsChecker.preferences may still be null if back is pressed before onPostResume has
            // set it up, so it is filled here before the !! read.
            if (AdsChecker.preferences == null) {
                AdsChecker.preferences = PreferenceManager.getDefaultSharedPreferences(this)
            }
            // Until APP_RATE is true, back shows the rate dialog and does not exit.
            if (AdsChecker.preferences!!.getBoolean("APP_RATE", false)) {
                if (AdsChecker.canExitDirectly(this)) {
                    finish()
                } else {
                    val adsHelper = AdsHelper.getInstance(
                        application
                    )
                    val nativeLayout = adsHelper.exitNativeLayout
                    // An exit ad counts as available only when the native layout exists and
                    // already holds at least one child view.
                    val hasAds = nativeLayout != null && nativeLayout.childCount > 0
                    val adModels = AdsChecker.giftList
                    if (adModels == null || adModels.isEmpty()) {
                        if (hasAds && !AdsChecker.isAdsRemoved(this)) {
                            ExitDialog().show(supportFragmentManager, ExitDialog.TAG)
                        } else {
                            finish()
                        }
                    } else {
                        // Fall back to the first entry when the stored index is out of range
                        val index = if (adModels.size > AdsChecker.giftIndex) AdsChecker.giftIndex else 0
                        val adModel = adModels[index]
                        // The app exits only when the chosen gift's package is already installed
                        // and no exit ad would be shown. Otherwise the exit dialog appears.
                        if (FeatureGate.isInstalled(
                                this,
                                adModel.packageName
                            ) && (!hasAds || AdsChecker.isAdsRemoved(this))
                        ) {
                            finish()
                        } else {
                            ExitDialog().show(supportFragmentManager, ExitDialog.TAG)
                        }
                    }
                }
            } else {
                RateDialog().show(supportFragmentManager, RateDialog.TAG)
            }
        }
    }

    /**
     * Called back from AdsChecker.requestGiftList in onPostResume. invalidateOptionsMenu rebuilds
     * the menu so the gift badge shows the new list.
     */
    override fun onAdsResult(result: ArrayList<GiftItem>): Boolean {
        AdsChecker.setGiftList(result)
        AdsChecker.refresh(this)
        giftBadgeView?.updateBadge()
        invalidateOptionsMenu()
        return true
    }

    override fun onSelected(sl: SpliceLayout?) {
        val intent = Intent(this, StickerShowActivity::class.java)
        // The selected layout's file name becomes the group key that StickerShowActivity reads.
        intent.putExtra("key-group-name", sl!!.fileName)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // The throttle is checked before dispatch, so a fast repeated tap does nothing. A null
        // view gives a null id, which matches no branch.
        if (ClickThrottle.isFastClick()) {
            return
        }

        when (id) {
            R.id.camera_container -> {
                // The camera, beauty, filter and sticker cards all request camera permissions with
                // the fallback variant. They differ only in the handler, which receives this
                // activity and acts once permission is settled.
                PermissionHelper.requestWithFallback(
                    this,
                    shutterHelper,
                    ColorPickerHandler(this),
                    Permissions.cameraPermissions,
                    true
                )
            }

            R.id.beauty_container -> {
                PermissionHelper.requestWithFallback(
                    this,
                    shutterHelper,
                    MultiActionHandler(this),
                    Permissions.cameraPermissions,
                    true
                )
            }

            R.id.filter_container -> {
                PermissionHelper.requestWithFallback(
                    this,
                    shutterHelper,
                    FilterActionHandler(this),
                    Permissions.cameraPermissions,
                    true
                )
            }

            R.id.sticker_container -> {
                PermissionHelper.requestWithFallback(
                    this,
                    shutterHelper,
                    ActivityPageOpener(this),
                    Permissions.cameraPermissions,
                    true
                )
            }

            R.id.drop_down_container -> {
                // Expands the collapsing app bar with animation, which brings the main card layout
                // back into view.
                binding.appBar.setExpanded(true, true)
            }

            R.id.editor_container -> {
                // Editor and collage cards need storage permissions and use the rationale variant.
                // The collage handler also receives the value 0.
                PermissionHelper.requestWithRationale(
                    this,
                    shutterHelper,
                    MenuAndFilterHandler(this),
                    Permissions.storagePermissions,
                    true
                )
            }

            R.id.collage_container -> {
                PermissionHelper.requestWithRationale(
                    this,
                    shutterHelper,
                    ToolbarActionHandler(this, 0),
                    Permissions.storagePermissions,
                    true
                )
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the update manager first, whatever the request code, and only when one is
        // set.
        AdsChecker.updateManager?.onActivityResult(this, requestCode, resultCode)
        // Each branch collects the parcelables under key-select-uris into a list and opens the
        // editor. The branches differ only in the mode string. A missing extra, a null list or an
        // empty list opens nothing.
        when (requestCode) {
            114 -> {
                if (data != null) {
                    val paths = ArrayList<Any?>()
                    if (data.hasExtra("key-select-uris")) {
                        val picturePaths =
                            data.getParcelableArrayListExtra<Parcelable>("key-select-uris")
                        if (picturePaths != null) {
                            paths.addAll(picturePaths)
                        }
                    }
                    if (paths.size > 0) {
                        EditorLauncher.open(
                            this,
                            paths,
                            "single",
                            121,
                            true
                        )
                    }
                }
            }

            115 -> {
                if (data != null) {
                    val paths = ArrayList<Any?>()
                    if (data.hasExtra("key-select-uris")) {
                        val picturePaths =
                            data.getParcelableArrayListExtra<Parcelable>("key-select-uris")
                        if (picturePaths != null) {
                            paths.addAll(picturePaths)
                        }
                    }
                    if (paths.size > 0) {
                        EditorLauncher.open(
                            this,
                            paths,
                            "collage",
                            121,
                            true
                        )
                    }
                }
            }

            116 -> {
                if (data != null) {
                    val paths = ArrayList<Any?>()
                    if (data.hasExtra("key-select-uris")) {
                        val picturePaths =
                            data.getParcelableArrayListExtra<Parcelable>("key-select-uris")
                        if (picturePaths != null) {
                            paths.addAll(picturePaths)
                        }
                    }
                    if (paths.size > 0) {
                        EditorLauncher.open(
                            this,
                            paths,
                            "free",
                            121,
                            true
                        )
                    }
                }
            }

            117 -> {
                if (data != null) {
                    val paths = ArrayList<Any?>()
                    if (data.hasExtra("key-select-uris")) {
                        val picturePaths =
                            data.getParcelableArrayListExtra<Parcelable>("key-select-uris")
                        if (picturePaths != null) {
                            paths.addAll(picturePaths)
                        }
                    }
                    if (paths.size > 0) {
                        EditorLauncher.open(
                            this,
                            paths,
                            "poster",
                            121,
                            true
                        )
                    }
                }
            }

            119 -> {
                if (data != null) {
                    val paths = ArrayList<Any?>()
                    if (data.hasExtra("key-select-uris")) {
                        val picturePaths =
                            data.getParcelableArrayListExtra<Parcelable>("key-select-uris")
                        if (picturePaths != null) {
                            paths.addAll(picturePaths)
                        }
                    }
                    if (paths.size > 0) {
                        EditorLauncher.open(
                            this,
                            paths,
                            "splicing",
                            121,
                            true
                        )
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // A visible theme dialog is cancelled on pause, and dropping the reference lets the next
        // onPostResume build a new one.
        themeDialog?.cancel()
        themeDialog = null
    }

    override fun onPostResume() {
        super.onPostResume()

        if (!resumedOnce) {
            // The one-time setup reads persisted counters into the static AdsChecker.
            // isInitialized is set even when the feature gate is off, so the setup is not repeated
            // within the process until onDestroy clears it.
            if (!AdsChecker.isInitialized) {
                AdsChecker.preferences = PreferenceManager.getDefaultSharedPreferences(this)
                AdsChecker.giftIndex = 0
                AdsChecker.appOpenTimes = AdsChecker.preferences!!.getInt("app_open_times", 0)
                if (FeatureGate.isEnabled(this)) {
                    var targetCountry = ""
                    val targetCountries = ConnectivityChecker.getEuCountries(this)
                    val defaultLocaleCountry = Locale.getDefault().country
                    val countriesArray =
                        ArrayList(listOf(*resources.getStringArray(net.fenvaro.promotionsdk.R.array.target_country)))

                    // The device country is matched in lowercase against the target_country array
                    // first, then in uppercase against the EU list, which gives the value eu. If
                    // neither matches, targetCountry stays empty.
                    if (countriesArray.contains(defaultLocaleCountry.lowercase(Locale.getDefault()))) {
                        targetCountry = defaultLocaleCountry.lowercase(Locale.getDefault())
                    } else if (targetCountries.contains(defaultLocaleCountry.uppercase(Locale.getDefault()))) {
                        targetCountry = "eu"
                    }
                    AdsChecker.countryPath = targetCountry
                    // A country prefix adds one path level. For example, country fr gives
                    // countryPath /fr and appListPath V3/fr/PhotoAppList.xml, while no country
                    // gives V3/PhotoAppList.xml.
                    if (!TextUtils.isEmpty(AdsChecker.countryPath)) {
                        AdsChecker.countryPath = "/" + AdsChecker.countryPath
                        AdsChecker.appListPath = "V3" + AdsChecker.countryPath + "/PhotoAppList.xml"
                    } else {
                        AdsChecker.countryPath = ""
                        AdsChecker.appListPath = "V3/PhotoAppList.xml"
                    }
                    AdsChecker.iconDir =
                        "${filesDir}/icon/"
                    AdsChecker.flashImageDir =
                        "${filesDir}/flashimg/"

                    // The icon and flash-image folders under filesDir are created if they are
                    // missing, so later writes into them find an existing directory.
                    val iconPath = File(AdsChecker.iconDir)
                    if (!iconPath.exists()) {
                        iconPath.mkdirs()
                    }
                    val flashPath = File(AdsChecker.flashImageDir)
                    if (!flashPath.exists()) {
                        flashPath.mkdirs()
                    }

                    AdsChecker.startDialogTimes = AdsChecker.preferences!!.getInt("start_dialog_times", 0)
                    AdsChecker.playIconIndex = AdsChecker.preferences!!.getInt("PLAY_ICON_INDEX", 0)
                    AdsChecker.exitDialogShowedCount = AdsChecker.preferences!!.getInt("exit_dialog_showed_count", 0)
                }
                AdsChecker.isInitialized = true
            }
            // This activity is both the context and the AdsResultListener, so the result arrives
            // in onAdsResult.
            AdsChecker.requestGiftList(this, this)
            resumedOnce = true

            // Ad startup runs once until onDestroy clears isAdsStarted. It runs the application's
            // deferred initialisation, queues an idle handler on the main looper and shows the
            // banner in adContainer.
            if (!AdsChecker.isAdsStarted) {
                val application = application
                if (application is DeferredInitializer) {
                    application.initialize()
                }
                AdsChecker.isAdsStarted = true
                Looper.getMainLooper().queue.addIdleHandler(PromotionIdleHandler(this))

                val adsHelper = AdsHelper.Companion
                adsHelper.getInstance(AbstractApplication.getApplication())
                    .showBannerAd(this, binding.adContainer)
            }
        }

        // The lines from here on run on every resume. The refresh happens only once an app list
        // has been loaded.
        if (AdsChecker.appList != null) {
            AdsChecker.refresh(this)
        }

        // The container is only hidden here, never shown again, so removing ads takes effect on
        // the next resume.
        if (AdsChecker.isAdsRemoved(this)) {
            binding.adContainer.visibility = View.GONE
        }

        giftBadgeView?.updateBadge()

        // Until pref_main_theme_mode_inited is set, a StyleDialog opens on each resume. Any
        // earlier dialog is cancelled first so two never stack, and the listener receives the
        // stored mode, or -1 if none is stored.
        if (!preference.getBoolean("pref_main_theme_mode_inited", false)) {
            themeDialog?.cancel()
            val themeMode = preference.getInt("pref_main_theme_mode", -1)
            themeDialog = StyleDialog(
                this,
                themeMode,
                ThemeDialogListener(this, themeMode)
            )
            themeDialog!!.show()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * layout gives the start colours and theme the end colours, matched by position. The first
     * animates the toolbar title and the two menu icons, the second every card background in both
     * layouts, and the third goes to ThemeScrimUpdater for the header and scrims.
     */
    fun applyTheme(layout: Triple<Int, Int, Int>, theme: Triple<Int, Int, Int>) {
        val binder = binding
        animateColor(layout.first, theme.first) { color ->
            binding.mainLayout.toolbar.setTitleTextColor(color)
            // The menu items are looked up on each frame and skipped while the menu is not yet
            // inflated. onCreateOptionsMenu then tints them from currentTheme.
            val iconGalleryMenu = binding.mainLayout.toolbar.menu.findItem(R.id.action_gallery)
            if (iconGalleryMenu != null) {
                MenuItemCompat.setIconTintMode(iconGalleryMenu, PorterDuff.Mode.SRC_IN)
                MenuItemCompat.setIconTintList(iconGalleryMenu,
                    ColorStateList.valueOf(color))
            }
            val iconSettingMenu = binding.mainLayout.toolbar.menu.findItem(R.id.action_setting)
            if (iconSettingMenu != null) {
                MenuItemCompat.setIconTintMode(iconSettingMenu, PorterDuff.Mode.SRC_IN)
                MenuItemCompat.setIconTintList(iconSettingMenu,
                    ColorStateList.valueOf(color))
            }
        }
        animateColor(layout.second, theme.second) { colorVal ->
            binding.mainLayout.cameraContainer.setCardBackgroundColor(colorVal)
            binding.mainLayout.editorContainer.setCardBackgroundColor(colorVal)
            binding.mainLayout.beautyContainer.setCardBackgroundColor(colorVal)
            binding.mainLayout.filterContainer.setCardBackgroundColor(colorVal)
            binding.mainLayout.stickerContainer.setCardBackgroundColor(colorVal)
            binding.mainLayout.collageContainer.setCardBackgroundColor(colorVal)

            binding.dropDownLayout.dropDownContainer.setCardBackgroundColor(colorVal)
            binding.dropDownLayout.cameraContainer.setCardBackgroundColor(colorVal)
            binding.dropDownLayout.editorContainer.setCardBackgroundColor(colorVal)
            binding.dropDownLayout.beautyContainer.setCardBackgroundColor(colorVal)
            binding.dropDownLayout.filterContainer.setCardBackgroundColor(colorVal)
            binding.dropDownLayout.stickerContainer.setCardBackgroundColor(colorVal)
            binding.dropDownLayout.collageContainer.setCardBackgroundColor(colorVal)
        }
        animateColor(layout.third, theme.third, ThemeScrimUpdater(binder, theme))
        // currentTheme changes at once, before the animations finish, so a menu rebuilt
        // mid-animation uses the end colour.
        currentTheme = theme
    }

    fun animateColor(from: Int, to: Int, onUpdate: (Int) -> Unit) {
        // ofArgb interpolates each colour channel separately over 500 ms. Each frame's value
        // reaches onUpdate through the IndexForwarder listener. The animator starts right away,
        // and no reference to it is kept.
        val animator = ValueAnimator.ofArgb(from, to)
        animator.setDuration(500)
        animator.addUpdateListener(IndexForwarder(onUpdate))
        animator.start()
    }
}
