/*
 * Background worker that fetches a JSON config file, trying a CDN address before a plain one. It
 * hands the JSON to a subclass-supplied StickerJsonValidator when its versionCode differs from the
 * one saved in SharedPreferences. enqueueDownLoadConfigFile builds the request through
 * configRequest and queues it as unique work, and doWork reads both addresses and the type back
 * from the input Data under the same keys. The saved versionCode advances only after the validator
 * accepts the JSON, and a needUpdate flag records whether the database version check blocked the
 * config.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.database.dao.DownloadDbManager;
import app.sticker.config.StickerJsonValidator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public abstract class DownLoadConfigFileWorker extends Worker {
    private static final String KEY_DOWNLOAD_PATH = "downloadPath";
    private static final String KEY_DOWNLOAD_PATH_CDN = "downloadPathCdn";
    private static final String KEY_DOWNLOAD_TYPE = "downloadType";

    public DownLoadConfigFileWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueueDownLoadConfigFile(Context context, String downloadPath, String downloadPathCdn,
                               String downloadType, Class<? extends DownLoadConfigFileWorker> clazz) {
        Context mContext = context.getApplicationContext();
        OneTimeWorkRequest request = configRequest(downloadPath, downloadPathCdn, downloadType, clazz);
        // The plain downloadPath serves as the unique work name and KEEP is the policy, so while
        // work of that name is still queued or running, a second enqueue for the same path is
        // dropped.
        WorkManager.getInstance(mContext)
                .enqueueUniqueWork(downloadPath, ExistingWorkPolicy.KEEP, request);
    }

    /**
     * The config download's request: it runs only with a network connection.
     */
    public static OneTimeWorkRequest configRequest(String downloadPath, String downloadPathCdn,
                               String downloadType, Class<? extends DownLoadConfigFileWorker> clazz) {
        // 需要网络连接，其余约束条件均不要求
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        HashMap<String, Object> inputMap = new HashMap<>();
        inputMap.put(KEY_DOWNLOAD_PATH, downloadPath);
        inputMap.put(KEY_DOWNLOAD_PATH_CDN, downloadPathCdn);
        inputMap.put(KEY_DOWNLOAD_TYPE, downloadType);
        Data inputData = new Data(inputMap);
        Data.toByteArrayInternal(inputData);
        return new OneTimeWorkRequest.Builder(clazz)
                .setConstraints(constraints)
                .setInputData(inputData)
                .build();
    }

    public abstract StickerJsonValidator getConfigHelper();

    @Override
    public final Result doWork() {
        Data inputData = getInputData();
        String downloadPath = inputData.getString(KEY_DOWNLOAD_PATH);
        String downloadPathCdn = inputData.getString(KEY_DOWNLOAD_PATH_CDN);
        String downloadType = inputData.getString(KEY_DOWNLOAD_TYPE);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        if (downloadType != null) {
            // Two passes: pass 0 uses the CDN address and pass 1 the plain one; a missing address
            // leaves its pass without a request.
            for (int i = 0; i <= 1; i++) {
                Request request = null;
                if (i == 0 && downloadPathCdn != null) {
                    request = new Request
                            .Builder()
                            .url(downloadPathCdn)
                            .build();
                } else if (i > 0 && downloadPath != null) {
                    request = new Request
                            .Builder()
                            .url(downloadPath)
                            .build();
                }
                if (request != null) {
                    try {
                        // Any response with a body is parsed, whatever its status; a body that is
                        // not valid JSON throws and is handled in the catch like a network error.
                        ResponseBody body = okHttpClient.newCall(request).execute().body();
                        if (body != null) {
                            Context context = getApplicationContext();
                            DownloadDbManager.getInstance(context);
                            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                            String key = downloadType + "versionCode";
                            // Stored versions are kept per download type, under the type name plus
                            // versionCode, and default to the string 0 when none has been saved
                            // yet.
                            String versionCode = sp.getString(key, "0");
                            JSONObject json = JSON.parseObject(body.string());
                            String targetVersionCode = json.getString("versionCode");
                            int sqlLiteVersionCode = json.getIntValue("sqlLiteVersionCode");

                            boolean isEnableUpdate = true;
                            // The config is blocked when it needs a newer local database and the
                            // local version is at or below noUpdateSqlLiteVersionCode. With
                            // sqlLiteVersionCode 5, noUpdate 3 and a local version of 3 it is
                            // blocked, while a local version of 4 lets it through. Missing fields
                            // read as 0 through getIntValue.
                            if (sqlLiteVersionCode > DownloadDbManager.version) {
                                int noUpdateVersionCode = json.getIntValue("noUpdateSqlLiteVersionCode");
                                if (DownloadDbManager.version <= noUpdateVersionCode) {
                                    isEnableUpdate = false;
                                }
                            }

                            // needUpdate is written on every parsed response and is true exactly
                            // when the config was blocked, so a later allowed fetch clears it.
                            sp.edit().putBoolean("needUpdate", !isEnableUpdate).apply();

                            if (!isEnableUpdate) {
                                return Result.success();
                            }
                            // A null targetVersionCode also counts as different. When the
                            // validator returns false, or no validator is given, the saved version
                            // stays unchanged, so the same config is offered again on the next
                            // run.
                            if (!versionCode.equals(targetVersionCode)) {
                                StickerJsonValidator configHelper = getConfigHelper();
                                if (configHelper != null) {
                                    if (configHelper.validate(json, context)) {
                                        sp.edit().putString(key, targetVersionCode).apply();
                                    }
                                }
                            }
                        }
                        // 请求成功后不再尝试备用地址
                        i++;
                    } catch (Exception e) {
                        // A failed CDN request leaves i unchanged, so the plain path is tried
                        // next. When no address is left, the worker asks to be retried.
                        e.printStackTrace();
                        if (i == 1 || downloadPath == null) {
                            return Result.retry();
                        }
                    }
                }
            }
        }
        // Also reached when downloadType is missing, when neither address is set, and after a
        // request whose response had no body.
        return Result.success();
    }
}
