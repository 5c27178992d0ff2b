package com.fenvaro.photos.gallery.data.bean

import com.bumptech.glide.load.Key
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide signature of a media row: a changed mime type, modification time or orientation makes a
 * new cache key, so a stale thumbnail is not reused.
 */
class MediaInfo(
    val mimeType: String?,
    val dateModified: Long,
    val orientation: Int
) : Key {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val data = ByteBuffer.allocate(12).putLong(dateModified).putInt(orientation).array()
        messageDigest.update(data)
        messageDigest.update((mimeType ?: "").toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean {
        if (other !is MediaInfo) return false
        return dateModified == other.dateModified && orientation == other.orientation &&
            mimeType == other.mimeType
    }

    override fun hashCode(): Int {
        var result = (mimeType?.hashCode() ?: 0)
        result = 31 * result + (dateModified xor (dateModified ushr 32)).toInt()
        result = 31 * result + orientation
        return result
    }
}
