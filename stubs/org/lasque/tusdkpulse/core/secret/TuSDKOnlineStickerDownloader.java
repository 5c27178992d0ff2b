// Stand-in for the TuSDK camera SDK's online sticker downloader (the SDK is not served here):
// downloads a sticker group by HTTP GET (OkHttp) from <baseUrl>/lorvinia/stickerGroup/<groupId>
// into StickerLocalPackage's folder, and tells its delegate, on the main thread, the progress
// (StatusDowning) and the end (StatusDowned or StatusDownFailed). baseUrl is the app's one server
// setting, DownloadPaths.baseUrl, as the app's own downloads take it (stubs/cdnserver serves these files).
// A group that arrives in or is removed from StickerLocalPackage is reported (StatusDowned,
// StatusRemoved) to every downloader: the package is one for the app.
package org.lasque.tusdkpulse.core.secret;

import android.os.Handler;
import android.os.Looper;

import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import org.lasque.tusdkpulse.core.type.DownloadTaskStatus;
import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerGroup;
import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerLocalPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TuSDKOnlineStickerDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Running downloads and failed ones not yet removed, by group id. */
    private final Map<Long, Call> tasks = new ConcurrentHashMap<>();
    private LorviNiaOnlineStickerDownloaderDelegate delegate;
    /** The downloaders made so far, told of removed groups. */
    private static final Set<TuSDKOnlineStickerDownloader> ALL =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public TuSDKOnlineStickerDownloader() {
        ALL.add(this);
    }

    /** Tells every downloader's delegate that the group's download was removed. */
    public static void reportRemoved(long groupId) {
        reportToAll(groupId, 0f, DownloadTaskStatus.StatusRemoved);
    }

    private static void reportToAll(long groupId, float progress, DownloadTaskStatus status) {
        List<TuSDKOnlineStickerDownloader> downloaders;
        synchronized (ALL) {
            downloaders = new ArrayList<>(ALL);
        }
        for (TuSDKOnlineStickerDownloader downloader : downloaders) {
            downloader.report(groupId, progress, status);
        }
    }

    public void setDelegate(LorviNiaOnlineStickerDownloaderDelegate delegate) {
        this.delegate = delegate;
    }

    /** Whether the group is being downloaded, or failed and was not removed since. */
    public boolean containsTask(long groupId) {
        return tasks.containsKey(groupId);
    }

    public boolean isDownloaded(long groupId) {
        return StickerLocalPackage.shared().containsGroupId(groupId);
    }

    /** Starts the group's download unless it is already running or there. */
    public void downloadStickerGroup(StickerGroup group) {
        if (group == null) {
            return;
        }
        final long groupId = group.groupId;
        final File target = StickerLocalPackage.shared().groupFile(groupId);
        if (target == null || target.exists() || tasks.containsKey(groupId)) {
            return;
        }
        final Call call = CLIENT.newCall(new Request.Builder()
                .url(DownloadPaths.baseUrl + "/lorvinia/stickerGroup/" + groupId).build());
        tasks.put(groupId, call);
        new Thread(() -> {
            boolean done = download(call, groupId, target);
            if (done) {
                tasks.remove(groupId);
                reportToAll(groupId, 1f, DownloadTaskStatus.StatusDowned);
            } else {
                report(groupId, 0f, DownloadTaskStatus.StatusDownFailed);
            }
        }, "sticker-download-" + groupId).start();
    }

    /** Drops the group's task (cancelling a running download) and its downloaded file. */
    public void removeStickerGroup(long groupId) {
        Call call = tasks.remove(groupId);
        if (call != null) {
            call.cancel();
        }
        if (!StickerLocalPackage.shared().removeDownloadWithIdt(groupId)) {
            report(groupId, 0f, DownloadTaskStatus.StatusRemoved);
        }
    }

    private boolean download(Call call, long groupId, File target) {
        File part = new File(target.getPath() + ".part");
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            long length = body.contentLength();
            long read = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (length > 0) {
                        report(groupId, (float) read / length, DownloadTaskStatus.StatusDowning);
                    }
                }
            }
            return part.renameTo(target);
        } catch (IOException e) {
            return false;
        } finally {
            part.delete();
        }
    }

    private void report(long groupId, float progress, DownloadTaskStatus status) {
        final LorviNiaOnlineStickerDownloaderDelegate target = delegate;
        if (target == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.onDownloadProgressChanged(groupId, progress, status);
        } else {
            mainHandler.post(() -> target.onDownloadProgressChanged(groupId, progress, status));
        }
    }

    public interface LorviNiaOnlineStickerDownloaderDelegate {
        void onDownloadProgressChanged(long groupId, float progress, DownloadTaskStatus status);
    }
}
