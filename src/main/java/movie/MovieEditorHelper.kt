package movie

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * The video editor app (videoeditor.effect.videomaker) that edits the gallery's videos.
 */
object MovieEditorHelper {
    /**
     * The video editor is not installed or did not answer: opens its store page, on the web when no
     * store app is there.
     */
    @JvmStatic
    fun onEditorUnavailable(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=videoeditor.effect.videomaker")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=videoeditor.effect.videomaker")))
        }
    }
}
