package consent

/**
 * Told once the consent step is over, granted, not required or failed alike, so that the screen
 * goes on to its ads.
 */
fun interface ConsentCallback {
    fun onFinished()
}
