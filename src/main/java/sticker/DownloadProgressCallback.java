package sticker;

import com.fenvaro.common.stickers.BaseDownLoadWork;

/**
 * Handed to BaseDownLoadWork.download: the config version that the camera's versions file names,
 * which the downloaded body must carry for the file to be kept.
 */
public final class DownloadProgressCallback implements BaseDownLoadWork.DownloadCallback {
    public final int version;

    public DownloadProgressCallback(int version) {
        this.version = version;
    }
}
