/*
 * Invoking this adds a live sticker filter at a pipe index, configured with a group id.
 */
package app.video

import com.lorvinia.pulse.Config
import com.lorvinia.pulse.filter.Filter
import com.lorvinia.pulse.filter.FilterPipe

class StickerGroupToggle(private val groupId: Long, private val pipe: FilterPipe, private val number: Int, private val update: ((Filter) -> Unit)?) : () -> Boolean {
    override fun invoke(): Boolean {
        val config = Config()
        config.setNumber("group", groupId)
        // Returns true when a filter is at number afterwards. An existing filter keeps its config,
        // and only update runs on it.
        return getOrCreateFilter(pipe, number, "LorviniaLiveSticker", update, true, config)
    }
}
