/*
 * Builds the sticker category list: a leading placeholder category, then one category per entry of
 * the JSON "categories" array, each with one item per entry of its "stickers" array. If the
 * categories JSON can't be loaded, this suspends and retries every minute, so it returns only
 * after loading succeeds.
 */
package sticker

import android.content.Context

import kotlinx.coroutines.delay

import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerGroup

suspend fun prepareStickers(appContext: Context): List<StickerCategory> {
    val list = mutableListOf<StickerCategory>()
    val recommendationTabItems = mutableListOf<StickerItem>()
    val placeholder = StickerGroup().apply {
    }
    // The placeholder category is always at index 0, so loaded categories start at index 1; three
    // JSON categories give a list of four.
    recommendationTabItems.add(StickerItem(placeholder))
    list.add(StickerCategory(recommendationTabItems))
    var jsonObject =
        StickerSources.loadCategoriesJson(appContext)
    // Retry once a minute until the categories can be loaded
    jsonObject ?: kotlin.run {
        // delay is cancellable, so cancelling the caller's coroutine ends this loop.
        while (jsonObject == null) {
            delay(1 * 60 * 1000L)
            jsonObject = StickerSources.loadCategoriesJson(appContext)
        }
    }
    // The loop above leaves jsonObject non-null, so this block always runs.
    jsonObject?.run {
        // getJSONArray throws if the key is missing or isn't an array, which ends the whole call
        // with that exception.
        val tabArr = getJSONArray("categories")
        for (j in 0 until tabArr.length()) {
            tabArr.getJSONObject(j).run {
                val models = mutableListOf<StickerItem>()
                val modelsArr = getJSONArray("stickers")
                for (k in 0 until modelsArr.length()) {
                    modelsArr.getJSONObject(k).run {
                        val item = StickerGroup().apply {
                            // optLong and optString return defaults instead of throwing when a
                            // sticker lacks a field.
                            groupId = optLong("id")
                            previewName = optString("previewImage")
                            name = optString("name")
                        }
                        models.add(StickerItem(item))
                    }
                }
                list.add(StickerCategory(models).apply {
                    getString("categoryName")
                })
            }

        }
    }
    return list
}
