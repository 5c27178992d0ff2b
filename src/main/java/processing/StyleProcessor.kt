package processing

import processor.Processor

/**
 * The module's style processor. It holds nothing, so releasing it does nothing.
 */
class StyleProcessor : Processor {
    override fun release() {}
}
