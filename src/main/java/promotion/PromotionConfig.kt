package promotion

/**
 * What the caller of an ad, a dialog or a promotion wants done at each step. Every step is
 * optional; each caller overrides the steps it waits for.
 */
interface PromotionConfig {
    fun onShown() {}

    fun onClosed() {}

    fun onComplete() {}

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
