/*
 * Runs one MediaPlayer on a background HandlerThread behind a shared PlayerController instance.
 * Callers post numbered messages to mPlayerHandler, and handlePlayerMessage carries them out on
 * that thread, moving `state` through the codes listed on the field and posting results to
 * mainHandler: 17 after prepare, 18 on errors, 19 on completion and 20 with position and duration.
 * onCreate must run before any other call, because it builds the thread, the handler and the
 * player. onDestroy clears the queue, queues a release and quits the looper.
 */
package com.fenvaro.photos.gallery.simple.widget.video

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.Surface
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.io.IOException
import player.MainHandlerCallback
import player.PlayerListener

class PlayerController(context: Context) : MediaPlayer.OnCompletionListener,
    DefaultLifecycleObserver {

    /**
     * Replaced on every later getInstance call, so setDataSource in message 1 uses the most recent
     * context passed in.
     */
    private var context: Context
    /**
     * Assigned in onCreate and replaced by message 6, so reads before onCreate throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMediaPlayer: MediaPlayer
    var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    var onErrorListener: MediaPlayer.OnErrorListener? = null
    var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    var listener: PlayerListener? = null
    var mediaUri: Uri? = null
    /**
     * Read when a data source is set (message 1) and by message 16, so a change takes effect only
     * after one of those runs.
     */
    var looping = false
    /**
     * Bound to the looper of the thread started in onCreate, so every message it receives runs off
     * the main thread.
     */
    lateinit var mPlayerHandler: Handler

    // 1 idle, 2 initialized, 3 prepared, 4 playing, 5 paused, 7 playback completed
    var state = 1

    /**
     * Starts as true, so playback is silent until setMuted(false) is called.
     */
    private var muted = true

    init {
        this.context = context
    }

    private val handlerCallback = MainHandlerCallback(this)
    /**
     * Bound to the main looper, so messages 17 to 20 reach handlerCallback on the UI thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper(), handlerCallback)

    override fun onCreate(owner: LifecycleOwner) {
        // Each onCreate starts a new thread. onDestroy quits its looper, so the two calls must
        // come in pairs.
        val thread = HandlerThread("gallery-media-player")
        thread.start()
        mPlayerHandler = Handler(thread.looper, playerCallback)
        mMediaPlayer = MediaPlayer()
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mMediaPlayer.setScreenOnWhilePlaying(true)
        // Routes completion to onCompletion below. Message 6 sets this again on the replacement
        // player.
        mMediaPlayer.setOnCompletionListener(this)
        state = 1
    }

    fun getDuration(): Int {
        // -1 is returned when the player is idle or initialized, or when the player throws.
        var duration = -1
        // Guarded by state so that duration is only read once the player is prepared, paused,
        // completed or playing.
        if (isPrepared() || isPlaying()) {
            try {
                duration = mMediaPlayer.duration
            } catch (_: IllegalStateException) {

            }
        }
        return duration
    }

    fun getCurrentPosition(): Int {
        var position = -1
        if (isPrepared() || isPlaying()) {
            try {
                position = mMediaPlayer.currentPosition
            } catch (_: IllegalStateException) {

            }
        }
        return position
    }

    fun resetPlayer() {
        // Dropping the queue first stops pending start, seek or progress messages from reaching
        // the player that message 6 is about to replace.
        mPlayerHandler.removeCallbacksAndMessages(null)
        // reset on the player thread
        mPlayerHandler.sendEmptyMessage(6)
    }


    fun setMuted(muted: Boolean) {
        this.muted = muted
        // Before prepare only the flag is stored. Message 3 applies it when playback starts.
        if (isPrepared() || isPlaying()) {
            if (muted) {
                mMediaPlayer.setVolume(0.0f, 0.0f)
            } else {
                mMediaPlayer.setVolume(1.0f, 1.0f)
            }
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // Removing pending 20 and 5 stops progress updates after the end. Removing 19 before
        // sending it leaves at most one completion notice queued.
        state = 7
        mainHandler.removeMessages(20)
        mPlayerHandler.removeMessages(5)
        // notify the main thread that playback completed
        mainHandler.removeMessages(19)
        mainHandler.sendEmptyMessage(19)
    }

    /**
     * Passes this instance explicitly, because handlePlayerMessage lives in the companion object.
     */
    private val playerCallback = Handler.Callback { msg -> handlePlayerMessage(this, msg) }

    override fun onDestroy(owner: LifecycleOwner) {
        // After the queue is cleared, the release message is the only one left. quitSafely lets it
        // run before the looper stops.
        mPlayerHandler.removeCallbacksAndMessages(null)
        mainHandler.removeMessages(20)
        // release on the player thread
        mPlayerHandler.sendEmptyMessage(9)
        mPlayerHandler.looper.quitSafely()
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {

    }

    /**
     * Paused and completed count as prepared because start and seek are still valid from those
     * states.
     */
    fun isPrepared(): Boolean {
        return state == 3
                || state == 5
                || state == 7
    }

    fun isPlaying(): Boolean {
        return state == 4
    }

    override fun onStart(owner: LifecycleOwner) {

    }

    override fun onStop(owner: LifecycleOwner) {

    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: PlayerController? = null

        @Synchronized
        fun getInstance(context: Context): PlayerController {
            if (instance == null) {
                instance = PlayerController(context)
            } else {
                instance!!.context = context
            }
            return instance!!
        }

        /**
         * Handles messages on the player thread. Errors are posted to the main thread
         * as message 18 with arg1 0 for I/O errors and 1 for illegal state errors.
         */
        fun handlePlayerMessage(controller: PlayerController, msg: Message): Boolean {
            // Only messages 1 to 5 report true. Every other branch sets false.
            var result = true
            when (msg.what) {
                // set data source
                1 -> {
                    // With a null mediaUri the message does nothing.
                    controller.mediaUri?.let {
                        try {
                            if (controller.isPlaying()) {
                                controller.mMediaPlayer.pause()
                                controller.state = 5
                            }
                            // reset returns the player to idle whatever state it was in, and state
                            // is updated to match before the new source is set.
                            controller.mMediaPlayer.reset()
                            controller.state = 1
                            controller.mMediaPlayer.setDataSource(controller.context, it)
                            controller.mMediaPlayer.setLooping(controller.looping)
                            controller.state = 2
                        } catch (e: IOException) {
                            // resetPlayer clears this queue and posts 6, which runs after this
                            // message returns, so the failed player is replaced.
                            val msgError = Message()
                            msgError.what = 18
                            msgError.arg1 = 0
                            controller.mainHandler.sendMessage(msgError)
                            controller.resetPlayer()
                        } catch (e: IllegalStateException) {
                            val msgError = Message()
                            msgError.what = 18
                            msgError.arg1 = 1
                            controller.mainHandler.sendMessage(msgError)
                            controller.resetPlayer()
                        }
                    }
                }
                // prepare
                2 -> {
                    // prepare() is the blocking call, so only the player thread waits for it. Any
                    // state other than 2 (initialized) ignores the message.
                    if (controller.state == 2) {
                        try {
                            controller.mMediaPlayer.prepare()
                            controller.state = 3
                            controller.mainHandler.sendEmptyMessage(17)
                        } catch (e: IOException) {
                            val msgError = Message()
                            msgError.what = 18
                            msgError.arg1 = 0
                            controller.mainHandler.sendMessage(msgError)
                            controller.resetPlayer()
                        } catch (e: IllegalStateException) {
                            val msgError = Message()
                            msgError.what = 18
                            msgError.arg1 = 1
                            controller.mainHandler.sendMessage(msgError)
                            controller.resetPlayer()
                        }
                    }
                }
                // start
                3 -> {
                    if (controller.isPrepared()) {
                        try {
                            controller.mMediaPlayer.start()
                            controller.state = 4
                            // Queues one progress message 5 right after start. Message 5 does not
                            // queue itself again here.
                            controller.mPlayerHandler.sendEmptyMessage(5)
                            // Applies the stored mute flag, since setMuted skips the player before
                            // it is prepared.
                            if (controller.muted) {
                                controller.mMediaPlayer.setVolume(0.0f, 0.0f)
                            } else {
                                controller.mMediaPlayer.setVolume(1.0f, 1.0f)
                            }
                        } catch (e: IllegalStateException) {

                        }
                    }
                }
                // pause
                4 -> {
                    if (controller.isPlaying()) {
                        controller.mMediaPlayer.pause()
                        controller.state = 5
                        // Pending progress messages are dropped on both threads so no stale
                        // position arrives after pause.
                        controller.mPlayerHandler.removeMessages(5)
                        controller.mainHandler.removeMessages(20)
                    }
                }
                // post position and duration to the main thread
                5 -> {
                    if (controller.isPlaying()) {
                        try {
                            // Both getters catch IllegalStateException themselves and return -1,
                            // so arg1 or arg2 may hold -1.
                            val currentPosition = controller.getCurrentPosition()
                            val duration = controller.getDuration()
                            val playbackMsg = Message()
                            playbackMsg.what = 20
                            playbackMsg.arg1 = currentPosition
                            playbackMsg.arg2 = duration
                            controller.mainHandler.sendMessage(playbackMsg)
                        } catch (e: IllegalStateException) {
                            val msgError = Message()
                            msgError.what = 18
                            msgError.arg1 = 1
                            controller.mainHandler.sendMessage(msgError)
                            controller.resetPlayer()
                        }
                    }
                }
                // seek to a fraction of the duration
                7 -> {
                    result = false
                    if (controller.isPrepared() || controller.isPlaying()) {
                        if (msg.obj is Float) {
                            // obj is a fraction of the length, e.g. 0.25 with a duration of 120000
                            // ms gives msec 30000.0, and the player seeks to 30000.
                            val percent = msg.obj as Float
                            val duration = controller.getDuration()
                            val msec = percent * duration
                            try {
                                // On API 26 and above, SEEK_CLOSEST seeks to the closest frame.
                                // Older versions take an int millisecond position.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    controller.mMediaPlayer.seekTo(
                                        msec.toLong(),
                                        MediaPlayer.SEEK_CLOSEST
                                    )
                                } else {
                                    controller.mMediaPlayer.seekTo(msec.toInt())
                                }
                            } catch (e: IllegalStateException) {

                            }
                        }
                    }
                }
                // set surface
                8 -> {
                    result = false
                    try {
                        (msg.obj as? Surface)?.let {
                            controller.mMediaPlayer.setSurface(it)
                        }
                    } catch (e: IllegalStateException) {

                    }
                }
                // release
                9 -> {
                    result = false
                    try {
                        // Playback is paused before release, though state is not set to 5 here.
                        if (controller.isPlaying()) {
                            controller.mMediaPlayer.pause()
                        }
                        // Setting state to 0 after release makes a repeated release message do
                        // nothing.
                        if (controller.state != 0) {
                            controller.mMediaPlayer.release()
                            controller.state = 0
                        }
                    } catch (e: IllegalStateException) {

                    }
                }
                // reset
                6 -> {
                    result = false
                    // state passes through 5 here and is then set to 1 once the new player exists.
                    if (controller.isPlaying()) {
                        controller.mMediaPlayer.pause()
                        controller.state = 5
                    }
                    try {
                        controller.mMediaPlayer.release()
                        // The old player is released and then replaced by a fresh instance, so state
                        // goes back to 1 (idle) and later data-source messages work on the new
                        // one.
                        controller.mMediaPlayer = MediaPlayer()
                        controller.mMediaPlayer.setOnCompletionListener(controller)
                        controller.state = 1
                    } catch (e: IllegalStateException) {

                    }
                }
                // apply looping
                16 -> {
                    result = false
                    try {
                        // Applied to the current player in any state, and IllegalStateException is
                        // ignored.
                        controller.mMediaPlayer.setLooping(controller.looping)
                    } catch (e: IllegalStateException) {
                    }
                }
                else -> result = false
            }
            return result
        }
    }
}
