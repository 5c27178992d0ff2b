package promotion

/**
 * What the caller of an ad, a dialog or a promotion wants done at each step. Every step is
 * optional; each caller overrides the steps it waits for.
 */
interface PromotionConfig {
    fun onShown() {}

    fun onClosed() {}

    /**
     * The settings screen names this step onProceed (it closes there once the ad step is done).
     */
    fun onComplete() = onProceed()

    fun onClose() {}

    fun onCancel() {}

    fun onConfirm() {}

    fun launch() {}

    fun onExitConfirmed() {}

    fun onExitCancelled() {}

    fun onAdClosed() {}

    fun onAdFailed() {}

    fun onSkip() {}

    fun onProceed() {}
}
