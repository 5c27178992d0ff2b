/*
 * Background work that refreshes sticker config JSON files. It reads base URLs from DOWNLOAD_PATH
 * and type names from TYPES; for each base URL in turn it fetches versions.json, then downloads a
 * type's file when it is absent from files/propsSticker or the remote version is above the stored
 * one, recording the new version in the app's SharedPreferences. The first base URL for which
 * every type ends up current gives success; otherwise the work asks to be retried.
 */
package com.fenvaro.tucamera.views.props.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.common.stickers.BaseDownLoadWork;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import sticker.DownloadProgressCallback;
import app.util3.CacheDirs;

public class DownLoadConfigFileWorker extends BaseDownLoadWork {

    public DownLoadConfigFileWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final ListenableWorker.Result createResult(OkHttpClient workToken, Context context) {
        // 版本信息比较
        Data inputData = getInputData();
        // Only String[] values are accepted; a missing or differently typed DOWNLOAD_PATH or
        // TYPES, or an empty TYPES, skips all work and returns retry.
        Object downloadPathData = inputData.getKeyValueMap().get("DOWNLOAD_PATH");
        String[] downloadPath = null;
        if (downloadPathData instanceof String[]) {
            downloadPath = (String[]) downloadPathData;
        }
        Object typesData = inputData.getKeyValueMap().get("TYPES");
        String[] types = null;
        if (typesData instanceof String[]) {
            types = (String[]) typesData;
        }
        boolean ret;
        if (downloadPath != null && types != null && types.length > 0) {
            for (String path : downloadPath) {
                ret = false;
                if (types.length > 0) {
                    try {
                        // The base URL is joined to file names with no separator, so each entry
                        // must end with one.
                        Response apiResult = workToken.newCall(new Request.Builder().url(path + "versions.json").build()).execute();
                        int count = 0;
                        ResponseBody response = apiResult.body();
                        if (response != null) {
                            String json = response.string();

                            JSONObject jsonObject = JSON.parseObject(json);
                            if (null != jsonObject) {

                                jsonObject.toString();

                                // 比较过后下载
                                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                for (String type : types) {
                                    int ver = jsonObject.getIntValue(type);
                                    // A type with no stored version compares against 24: with an
                                    // existing file, a remote version of 30 is fetched again while
                                    // 20 counts as current.
                                    int saver = sharedPreferences.getInt(type, 24);
                                    boolean exists = new File(CacheDirs.getFilesPath(context) + File.separator + "propsSticker", type + ".json").exists();

                                    if (exists && ver <= saver) {
                                        count++;
                                        continue;
                                    }

                                    File tempFile = createTempFile(context, type);
                                    // A type with no temp file or a failed download is not
                                    // counted, so this base URL cannot succeed.
                                    if (null == tempFile) continue;

                                    DownloadProgressCallback progressCallback = new DownloadProgressCallback(ver);
                                    if (download(workToken, tempFile, path + type + ".json", type + ".json", progressCallback)) {
                                        // The version is stored only after a successful download,
                                        // so a failed type is fetched again on the next run.
                                        sharedPreferences.edit().putInt(type, ver).apply();
                                        count++;
                                    }
                                }
                            }
                        }
                        // 出错时直接视为失败，不再关闭响应
                        apiResult.close();
                        // Every type must be counted: with three types and two done, ret is false
                        // and the next base URL is tried; any exception also leaves it false.
                        ret = count == types.length;
                    } catch (Exception e) {
                        ret = false;
                    }
                }
                if (ret) {
                    return ListenableWorker.Result.success();
                }
            }
        }

        // Reached when the inputs are unusable or no base URL brought every type up to date.
        return ListenableWorker.Result.retry();
    }
}
