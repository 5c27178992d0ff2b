/*
 * Base for WorkManager workers that download files over HTTP into a per-type folder under the
 * app's download root. doWork builds a fresh OkHttpClient and hands it, with the application
 * context, to the subclass's executeWork. Subclasses first call createDownloadFile or
 * createNamedDownloadFile to get a target path, which canonical-path checks keep under the root
 * and which is cleared of any old file. They then pass that path to downloadFile, which reports
 * progress, or to downloadFileQuietly, which does not.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.database.entity.LayoutItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;

public abstract class BaseDownLoadWork extends Worker {
    public BaseDownLoadWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result executeWork(OkHttpClient okHttpClient, Context appContext);

    @Override
    public final Result doWork() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        return executeWork(okHttpClient, getApplicationContext());
    }

    /**
     * Builds root/downloadType/[groupName/]fileName from the item and creates each missing folder
     * with a single mkdir, so the download root itself must already exist. Returns null when the
     * root path is null, when any level resolves outside the root, or when an old file cannot be
     * deleted; for example, a fileName of ../../x fails the final isWithin check.
     */
    public final File createDownloadFile(Context context, LayoutItem item) {
        String rootPath = DownloadPaths.downloadRoot(context);
        File file;
        if (rootPath != null) {
            File baseFile = new File(rootPath);
            // The separator is joined by string concatenation, but the checks below compare
            // canonical paths, so .. segments in downloadType or groupName are resolved before the
            // comparison.
            File rootFile = new File(rootPath + File.separator + item.downloadType);
            if (!isWithin(baseFile, rootFile)) {
                return null;
            }
            if (!rootFile.exists()) {
                rootFile.mkdir();
            }
            if (item.groupName != null) {
                File dir = new File(rootFile, File.separator + item.groupName);
                if (!isWithin(baseFile, dir)) {
                    return null;
                }
                if (!dir.exists()) {
                    dir.mkdir();
                }
                file = new File(dir, File.separator + item.fileName);
            } else {
                file = new File(rootFile, File.separator + item.fileName);
            }
            if (!isWithin(baseFile, file)) {
                return null;
            }
            try {
                // Clearing an existing file, or a directory of that name, which forceDelete
                // removes recursively, frees the path for the FileOutputStream opened later; a
                // failed delete returns null.
                if (file.exists()) {
                    FileUtils.forceDelete(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            return file;
        } else {
            return null;
        }
    }

    /**
     * Same steps as createDownloadFile, except that the last path part is the fileName argument
     * instead of item.fileName, and it is checked against the root in the same way.
     */
    public final File createNamedDownloadFile(Context context, LayoutItem item, String fileName) {
        String rootPath = DownloadPaths.downloadRoot(context);
        File file;
        if (rootPath != null) {
            File baseFile = new File(rootPath);
            File rootFile = new File(rootPath + File.separator + item.downloadType);
            if (!isWithin(baseFile, rootFile)) {
                return null;
            }
            if (!rootFile.exists()) {
                rootFile.mkdir();
            }
            if (item.groupName != null) {
                File dir = new File(rootFile, File.separator + item.groupName);
                if (!isWithin(baseFile, dir)) {
                    return null;
                }
                if (!dir.exists()) {
                    dir.mkdir();
                }
                file = new File(dir, File.separator + fileName);
            } else {
                file = new File(rootFile, File.separator + fileName);
            }
            if (!isWithin(baseFile, file)) {
                return null;
            }
            try {
                if (file.exists()) {
                    FileUtils.forceDelete(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return file;
        } else {
            return null;
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The trailing separator on the
     * prefix stops a sibling from matching by name: with base /data/dl, /data/dl2/a fails while
     * /data/dl/a passes. A path that cannot be resolved counts as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Streams the URL into file and publishes progress after every chunk. Returns false on a null
     * body, an error status or an IOException.
     */
    public final boolean downloadFile(OkHttpClient okHttpClient, File file, String downloadUrl) {
        HashMap<String, Object> progressMap = new HashMap<>();
        Data bData;
        Request request = new Request
                .Builder()
                .url(downloadUrl)
                .build();
        InputStream is = null;
        FileOutputStream fos = null;
        String fileName = file.getName();
        try {
            Response response = okHttpClient.newCall(request).execute();
            ResponseBody body = response.isSuccessful() ? response.body() : null;
            long contentLength = 0;
            if (body != null) {
                contentLength = body.contentLength();
            } else {
                // No body (or an error status, such as a missing file) returns before the file is
                // opened, so an existing file is left untouched.
                response.close();
                return false;
            }
            long sumLen = 0;
            is = body.byteStream();
            fos = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int len;
            while ((len = is.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
                sumLen += len;
                // contentLength is -1 when the server sends no length, and then progress stays 0;
                // otherwise, for example, 512 of 2048 bytes gives 512*100/2048 = 25. The multiply
                // is done in long before the divide, so small fractions are not cut to 0.
                int progress = contentLength > 0 ? (int) (sumLen * 100 / contentLength) : 0;
                // These are the same keys that DownLoadGroupWork publishes, so during a group
                // download the per-file reports and the group reports share one progress slot;
                // here it holds the file name and an int percent.
                progressMap.put("key-download-group-name", fileName);
                progressMap.put("key-download-state", 2);
                progressMap.put("key-download-progress", progress);
                bData = new Data(progressMap);
                Data.toByteArrayInternal(bData);
                setProgressAsync(bData);

            }
            try {
                is.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } catch (IOException e) {
            Log.e("BaseDownLoadWork", "downloadFile e=" + e.getMessage());
            // A failed read or write deletes the partial file instead of leaving a truncated copy
            // at the target path.
            file.delete();
            return false;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request, status check and stream copy as downloadFile, but it publishes no progress; on
     * an IOException the partial file is likewise deleted.
     */
    public final boolean downloadFileQuietly(OkHttpClient okHttpClient, File file, String downloadUrl) {
        Request request = new Request
                .Builder()
                .url(downloadUrl)
                .build();
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Response response = okHttpClient.newCall(request).execute();
            ResponseBody body = response.isSuccessful() ? response.body() : null;
            if (body == null) {
                response.close();
                return false;
            }
            is = body.byteStream();
            fos = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int len;
            while ((len = is.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            try {
                is.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } catch (IOException e) {
            Log.e("BaseDownLoadWork", "downloadFile e=" + e.getMessage());
            file.delete();
            return false;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
