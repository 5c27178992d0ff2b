/*
 * Sets the recorder's playback speed; SpeedChange only forwards to speedChange.
 */
package app.video

/**
 * 变速，快放或慢放
 */
fun VideoRecorder.speedChange(speed: Float) {
    this.speed = speed
}

fun VideoRecorder.SpeedChange(speed: Float) {
    speedChange(speed)
}
