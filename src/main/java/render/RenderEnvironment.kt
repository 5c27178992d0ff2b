package render

import com.lorvinia.pulse.Engine
import com.lorvinia.pulse.filter.LorviNiaFilter

/**
 * Makes sure the renderer's engine and filters are ready before a render thread makes its GL
 * context.
 */
object RenderEnvironment {
    @JvmStatic
    fun prepare() {
        if (!LorviNiaFilter.isRegistered()) {
            LorviNiaFilter.register()
        }
        Engine.getInstance()
    }
}
