package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import b2.WorkSpec;

import app.database.dao.DownloadDbManager;
import app.sticker.config.StickerJsonValidator;
import app.workmanager.db.BgManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hh.EmptySetHolder;
import hh.SetConverter;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import pi.Call;
import pi.Request;
import pi.ResponseBody;
import pi.WorkToken;

import s1.DownloadConstraints;
import s1.DownloadWorkRequest;
import s1.ExistingWorkPolicy;
import s1.WorkRequestBase;

public abstract class DownLoadConfigFileWorker extends Worker {
    private static final String KEY_DOWNLOAD_PATH = "downloadPath";
    private static final String KEY_DOWNLOAD_PATH_CDN = "downloadPathCdn";
    private static final String KEY_DOWNLOAD_TYPE = "downloadType";

    public DownLoadConfigFileWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Queues a one-off config download that runs only under the network constraint below.
     */
    public static void enqueue(Context context, String downloadPath, String downloadPathCdn,
                               String downloadType, Class<? extends DownLoadConfigFileWorker> clazz) {
        Context mContext = context.getApplicationContext();
        LinkedHashSet contentUriTriggers = new LinkedHashSet<>();
        // Content URI triggers are converted only on API 24 and above; older versions get the
        // empty holder.
        Set triggers = Build.VERSION.SDK_INT >= 24 ? SetConverter.toSet(contentUriTriggers) : EmptySetHolder.INSTANCE;
        // 网络类型 2，其余约束条件均不要求
        DownloadConstraints constraints = new DownloadConstraints(2, false, false, false, false, -1L, -1L, triggers);
        HashMap<String, Object> inputMap = new HashMap<>();
        inputMap.put(KEY_DOWNLOAD_PATH, downloadPath);
        inputMap.put(KEY_DOWNLOAD_PATH_CDN, downloadPathCdn);
        inputMap.put(KEY_DOWNLOAD_TYPE, downloadType);
        Data inputData = new Data(inputMap);
        Data.toByteArrayInternal(inputData);
        WorkRequestBase.Builder builder = new DownloadWorkRequest.Builder(clazz);
        WorkSpec workSpec = builder.workSpec;
        workSpec.constraints = constraints;
        workSpec.input = inputData;
        DownloadWorkRequest request = (DownloadWorkRequest) builder.build();
        // The unique work name is downloadPath, so requests for the same path share one name.
        BgManager.getInstance(mContext)
                .enqueueUniqueWork(downloadPath, ExistingWorkPolicy.KEEP, Collections.singletonList(request));
    }

    public abstract StickerJsonValidator getConfigHelper();

    @Override
    public final Result doWork() {
        Data inputData = getInputData();
        String downloadPath = inputData.getString(KEY_DOWNLOAD_PATH);
        String downloadPathCdn = inputData.getString(KEY_DOWNLOAD_PATH_CDN);
        String downloadType = inputData.getString(KEY_DOWNLOAD_TYPE);
        WorkToken okHttpClient = new WorkToken(new WorkToken.Builder());
        if (downloadType != null) {
            // Pass 0 tries the CDN URL and pass 1 the plain path. A null URL skips its pass.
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
                        ResponseBody body = ((Call) okHttpClient.newCall(request)).execute().body;
                        if (body != null) {
                            Context context = getApplicationContext();
                            DownloadDbManager.getInstance(context);
                            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                            String key = downloadType + "versionCode";
                            // The stored version is kept per downloadType; "0" means nothing has
                            // been applied yet.
                            String versionCode = sp.getString(key, "0");
                            JSONObject json = JSON.parseObject(body.string());
                            String targetVersionCode = json.getString("versionCode");
                            // getIntValue yields 0 for a missing key, so without
                            // sqlLiteVersionCode updates stay enabled.
                            int sqlLiteVersionCode = json.getIntValue("sqlLiteVersionCode");

                            boolean isEnableUpdate = true;
                            // Updates are blocked when the server schema is newer and the local
                            // version is at or below the threshold. Local 3, remote 5, threshold 3
                            // blocks; threshold 2 allows.
                            if (sqlLiteVersionCode > DownloadDbManager.version) {
                                int noUpdateVersionCode = json.getIntValue("noUpdateSqlLiteVersionCode");
                                if (DownloadDbManager.version <= noUpdateVersionCode) {
                                    isEnableUpdate = false;
                                }
                            }

                            // needUpdate is stored inverted: true means this client must be
                            // upgraded before it takes new config.
                            sp.edit().putBoolean("needUpdate", !isEnableUpdate).apply();

                            if (!isEnableUpdate) {
                                // When blocked the worker still reports success, so it is not
                                // retried.
                                return Result.success();
                            }
                            // Any string difference counts as a new version, not only a higher
                            // one.
                            if (!versionCode.equals(targetVersionCode)) {
                                StickerJsonValidator configHelper = getConfigHelper();
                                if (configHelper != null) {
                                    if (configHelper.validate(json, context)) {
                                        // The version is stored only after validation passes, so a
                                        // rejected config is fetched again on the next run.
                                        sp.edit().putString(key, targetVersionCode).apply();
                                    }
                                }
                            }
                        }
                        // 请求成功后不再尝试备用地址
                        i++;
                    } catch (Exception e) {
                        // A failed CDN request leaves i unchanged, so the plain path is tried
                        // next. The worker still reports success.
                        e.printStackTrace();
                    }
                }
            }
        }
        return Result.success();
    }
}
