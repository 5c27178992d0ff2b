/*
 * Builds the permission arrays the camera screens request, choosing the storage set once from the
 * SDK level when the object loads. The combined arrays are camera permissions followed by storage
 * ones, with microphone access appended for video.
 */
package app.camera

import android.Manifest
import android.os.Build

object Permissions {
    @JvmField
    val storagePermissions: Array<String> = run {
            // API 33 and up asks for the media read permissions, API 30 to 32 only for external
            // read, and older levels for write plus read.
            val permissions = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
                else -> {
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
            }
            permissions
        }

    @JvmField
    val cameraPermissions: Array<String> = arrayOf(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_WIFI_STATE
        )

    /**
     * Builds a new array on each access, camera entries first, then storage.
     */
    val requiredPermissions: Array<String>
        get() {
            val list = buildList {
                addAll(cameraPermissions)
                addAll(storagePermissions)
            }
            return list.toTypedArray()
        }

    /**
     * videoPermissions reads this getter once during object initialization, so it keeps that
     * snapshot and depends on cameraPermissions and storagePermissions being initialized above it.
     */
    val requiredPermissionsWithAudio: Array<String>
        get() {
            val list = buildList {
                addAll(cameraPermissions)
                addAll(storagePermissions)
                add(Manifest.permission.RECORD_AUDIO)
            }
            return list.toTypedArray()
        }

    /**
     * What the gallery button asks for: the storage permissions.
     */
    @JvmField
    val galleryPermissions: Array<String> = storagePermissions

    /**
     * What recording a video asks for: camera, storage and the microphone.
     */
    @JvmField
    val videoPermissions: Array<String> = requiredPermissionsWithAudio
}
