package home.events

import app.gallery.model.VideoItem2

/**
 * 选择相册
 */
class AlbumSelectEvent(val album: VideoItem2?)
