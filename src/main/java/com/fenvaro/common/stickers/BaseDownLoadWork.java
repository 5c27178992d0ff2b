/*
 * Base WorkManager worker for downloading sticker data. doWork builds an OkHttp client with
 * 10-second timeouts and hands it, together with the application context, to the subclass's
 * createResult. A subclass is expected to get a fresh .tmp file from createTempFile and pass it to
 * download. download reads the whole response, keeps it only when its JSON "version" matches the
 * callback's version, writes it to the temp file and renames it to the final name in the same
 * folder.
 */
package com.fenvaro.common.stickers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import sticker.DownloadProgressCallback;

import app.util3.CacheDirs;

public abstract class BaseDownLoadWork extends Worker {
    /**
     * Returns an empty "<name>.tmp" file in the propsSticker folder under the files path, or null
     * if it cannot be created, so callers must check for null.
     */
    public final File createTempFile(Context context, String name) {
        File cachePropsSticker;
        cachePropsSticker = new File(CacheDirs.getFilesPath(context));
        // mkdir creates only this last folder level, and a failure here is not reported.
        if (!cachePropsSticker.exists()) {
            cachePropsSticker.mkdir();
        }
        cachePropsSticker = new File(cachePropsSticker, "propsSticker");
        if (!cachePropsSticker.exists()) {
            cachePropsSticker.mkdir();
        }
        File tempFile = new File(cachePropsSticker, name + ".tmp");
        try {
            // An old temp file is removed first, so each download starts from an empty file.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return tempFile;
    }

    /**
     * The listener must be a DownloadProgressCallback, because it is cast without a check. Only
     * IOException is caught, so a failed cast or JSON parse reaches the caller through the throws
     * clause.
     */
    public final boolean download(OkHttpClient client, File tempFile, String downLoadPath, String fileName, DownloadCallback listener) throws Exception {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(downLoadPath);
            Response response = client.newCall(builder.build()).execute();
            //该链接是否有数据，返回.
            ResponseBody response1 = response.body();
            if (response1 == null) {
                return false;
            }
            //获取文件大小
            long total = response1.contentLength();
            // The whole body is read into memory here, and the same bytes are used both for the
            // version check and for the file contents.
            byte[] vleMessage = response1.bytes();
            DownloadProgressCallback callback = (DownloadProgressCallback) listener;
            // 只有返回的版本与回调中的版本一致时才继续
            boolean byteReplace = false;
            if (vleMessage != null) {
                // getIntValue yields 0 when "version" is absent. Example: with callback.version 3,
                // a body of {"version":3} is saved, while {"version":2} returns false and leaves
                // the temp file empty.
                int version = JSON.parseObject(new String(vleMessage, StandardCharsets.UTF_8)).getIntValue("version");
                if (callback.version == version) {
                    byteReplace = true;
                }
            }
            if (!byteReplace) {
                response.close();
                return false;
            }
            fos = new FileOutputStream(tempFile);
            if (vleMessage == null) {
                is = response1.byteStream();
                byte[] buf = new byte[1024];
                int len;
                int sum = 0;
                int progress = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    int progressNum = (int) (sum * 100 / total);
                    if (progress != progressNum) {
                        Map<String, Object> vleData = new HashMap<>();
                        vleData.put("progress", progressNum);
                        Data outputData = new Data(vleData);
                        Data.toByteArrayInternal(outputData);
                        setProgressAsync(outputData);
                        progress = progressNum;
                    }
                }
            } else {
                fos.write(vleMessage);
            }
            // The final file sits in the same folder as the temp file. The method's result is
            // whether this rename succeeded.
            File file = new File(tempFile.getParent(), fileName);
            boolean flage = tempFile.renameTo(file);
            // 之后若关闭失败，删除的是重命名后的文件
            tempFile = file;
            response.close();
            return flage;
        } catch (IOException e) {
            // On an I/O failure the partial file is removed and false is returned; errors from the
            // delete itself are ignored.
            try {
                tempFile.delete();
            } catch (Exception e1) {
            }
            return false;
        } finally {
            // Streams are closed on every path, and errors while closing are ignored.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public BaseDownLoadWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        // The timeouts apply to each subclass's calls, because the built client is passed to
        // createResult.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // OkHttp's own 10 seconds for connecting, reading and writing
        builder.connectTimeout(10, unit);
        builder.readTimeout(10, unit);
        builder.writeTimeout(10, unit);
        Context mContext = getApplicationContext();
        return createResult(builder.build(), mContext);
    }

    public abstract ListenableWorker.Result createResult(OkHttpClient client, Context context);


    /**
     * Declares no methods; download casts it to DownloadProgressCallback to read its version.
     */
    public interface DownloadCallback {
    }
}
