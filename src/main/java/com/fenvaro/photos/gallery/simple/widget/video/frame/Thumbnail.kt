package com.fenvaro.photos.gallery.simple.widget.video.frame

import android.net.Uri

/**
 * One frame of a video for the frame strip: the video, the frame's time in microseconds and the
 * size the frame is scaled to. Glide loads it through thumbnail.ThumbnailModelLoader.
 */
data class Thumbnail(val uri: Uri, val time: Long, val width: Int, val height: Int)
