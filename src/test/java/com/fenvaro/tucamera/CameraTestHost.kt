package com.fenvaro.tucamera

import android.Manifest
import android.content.pm.ProviderInfo
import mediastore.standin.MediaStandIn
import org.lasque.tusdkpulse.core.TuSdk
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
        // the app's tap throttle keeps the last tap's time; each test's clock starts again
        app.shape2.DensityUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
    }
}
