// Stand-in for the TuSDK camera SDK's DownloadTaskStatus (the SDK is not served here): the state
// that the sticker downloader reports to its delegate.
package org.lasque.tusdkpulse.core.type;

public enum DownloadTaskStatus {
    StatusDowning,
    StatusDowned,
    StatusDownFailed,
    StatusRemoved
}
