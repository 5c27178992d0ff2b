/*
 * Base activity that sets up orientation and full-screen display, handles the storage permission
 * flow, and starts gallery loading. On Android 8.0 it resets the orientation of translucent or
 * floating activities before super.onCreate. It warms the repository in the background when
 * storage access is already granted. checkAndRequestPermissions asks for missing storage
 * permissions with code 18, and onRequestPermissionsResult then sends the user to app settings
 * (code 20, handled in onActivityResult), asks again, or requests media location (code 19). Once
 * the flow completes, GalleryInitializer is initialized and refreshGalleryData reloads through the
 * shared view model.
 */
package app.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.TypedArray
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.dialog2.ConfirmDialog
import app.util.ActionCallback
import app.util.PermissionHelper
import com.fenvaro.photos.gallery.simple.R
import gallery.repository.GalleryInitializer
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import simple.viewmodel.BaseViewModel
import simple.viewmodel.ReloadAllCoroutine

open class BaseActivity: AppCompatActivity() {

    /**
     * Set only in onCreate from the launching intent's extras and read in onStart; it stays false
     * when there are no extras or no such key.
     */
    private var fullScreen = false
    protected val viewModel: BaseViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // android 8.0 特定
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            // This runs before super.onCreate so the platform already sees an unspecified
            // orientation when it sets up the activity.
            fixOrientation()
        }
        super.onCreate(savedInstanceState)
        if (PermissionHelper.hasStoragePermissions(this)) {
            // Only warms the repository when storage access is already granted; the result is
            // discarded, and the work runs on the IO dispatcher inside a coroutine tied to the
            // activity lifecycle.
            lifecycleScope.launch(Dispatchers.Default) {
                withContext(Dispatchers.IO) {
                    applicationContext.getRepositorySuspend()
                }
            }
        }
        val intentProp = intent
        if (intentProp != null) {
            val bundle = intentProp.extras
            if (bundle != null) {
                fullScreen = bundle.getBoolean("key-full-screen")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 20 is the return from the app settings screen opened by the dialog below. The
        // permissions are checked again; if the check fails, checkAndRequestPermissions has
        // already started a new request with code 18.
        if (requestCode == 20) {
            if (checkAndRequestPermissions()) {
                GalleryInitializer.getInstance().init(this@BaseActivity)
                refreshGalleryData()
            }
        }
    }

    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            18 -> {
                val hadPermissionSet: MutableList<String> = ArrayList()
                val showRationaleSet: MutableList<String> = ArrayList()
                // Each denied permission is sorted by whether the system would still show a prompt
                // for it. For example, one permission that can be asked again plus one that is
                // permanently refused puts one entry in each list, and the settings branch wins.
                for (i in grantResults.indices) {
                    val result = grantResults[i]
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])
                        if (shouldShowRequestPermissionRationale) {
                            showRationaleSet.add(permissions[i])
                        } else {
                            hadPermissionSet.add(permissions[i])
                        }
                    }
                }

                // Permanently refused permissions can only be turned on from the settings page, so
                // this branch takes priority over asking again.
                if (hadPermissionSet.size > 0) {
                    // 不能再弹出申请时，引导到设置页开启权限
                    ConfirmDialog(this, 0).apply {
                        setContentText(R.string.fenvaro_permission_read_external_storage)
                        setCancelable(false)
                        listener = ActionCallback {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivityForResult(intent, 20)
                        }
                        show()
                    }
                } else if (showRationaleSet.size > 0) {
                    // 还能弹出申请时，重新申请权限
                    ConfirmDialog(this, 0).apply {
                        setContentText(R.string.fenvaro_permission_read_external_storage)
                        setCancelable(false)
                        listener = ActionCallback {
                            checkAndRequestPermissions()
                        }
                        show()
                    }
                } else {
                    // 先申请媒体文件位置权限
                    val requiredPermissions: MutableList<String> = ArrayList()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requiredPermissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
                        if (requiredPermissions.size > 0) {
                            ActivityCompat.requestPermissions(this, requiredPermissions.toTypedArray(), 19)
                        } else {
                            GalleryInitializer.getInstance().init(this@BaseActivity)
                            refreshGalleryData()
                        }
                    } else {
                        GalleryInitializer.getInstance().init(this@BaseActivity)
                        refreshGalleryData()
                    }
                }
            }

            // Initializes and refreshes whatever the media location result was.
            19 -> {
                GalleryInitializer.getInstance().init(this@BaseActivity)
                refreshGalleryData()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Landscape is always full screen; portrait clears the flag unless the intent asked for
        // full screen just below.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Outside DetailScreen, the decor view gets top padding equal to the status bar height so
        // content starts below that area. The padding stays 0 when the dimension is not found.
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (this@BaseActivity !is DetailScreen) {
                var statusBarHeight = 0
                val resources = this@BaseActivity.resources
                val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
                if (resourceId > 0) {
                    statusBarHeight = resources.getDimensionPixelSize(resourceId)
                }
                window?.let { window ->
                    // 设置状态栏高度
                    window.decorView?.setPadding(0, statusBarHeight, 0, 0)
                }
            }
        }
    }

    /**
     * 通过反射把 Activity 的屏幕方向改为未指定。
     */
    private fun fixOrientation() {
        // Reflection on a hidden field; on any failure the stack trace is printed and the
        // orientation stays as it was.
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val o = field[this] as ActivityInfo
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isTranslucentOrFloating(): Boolean {
        var result = false
        var ta: TypedArray? = null
        try {
            // Reads the window attributes from the current theme and passes them to ActivityInfo's
            // hidden static check. Any reflection failure leaves the result false, and the
            // TypedArray is recycled in every case.
            val ids = Class.forName("com.android.internal.R\$styleable").getField("Window")[null] as IntArray
            ta = obtainStyledAttributes(ids)
            val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            m.isAccessible = true
            result = m.invoke(null, ta) as Boolean
            m.isAccessible = false
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            ta?.recycle()
        }
        return result
    }

    /**
     * Maps 0 to portrait and 2 to user-chosen rotation; any other value writes back the current
     * orientation, so nothing changes. The whole method does nothing on Android 8.0, matching the
     * reset in onCreate.
     */
    internal fun applyOrientation(orientation: Int) {
        // Android 8.0 上不修改屏幕方向
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            val o: Int = when (orientation) {
                0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                2 -> ActivityInfo.SCREEN_ORIENTATION_USER
                else -> requestedOrientation
            }
            requestedOrientation = o
        }
    }

    internal fun checkAndRequestPermissions(): Boolean {
        val allPermissions = PermissionHelper.getStoragePermissions()
        val requiredPermissions: MutableList<String> = ArrayList()
        for (s in allPermissions) {
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(s)
            }
        }
        // Missing permissions trigger a request with code 18 and a false return, and the answer
        // arrives in onRequestPermissionsResult. When all are held, the result of the media
        // location helper decides the return value and whether data is refreshed.
        val ret = if (requiredPermissions.size > 0) {
            ActivityCompat.requestPermissions(this, requiredPermissions.toTypedArray(), 18)
            false
        } else {
            PermissionHelper.requestMediaLocationPermission(this)
        }
        if (ret) {
            refreshGalleryData()
        }
        return ret
    }

    /**
     * Launched in the ViewModel's scope, so the reload is tied to the ViewModel's lifetime rather
     * than the activity's.
     */
    open fun refreshGalleryData() {
        viewModel.viewModelScope.launch {
            viewModel.ReloadAllCoroutine()
        }
    }
}
