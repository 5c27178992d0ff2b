/*
 * Does the same timeline rebuild as RefreshTimeLineTask. When containAd is set, it also has
 * insertNativeAdRows place ad rows into the list using stepLength and spanCount, and stores the
 * return value in timeLineData.ads before publishing to mediaItemsPaged. A loading repository
 * makes run return before any of this.
 */
package app.gallery.viewmodel

import android.app.Application
import app.gallery.model.FileItem
import app.gallery.model.FlaggedItem
import app.gallery.timeline.TimeLineData
import app.gallery.ads.insertNativeAdRows
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshTimeLineWithNativeAdTask(
    private val viewModel: GalleryViewModel,
    private val containHeader: Boolean,
    private val showHeaderSearch: Boolean,
    private val containAd: Boolean,
    private val stepLength: Int,
    private val spanCount: Int,
    private val timeLineType: Int,
) {

    suspend fun run() {
        val application = viewModel.getApplication<Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        if (repository.isDataLoading()) {
            return
        }
        val data = ArrayList<FileItem>()
        data.addAll(repository.provideTimeLineData(timeLineType,1))
        val timeLineData = TimeLineData(data)
        // Counting happens before the header and ad rows are added, so neither enters the counts.
        viewModel.countMediaTypes(data, timeLineData)
        if (containHeader && data.isNotEmpty()) {
            val header = FlaggedItem(timeLineData.start, timeLineData.end, showHeaderSearch)
            // An empty result skips this block, so data[0] always exists here.
            header.timestamp = data[0].timestamp
            data.add(0, header)
        }
        // Ads are computed after the header is inserted, so insertNativeAdRows receives the header at index 0;
        // an empty list gets no ads.
        if (containAd && data.size > 0) {
            timeLineData.ads = insertNativeAdRows(data, stepLength, spanCount)
        }
        viewModel.mediaItemsPaged.value = timeLineData
    }

}
