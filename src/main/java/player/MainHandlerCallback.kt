package player

import android.os.Handler
import android.os.Message
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController

/**
 * Handles the messages that the player thread of PlayerController posts to the main thread, and
 * hands them to the controller's listener: 17 prepared, 18 error (arg1 the type), 19 completed,
 * 20 position (arg1) and length (arg2).
 */
class MainHandlerCallback(private val controller: PlayerController) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        val listener = controller.listener
        when (msg.what) {
            17 -> listener?.onPrepared()
            18 -> listener?.onError(msg.arg1)
            19 -> listener?.onCompletion()
            20 -> {
                listener?.onProgress(msg.arg1, msg.arg2)
                // The player thread posts one position per message 5, so the next is asked for
                // here; pause and completion remove both messages, which ends the loop.
                controller.mPlayerHandler.sendEmptyMessageDelayed(5, PROGRESS_INTERVAL_MS)
            }
            else -> return false
        }
        return true
    }

    companion object {
        const val PROGRESS_INTERVAL_MS = 200L
    }
}
