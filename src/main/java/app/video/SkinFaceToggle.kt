/*
 * Acts as a Boolean-returning callable that, when invoked, asks the shared helpers to find or
 * create the skin filter that matches skinMode in pipe. It passes intensity and the update
 * callback through to those helpers.
 */
package app.video

import com.lorvinia.pulse.Config
import com.lorvinia.pulse.filter.Filter
import com.lorvinia.pulse.filter.FilterPipe

class SkinFaceToggle(
    private val skinMode: BeautyMode,
    private val pipe: FilterPipe,
    private val intensity: Int?,
    private val update: (Filter) -> Unit
) : () -> Boolean {

    /**
     * Every branch unwraps intensity with !!, so invoking with a null intensity throws
     * NullPointerException whatever the mode. The result is whatever the chosen helper returns.
     */
    override fun invoke(): Boolean = when (skinMode) {
        BeautyMode.Beauty -> {
            getOrCreateBeautyFilter(pipe, intensity!!, "TusdkBeautFaceV2", update, true, 1 shl 4)
        }
        BeautyMode.SkinNatural -> {

            // The two skin modes differ only in the name stored in this Config; both go through
            // the same image filter type.
            val filter = Config()

            filter.setString("name", "_ICSSkinVein")

            getOrCreateFilter(pipe, intensity!!, "LorviniaImage", update, true, filter)
        }
        BeautyMode.SkinMoist ->{
            val filter = Config()
            filter.setString("name", "_ICSSkinSleek")

            getOrCreateFilter(pipe, intensity!!, "LorviniaImage", update, true, filter)
        }
    }
}
