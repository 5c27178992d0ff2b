package testsupport

import app.pool.ModuleRegistry
import net.fenvaro.android.xmlparser.application.AbstractApplication

/** An application on the promotion SDK's base, as CApplication is, without the app's start: the screens ask it for the network state and the sticker lists wait for it. */
class SdkApplication : AbstractApplication() {
    override fun onAfterInit() {}

    override fun createModules(): List<ModuleRegistry> = emptyList()
}
