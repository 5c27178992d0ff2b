package home.events

import android.content.Intent

/**
 * Activity onResult
 */
data class HomeActivityResultEvent(
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?
)
