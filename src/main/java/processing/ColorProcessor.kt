package processing

import processor.Processor

/**
 * The module's color processor. It holds nothing, so releasing it does nothing.
 */
class ColorProcessor : Processor {
    override fun release() {}
}
