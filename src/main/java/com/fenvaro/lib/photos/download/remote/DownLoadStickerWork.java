/*
 * Downloads one sticker group named by the "groupName" input. If the database has no sticker rows
 * for the group, it first fetches the group's sticker.json manifest and inserts one row per entry.
 * It then fetches the group thumbnail and each sticker file, trying DownloadPaths.fileUrl() before
 * DownloadPaths.thumbUrl() for each. Progress is published after each sticker, and the rows and
 * the group's SpliceLayout are written back only after all stickers succeed. A missing group name,
 * DAO or SpliceLayout ends the work as Success with nothing done; a failed manifest, file creation
 * or sticker download ends it as Failure.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;

import app.database.entity.GroupLayout;
import app.database.entity.LayoutItem;
import app.database.entity.SpliceLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DownLoadStickerWork extends BaseDownLoadWork {
    public DownLoadStickerWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ListenableWorker.Result executeWork(OkHttpClient workToken, Context context) {
        String groupName = getInputData().getString("groupName");
        StickerRepository materialDao = DownloadDbManager.getInstance(context).getDao();
        // A missing input or database is reported as Success, so WorkManager does not retry the
        // work for it.
        if (groupName == null || materialDao == null) {
            return new ListenableWorker.Result.Success();
        }
        // The cast gives access to the database and stickerInsertAdapter fields that the manifest
        // insert uses directly.
        MaterialDaoImpl dao = (MaterialDaoImpl) materialDao;
        List<GroupLayout> stickerPiecePackage = dao.findGroupItems(groupName);
        SpliceLayout splicePackage = dao.findSpliceLayout(groupName);
        // A group with no SpliceLayout row ends here as a success, even when it already has
        // sticker rows.
        if (splicePackage == null) return new ListenableWorker.Result.Success();

        // Only a group with no rows triggers the manifest fetch; a group that already has rows
        // goes straight to downloading.
        if (stickerPiecePackage.isEmpty()) {
            //获取配置文件,更新数据库
            Request request = null;
            OkHttpClient client = new OkHttpClient.Builder().build();
            boolean getJsonSuccess = false;
            // The manifest path is "STICKER/<groupName>/sticker.json", requested under the DownloadPaths.fileUrl()
            // prefix on pass 0 and the DownloadPaths.thumbUrl() prefix on pass 1.
            String jsonRequestUrl = DownloadPaths.fileUrl() + "STICKER/" + groupName + "/sticker.json";
            String jsonRequestBackupUrl = DownloadPaths.thumbUrl() + "STICKER/" + groupName + "/sticker.json";
            for (int i = 0; i <= 1; i++) {
                if (i == 0) {
                    Request.Builder builder = new Request.Builder();
                    builder.url(jsonRequestUrl);
                    request = builder.build();
                } else {
                    Request.Builder builder = new Request.Builder();
                    builder.url(jsonRequestBackupUrl);
                    request = builder.build();
                }
                JSONObject jsonObject;
                try {
                    // A network error, a null body or unparsable text skips to the next pass
                    // without setting getJsonSuccess.
                    Response response = client.newCall(request).execute();
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) continue;
                    jsonObject = JSON.parseObject(responseBody.string());
                } catch (Exception ignore) {
                    continue;
                }
                try {
                    String versionCode = jsonObject.getString("versionCode");
                    JSONArray jsonArray = jsonObject.getJSONArray("sticker");
                    if (jsonArray != null) {
                        int arrayLength = jsonArray.size();
                        List<GroupLayout> groupLayoutList = new ArrayList<>();
                        for (int j = 0; j < arrayLength; j++) {
                            JSONObject obj = jsonArray.getJSONObject(j);
                            // getLongValue yields 0 for a missing id, but getLong and getBoolean
                            // return boxed values, so a missing "position" or "isSvg" throws on
                            // unboxing and the catch below abandons this pass.
                            long id = obj.getLongValue("id");
                            String name = obj.getString("name");
                            long position = obj.getLong("position");
                            String thumbPathJson = obj.getString("thumbPath");
                            String downloadPathJson = obj.getString("downloadPath");
                            boolean isSvg = obj.getBoolean("isSvg");
                            // Each row starts undownloaded with type 1; versionCode comes from the
                            // manifest's top level and groupName from the work input.
                            GroupLayout item = new GroupLayout(id, "sticker", name);
                            item.versionCode = versionCode;
                            item.groupName = groupName;
                            item.downloadPath = downloadPathJson;
                            item.thumbPath = thumbPathJson;
                            item.downloaded = false;
                            item.type = 1;
                            item.isSvg = isSvg;
                            item.position = position;
                            groupLayoutList.add(item);
                        }
                        // The rows commit together only if insert returns normally; if it throws,
                        // endTransaction in the finally block rolls the insert back and the outer
                        // catch abandons the pass.
                        dao.database.assertNotSuspendingTransaction();
                        dao.database.beginTransaction();
                        try {
                            dao.stickerInsertAdapter.insert(groupLayoutList);
                            dao.database.setTransactionSuccessful();
                        } finally {
                            dao.database.endTransaction();
                        }
                    }
                } catch (Exception ignore) {
                    continue;
                }
                // This is reached only for a parsed response whose array was read and stored.
                // Failure comes only when neither URL gave a usable response.
                getJsonSuccess = true;
            }
            if (!getJsonSuccess) return new ListenableWorker.Result.Failure();
            //重新获取数据库中最新数据
            stickerPiecePackage = dao.findGroupItems(groupName);
        }
        // When DownloadPaths.downloadRoot(context) is null, the group thumbnail step is skipped but the sticker
        // downloads still run.
        String androidData = DownloadPaths.downloadRoot(context);
        if (androidData != null) {
            String stickerRootPath = androidData + File.separator + "sticker";
            File stickerRootFolder = new File(stickerRootPath);
            // mkdir creates only the last folder; if it fails, createNewFile below throws
            // IOException, which is logged and the thumbnail skipped.
            if (!stickerRootFolder.exists()) stickerRootFolder.mkdir();
            //下载分组缩略图
            String spliceLayoutPathSub = splicePackage.fileName;
            if (spliceLayoutPathSub != null) {
                // The leading separator in the child name still resolves under stickerRootFolder,
                // giving <root>/sticker/<fileName>.
                File spliceLayoutFileParent = new File(stickerRootFolder, File.separator + spliceLayoutPathSub);
                if (!spliceLayoutFileParent.exists()) spliceLayoutFileParent.mkdir();
                String spliceLayoutThumbPathSub = splicePackage.thumbPath;
                // Keeps only the last path segment, so a thumbPath of "a/b/thumb.png" is stored as
                // thumb.png in the group folder.
                String spliceLayoutThumbName = FilenameUtils.getName(spliceLayoutThumbPathSub);
                File spliceLayoutThumbFile = new File(spliceLayoutFileParent, spliceLayoutThumbName);
                try {
                    // Any old copy is deleted first so the download writes into a newly created
                    // empty file; if createNewFile returns false, nothing is downloaded and
                    // localPath stays as it was.
                    if (spliceLayoutThumbFile.exists())
                        FileUtils.forceDelete(spliceLayoutThumbFile);
                    boolean createSuccess = spliceLayoutThumbFile.createNewFile();
                    if (createSuccess) {
                        String spliceLayoutThumbUrl = DownloadPaths.fileUrl() + splicePackage.thumbPath;
                        boolean spliceLayoutDownLoadSuccess = downloadFile(workToken, spliceLayoutThumbFile, spliceLayoutThumbUrl);
                        if (!spliceLayoutDownLoadSuccess) {
                            spliceLayoutThumbUrl = DownloadPaths.thumbUrl() + splicePackage.thumbPath;
                            spliceLayoutDownLoadSuccess = downloadFile(workToken, spliceLayoutThumbFile, spliceLayoutThumbUrl);
                        }
                        // A thumbnail failure is not fatal: localPath is left unchanged and the
                        // sticker downloads still run.
                        if (spliceLayoutDownLoadSuccess) {
                            splicePackage.localPath = spliceLayoutThumbFile.getPath();
                        }
                    }
                } catch (IOException e) {
                    Log.i("downLoadStickerGroup", "IOException " + e.getMessage());
                }
            }
        }
        int size = stickerPiecePackage.size();
        Map<String, Object> progressMap = new HashMap<>();
        for (int index = 0; index < size; index++) {
            LayoutItem e = stickerPiecePackage.get(index);
            // Built before the branch so each item starts with the fileUrl prefix; the thumbUrl
            // prefix is the fallback.
            String requestUrl = DownloadPaths.fileUrl() + e.downloadPath;
            boolean downLoadSuccess = false;
            if (!e.downloaded) {
                //下载远程贴图
                File trackFile = createDownloadFile(context, e);
                // Unlike the group thumbnail, a sticker file that cannot be created fails the
                // whole work.
                if (trackFile == null) return new ListenableWorker.Result.Failure();
                downLoadSuccess = downloadFile(workToken, trackFile, requestUrl);
                if (!downLoadSuccess) {
                    requestUrl = DownloadPaths.thumbUrl() + e.downloadPath;
                    downLoadSuccess = downloadFile(workToken, trackFile, requestUrl);
                }
                if (downLoadSuccess) {
                    e.downloaded = true;
                    e.localPath = trackFile.getPath();
                }
            } else {
                // A row marked downloaded whose file has gone missing is fetched again; one whose
                // file exists counts as done without a request.
                if (!(new File(e.localPath)).exists()) {
                    //下载远程贴图
                    File trackFile = createDownloadFile(context, e);
                    if (trackFile == null) return new ListenableWorker.Result.Failure();
                    downLoadSuccess = downloadFile(workToken, trackFile, requestUrl);
                    if (!downLoadSuccess) {
                        requestUrl = DownloadPaths.thumbUrl() + e.downloadPath;
                        downLoadSuccess = downloadFile(workToken, trackFile, requestUrl);
                    }
                    if (downLoadSuccess) {
                        e.downloaded = true;
                        e.localPath = trackFile.getPath();
                    }
                } else downLoadSuccess = true;
            }
            // Any failed sticker ends the work here, before updateStickerItems, so flags set on
            // earlier items in this run are not stored, though their files stay on disk.
            if (!downLoadSuccess) return new ListenableWorker.Result.Failure();
            //下载成功后更新进度
            int position = index + 1;
            progressMap.put("key-download-group-name", groupName);
            progressMap.put("key-download-state", 2);
            // Percent of items done: with 3 stickers the values are 33.33, 66.67 and 100 after the
            // first, second and third.
            progressMap.put("key-download-progress", position * 1.0f / size * 100f);
            Data progress = new Data(progressMap);
            Data.toByteArrayInternal(progress);
            setProgressAsync(progress);
        }
        // Reached only when every sticker is present; stores their flags and local paths, then
        // marks the group downloaded with the current time, along with any thumbnail localPath set
        // above.
        dao.updateStickerItems(stickerPiecePackage);
        splicePackage.downloaded = true;
        long time = System.currentTimeMillis();
        splicePackage.downloadTime = time;
        dao.updateSpliceLayout(splicePackage);
        return new ListenableWorker.Result.Success();
    }
}
