package com.fenvaro.lib.photos.download.remote;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.LayoutFile;
import app.database.entity.StickerLayout;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.u_2;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.db.query.SqlQuery;

import com.google.android.play.core.assetpacks.u0_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task.WorkToken;

/**
 * Downloads the cover, background and thumbnail of one cutout stencil row, records their local
 * paths and saves the row's download state.
 */
public class DownLoadMultipleFileWork extends BaseDownLoadWork {

    public DownLoadMultipleFileWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final ListenableWorker.Result executeWork(@NonNull WorkToken token, @NonNull Context context) {
        Data inputData = getInputData();
        String id = inputData.getString("key-uri");
        String downloadPath = inputData.getString("downloadPath");
        String downloadType = inputData.getString("downloadType");
        inputData.getString("downloadPathCdn");
        // All three keys must be present. A missing one ends the work as a failure without
        // touching the database.
        if (id == null
                || downloadPath == null
                || downloadType == null) {
            return new ListenableWorker.Result.Failure();
        }
        StickerRepository stickerRepository = DownloadDbManager
                .getInstance(context).getDao();
        if (stickerRepository == null) {
            return new ListenableWorker.Result.Failure();
        }
        // Only the cutout_stencil type is handled. Any other type fails before the database is
        // queried.
        if (!downloadType.equals("cutout_stencil")) {
            return new ListenableWorker.Result.Failure();
        }
        // The repository must be a MaterialDaoImpl, or this cast throws ClassCastException.
        MaterialDaoImpl materialDao = (MaterialDaoImpl) stickerRepository;
        StickerLayout multipleFile = null;
        // The row is looked up by its download path. Only the first matching row is used.
        SqlQuery query = SqlQuery.acquire("SELECT * FROM CutoutStencil WHERE downloadPath = ?", 1);
        query.bindString(1, downloadPath);
        materialDao.database.b();
        Cursor cursor = u_2.u(materialDao.database, query, false);
        try {
            int cutoutStencilTypeColumn = u0_2.g(cursor, "cutoutStencilType");
            int positionColumn = u0_2.g(cursor, "position");
            int needPayColumn = u0_2.g(cursor, "needPay");
            int progressColumn = u0_2.g(cursor, "progress");
            int downloadStateColumn = u0_2.g(cursor, "downloadState");
            int isHotColumn = u0_2.g(cursor, "isHot");
            int cutoutGroupNameColumn = u0_2.g(cursor, "cutoutGroupName");
            int cutoutThumbPathColumn = u0_2.g(cursor, "cutoutThumbPath");
            int cutoutThumbHighColumn = u0_2.g(cursor, "cutoutThumbHigh");
            int cutoutCoverPathColumn = u0_2.g(cursor, "cutoutCoverPath");
            int cutoutBackgroundPathColumn = u0_2.g(cursor, "cutoutBackgroundPath");
            int cutoutXColumn = u0_2.g(cursor, "cutoutX");
            int cutoutYColumn = u0_2.g(cursor, "cutoutY");
            int isCutoutTransparentColumn = u0_2.g(cursor, "isCutoutTransparent");
            int isBackgroundColorColumn = u0_2.g(cursor, "isBackgroundColor");
            int cutoutBackgroundColorColumn = u0_2.g(cursor, "cutoutBackgroundColor");
            int cutoutWidthColumn = u0_2.g(cursor, "cutoutWidth");
            int cutoutHeightColumn = u0_2.g(cursor, "cutoutHeight");
            int cutoutScaleColumn = u0_2.g(cursor, "cutoutScale");
            int cutoutFilterNameColumn = u0_2.g(cursor, "cutoutFilterName");
            int cutoutStrokePositionColumn = u0_2.g(cursor, "cutoutStrokePosition");
            int cutoutCoverLocalPathColumn = u0_2.g(cursor, "cutoutCoverLocalPath");
            int cutoutBackgroundLocalPathColumn = u0_2.g(cursor, "cutoutBackgroundLocalPath");
            int cutoutCoverNameColumn = u0_2.g(cursor, "cutoutCoverName");
            int cutoutBackgroundNameColumn = u0_2.g(cursor, "cutoutBackgroundName");
            int cutoutThumbNameColumn = u0_2.g(cursor, "cutoutThumbName");
            int cutoutThumbLocalPathColumn = u0_2.g(cursor, "cutoutThumbLocalPath");
            int isCutoutCenterColumn = u0_2.g(cursor, "isCutoutCenter");
            int cutoutStrokeColorPositionColumn = u0_2.g(cursor, "cutoutStrokeColorPosition");
            int cutoutStrokeColorColumn = u0_2.g(cursor, "cutoutStrokeColor");
            int cutoutRotateColumn = u0_2.g(cursor, "cutoutRotate");
            int isCutoutShowColumn = u0_2.g(cursor, "isCutoutShow");
            int idColumn = u0_2.g(cursor, "id");
            int fileNameColumn = u0_2.g(cursor, "fileName");
            int downloadPathColumn = u0_2.g(cursor, "downloadPath");
            int downloadedColumn = u0_2.g(cursor, "downloaded");
            int localPathColumn = u0_2.g(cursor, "localPath");
            int groupNameColumn = u0_2.g(cursor, "groupName");
            int downloadTypeColumn = u0_2.g(cursor, "downloadType");
            int thumbPathColumn = u0_2.g(cursor, "thumbPath");
            int versionCodeColumn = u0_2.g(cursor, "versionCode");
            if (cursor.moveToFirst()) {
                long rowId = cursor.getLong(idColumn);
                String fileName = cursor.getString(fileNameColumn);
                String rowDownloadType = cursor.getString(downloadTypeColumn);
                // The constructor takes the id, type and file name. Every other column is copied
                // below, and integer flags become true when they are non-zero.
                multipleFile = new StickerLayout(rowId, rowDownloadType, fileName);
                multipleFile.cutoutStencilType = cursor.getInt(cutoutStencilTypeColumn);
                multipleFile.position = cursor.getInt(positionColumn);
                multipleFile.needPay = cursor.getInt(needPayColumn) != 0;
                multipleFile.progress = cursor.getInt(progressColumn);
                multipleFile.downloadState = cursor.getInt(downloadStateColumn);
                multipleFile.isHot = cursor.getInt(isHotColumn) != 0;
                multipleFile.cutoutGroupName = cursor.getString(cutoutGroupNameColumn);
                multipleFile.cutoutThumbPath = cursor.getString(cutoutThumbPathColumn);
                multipleFile.cutoutThumbHigh = cursor.getString(cutoutThumbHighColumn);
                multipleFile.cutoutCoverPath = cursor.getString(cutoutCoverPathColumn);
                multipleFile.cutoutBackgroundPath = cursor.getString(cutoutBackgroundPathColumn);
                multipleFile.cutoutX = cursor.getInt(cutoutXColumn);
                multipleFile.cutoutY = cursor.getInt(cutoutYColumn);
                multipleFile.isCutoutTransparent = cursor.getInt(isCutoutTransparentColumn) != 0;
                multipleFile.isBackgroundColor = cursor.getInt(isBackgroundColorColumn) != 0;
                multipleFile.cutoutBackgroundColor = cursor.getString(cutoutBackgroundColorColumn);
                multipleFile.cutoutWidth = cursor.getInt(cutoutWidthColumn);
                multipleFile.cutoutHeight = cursor.getInt(cutoutHeightColumn);
                multipleFile.cutoutScale = cursor.getInt(cutoutScaleColumn);
                multipleFile.cutoutFilterName = cursor.getString(cutoutFilterNameColumn);
                multipleFile.cutoutStrokePosition = cursor.getInt(cutoutStrokePositionColumn);
                multipleFile.cutoutCoverLocalPath = cursor.getString(cutoutCoverLocalPathColumn);
                multipleFile.cutoutBackgroundLocalPath = cursor.getString(cutoutBackgroundLocalPathColumn);
                multipleFile.cutoutCoverName = cursor.getString(cutoutCoverNameColumn);
                multipleFile.cutoutBackgroundName = cursor.getString(cutoutBackgroundNameColumn);
                multipleFile.cutoutThumbName = cursor.getString(cutoutThumbNameColumn);
                multipleFile.cutoutThumbLocalPath = cursor.getString(cutoutThumbLocalPathColumn);
                multipleFile.isCutoutCenter = cursor.getInt(isCutoutCenterColumn) != 0;
                multipleFile.cutoutStrokeColorPosition = cursor.getInt(cutoutStrokeColorPositionColumn);
                multipleFile.cutoutStrokeColor = cursor.getString(cutoutStrokeColorColumn);
                multipleFile.cutoutRotate = cursor.getInt(cutoutRotateColumn);
                multipleFile.isCutoutShow = cursor.getInt(isCutoutShowColumn) != 0;
                multipleFile.downloadPath = cursor.getString(downloadPathColumn);
                multipleFile.downloaded = cursor.getInt(downloadedColumn) != 0;
                multipleFile.localPath = cursor.getString(localPathColumn);
                multipleFile.groupName = cursor.getString(groupNameColumn);
                multipleFile.thumbPath = cursor.getString(thumbPathColumn);
                multipleFile.versionCode = cursor.getString(versionCodeColumn);
            }
        } finally {
            // The cursor is closed and the query released even when reading a column throws.
            cursor.close();
            query.release();
        }
        if (multipleFile != null) {
            // Type 0: cover, 1: background, 2: thumbnail
            File coverFile = createNamedDownloadFile(context, multipleFile, multipleFile.cutoutCoverName);
            LayoutFile cutoutCover = new LayoutFile(coverFile, multipleFile.cutoutCoverPath, 0);
            List<LayoutFile> downloadMultipleFileList = new ArrayList<>();
            if (!TextUtils.isEmpty(multipleFile.cutoutCoverPath)) {
                // 判断本地是否存在
                if (TextUtils.isEmpty(multipleFile.cutoutCoverLocalPath)) {
                    downloadMultipleFileList.add(cutoutCover);
                } else {
                    // A copy that was downloaded before is deleted, so every listed asset is
                    // fetched again. The local-path field is replaced only when the new download
                    // succeeds.
                    File cutoutCoverFile = new File(multipleFile.cutoutCoverLocalPath);
                    if (cutoutCoverFile.exists()) {
                        cutoutCoverFile.delete();
                    }
                    downloadMultipleFileList.add(cutoutCover);
                }
            }

            File backgroundFile = createNamedDownloadFile(context, multipleFile, multipleFile.cutoutBackgroundName);
            LayoutFile cutoutBackground = new LayoutFile(backgroundFile, multipleFile.cutoutBackgroundPath, 1);
            if (!TextUtils.isEmpty(multipleFile.cutoutBackgroundPath)) {
                // 判断本地是否存在
                if (TextUtils.isEmpty(multipleFile.cutoutBackgroundLocalPath)) {
                    downloadMultipleFileList.add(cutoutBackground);
                } else {
                    File cutoutBackgroundFile = new File(multipleFile.cutoutBackgroundLocalPath);
                    if (cutoutBackgroundFile.exists()) {
                        cutoutBackgroundFile.delete();
                    }
                    downloadMultipleFileList.add(cutoutBackground);
                }
            }

            File thumbFile = createNamedDownloadFile(context, multipleFile, multipleFile.cutoutThumbName);
            LayoutFile cutoutThumb = new LayoutFile(thumbFile, multipleFile.cutoutThumbPath, 2);
            // Unlike the cover and background, the thumbnail is queued whether or not its remote
            // path is set. An empty path is then skipped in the loop and keeps the success count
            // below the list size.
            if (TextUtils.isEmpty(multipleFile.cutoutThumbLocalPath)) {
                downloadMultipleFileList.add(cutoutThumb);
            } else {
                File cutoutThumbFile = new File(multipleFile.cutoutThumbLocalPath);
                if (cutoutThumbFile.exists()) {
                    cutoutThumbFile.delete();
                }
                downloadMultipleFileList.add(cutoutThumb);
            }

            // The thumbnail is always queued, so the list holds one to three entries and the loop
            // runs at least once.
            int successCount = 0;
            Map<String, Object> downloadStateMap = new HashMap<>();
            for (int j = 0; j < downloadMultipleFileList.size(); j++) {
                LayoutFile layoutFile = downloadMultipleFileList.get(j);
                File file = layoutFile.file;
                String url = layoutFile.url;
                if (file != null && !TextUtils.isEmpty(url)) {
                    String cdnUrl = "https://cdn.example/photolib/" + url;
                    String ossUrl = "https://mirror.example/photolib/" + url;
                    // The CDN address is tried first, and the mirror is tried only if that fails.
                    // Both write into the same target file.
                    boolean isSuccess = downloadFileQuietly(token, file, cdnUrl);
                    if (!isSuccess) {
                        isSuccess = downloadFileQuietly(token, file, ossUrl);
                    }
                    if (isSuccess) {
                        // The type given when the entry was queued decides which local-path field
                        // gets the path of the written file.
                        int type = layoutFile.type;
                        if (type == 0) {
                            multipleFile.cutoutCoverLocalPath = file.getPath();
                        } else if (type == 1) {
                            multipleFile.cutoutBackgroundLocalPath = file.getPath();
                        } else if (type == 2) {
                            multipleFile.cutoutThumbLocalPath = file.getPath();
                        }
                        successCount++;
                    }
                }

                // 进度
                float p = j * 1.0f / downloadMultipleFileList.size() * 100;
                // Progress comes from the index before the current file is counted, so three files
                // report 0, 33 and 66. The value 100 is written only to the database row, and only
                // when every file succeeds.
                int progress = (int) p;
                // One map is reused, and each pass overwrites the same three keys before a new
                // Data is built from it.
                downloadStateMap.put("key-download-multiple-name", multipleFile.cutoutGroupName);
                downloadStateMap.put("key-download-state", 2);
                downloadStateMap.put("key-download-multiple-progress", progress);
                Data progressData = new Data(downloadStateMap);
                Data.d(progressData);
                setProgressAsync(progressData);
            }
            // Success needs every queued entry to be downloaded. An entry skipped for a null file
            // or empty URL never raises the count, so it fails the whole set.
            boolean isMultipleDownloadSuccess = (successCount == downloadMultipleFileList.size());
            if (isMultipleDownloadSuccess) {
                // The completed state is saved to the row before the worker reports success.
                multipleFile.cutoutStencilType = 2;
                multipleFile.progress = 100;
                multipleFile.downloadState = 2;
                materialDao.update(multipleFile);
                return new ListenableWorker.Result.Success();
            } else {
                // On failure the row goes back to type 1 with progress and state 0 before the
                // failure is published.
                multipleFile.cutoutStencilType = 1;
                multipleFile.progress = 0;
                multipleFile.downloadState = 0;
                materialDao.update(multipleFile);
                // The map still holds the group name and the last progress from the loop. Only the
                // state changes to 3, so observers can tell a failure apart from the in-progress
                // state 2.
                downloadStateMap.put("key-download-state", 3);
                Data failedData = new Data(downloadStateMap);
                Data.d(failedData);
                setProgressAsync(failedData);
                return new ListenableWorker.Result.Failure();
            }
        } else {
            // When no row matches the download path, nothing is downloaded or updated.
            return new ListenableWorker.Result.Failure();
        }
    }
}
