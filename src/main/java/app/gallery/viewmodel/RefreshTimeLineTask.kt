/*
 * Rebuilds the timeline by fetching items of the given type, wrapping them in TimeLineData,
 * counting media types and optionally adding a header at the front. The result is published to
 * mediaItemsPaged, and nothing is published while the repository is loading.
 */
package app.gallery.viewmodel

import android.app.Application
import app.gallery.model.FileItem
import app.gallery.model.FlaggedItem
import app.gallery.timeline.TimeLineData
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshTimeLineTask(
    private val viewModel: GalleryViewModel,
    private val containHeader: Boolean,
    private val showHeaderSearch: Boolean,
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
        // This runs before the header is added, so the header is not counted.
        viewModel.countMediaTypes(data, timeLineData)
        if (containHeader && data.isNotEmpty()) {
            val header = FlaggedItem(timeLineData.start, timeLineData.end, showHeaderSearch)
            // For example, three items become four entries, and the header at index 0 takes item
            // 0's timestamp.
            header.timestamp = data[0].timestamp
            data.add(0, header)
        }
        viewModel.mediaItemsPaged.value = timeLineData
    }

}
