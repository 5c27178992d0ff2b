package processing

import processor.Processor

/**
 * The module's tone processor. It holds nothing, so releasing it does nothing.
 */
class ToneProcessor : Processor {
    override fun release() {}
}
