package com.fenvaro.tucamera

import android.Manifest
import android.content.Intent
import android.content.pm.ProviderInfo
import com.fenvaro.lib.photos.editor.EditorTestHost
import mediastore.standin.MediaStandIn
import org.lasque.tusdkpulse.core.TuSdk
import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the camera screen finds on a device: the SDK that the app's start initialises, Android's media store and the permissions it asks for. */
object CameraTestHost {
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        TuSdk.init(context, "key")
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // the app's tap throttles keep the last tap's time; each test's clock starts again
        app.shape2.DensityUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        // the menus' throttle (500 ms) takes a time at most 500 ms back as a tap just now
        (Class.forName("app.permission2.ThrottleKt").getDeclaredField("lastActionMillis").apply { isAccessible = true }
            .get(null) as java.util.concurrent.atomic.AtomicLong).set(System.currentTimeMillis() - 500)
    }

    /** The camera as the home's launcher starts it (cam_camera_mode, cam_feature_mode), once it previews and [ready] holds. */
    fun open(cameraMode: Int, featureMode: Int? = null, ready: (CameraActivity) -> Boolean = { true }): CameraActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraActivity::class.java).putExtra("cam_camera_mode", cameraMode)
        if (featureMode != null) intent.putExtra("cam_feature_mode", featureMode)
        return open(intent, ready)
    }

    /** The camera started with [intent], once it previews and [ready] holds. */
    fun open(intent: Intent, ready: (CameraActivity) -> Boolean = { true }): CameraActivity {
        val activity = EditorTestHost.start(CameraActivity::class.java, intent)
        EditorTestHost.waitFor { activity.recordView.cameraState == CameraConfigs.CameraState.START_PREVIEW && ready(activity) }
        return activity
    }
}
