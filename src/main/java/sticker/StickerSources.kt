/*
 * Supplies sticker categories to the app. The stickers LiveData waits for the application
 * instance, rebuilds the list through prepareStickers on the IO dispatcher, emits it and repeats
 * every 20 minutes. loadCategoriesJson gives prepareStickers its JSON, taking a cached file when a
 * stored version number allows it and otherwise the bundled raw resource. loadSmartStickers wraps
 * the local package's smart sticker groups into a single category.
 */
package sticker

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.fenvaro.tucamera.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import net.fenvaro.android.xmlparser.application.AbstractApplication

import app.util3.CacheDirs

import org.json.JSONObject
import org.lasque.tusdkpulse.core.utils.json.JsonHelper
import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerLocalPackage

import java.io.File
import java.io.FileInputStream

object StickerSources {
    @JvmField
    val stickers: LiveData<List<StickerCategory>> = liveData {
        // Polls every 50 ms because prepareStickers needs the application as its Context.
        while (AbstractApplication.sApplication == null) {
            delay(50)
        }
        while (true) {
            // prepareStickers reads files and may wait a long time for them, so it runs off the
            // main thread.
            val list = withContext(Dispatchers.IO) {
                prepareStickers(AbstractApplication.sApplication)
            }
            emit(list)
            // 20 × 60 × 1000 = 1,200,000 ms between refreshes.
            delay(20L * 60 * 1000)
        }
    }

    fun loadCategoriesJson(context: Context): JSONObject? {
        var jsonObject: JSONObject? = null
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // The cached file is tried only when the stored value is above 24; an absent key reads as
        // 24, so only the bundled copy is used. For example, 25 tries the file, 24 skips it.
        if (sp.getInt("camerastickercategories", 24) > 24) {
            File(
                CacheDirs.getFilesPath(context),
                "propsSticker/camerastickercategories.json"
            ).run {
                if (exists()) {
                    FileInputStream(this).use { `is` ->
                        val buffer = ByteArray(`is`.available())


                        // A single read fills a buffer sized by available(); reading 0 or -1 bytes
                        // leaves jsonObject null.
                        if (`is`.read(buffer) > 0) {
                            jsonObject = JsonHelper.json(String(buffer))
                        }
                    }
                }
            }
        }
        // Fall back to the bundled categories
        jsonObject ?: kotlin.run {
            // Runs when the preference check, a missing file or an empty read left jsonObject
            // null.
            context.resources.openRawResource(R.raw.camerastickercategories).use { ins ->
                ByteArray(ins.available()).run {
                    if (ins.read(this) > 0) {
                        jsonObject = JsonHelper.json(String(this))
                    }
                }
            }
        }

        // Null when neither source yields a parsed object, which makes prepareStickers retry.
        return jsonObject
    }
    @JvmStatic
    fun loadSmartStickers(): MutableList<StickerCategory> {
        val list = mutableListOf<StickerCategory>()
        // The result always holds exactly one category, with one item per smart sticker group.
        StickerLocalPackage.shared().smartStickerGroups.run {
            list.add(
                StickerCategory(
                    map { StickerItem(it) }.toMutableList()
                )
            )
        }
        return list
    }
}
