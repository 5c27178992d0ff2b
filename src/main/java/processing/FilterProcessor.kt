package processing

import processor.Processor

/**
 * The module's filter processor. It holds nothing, so releasing it does nothing.
 */
class FilterProcessor : Processor {
    override fun release() {}
}
