package processing

import processor.Processor

/**
 * The module's texture processor. It holds nothing, so releasing it does nothing.
 */
class TextureProcessor : Processor {
    override fun release() {}
}
