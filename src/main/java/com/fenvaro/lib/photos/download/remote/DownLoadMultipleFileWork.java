/*
 * Downloads the companion files of one cutout stencil record, found by its download path, and
 * saves the outcome back to that database row. executeWork checks the input, reads the single
 * CutoutStencil row into a StickerLayout by hand through a Room query, and queues the cover,
 * background and thumbnail files that have no local copy yet. It downloads each queued file,
 * trying a failed one once more, and publishes progress after each attempt. It then writes the row
 * back with either a completed or a reset state. The StickerLayout object is the state the steps
 * share: the loop stores new local paths on it, and only the final update call saves them.
 */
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
import androidx.room.util.DBUtil;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Has no fields of its own; each run works only on local variables and the one database row it
 * loads.
 */
public class DownLoadMultipleFileWork extends BaseDownLoadWork {

    public DownLoadMultipleFileWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns Failure when input is missing, the DAO is null, the type is not a stencil, no row
     * matches, or any queued file fails. It returns Success only when every queued file has been
     * downloaded.
     */
    @NonNull
    @Override
    public final ListenableWorker.Result executeWork(@NonNull OkHttpClient token, @NonNull Context context) {
        Data inputData = getInputData();
        String id = inputData.getString("key-uri");
        String downloadPath = inputData.getString("downloadPath");
        String downloadType = inputData.getString("downloadType");
        inputData.getString("downloadPathCdn");
        // All three keys are required. If any is absent, the run fails before the database is
        // opened.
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
        // Only the "cutout_stencil" type is handled here, and any other type fails. The null check
        // above makes the equals call safe to make.
        if (!downloadType.equals("cutout_stencil")) {
            return new ListenableWorker.Result.Failure();
        }
        // The cast assumes the repository is a MaterialDaoImpl; any other implementation throws
        // ClassCastException here.
        MaterialDaoImpl materialDao = (MaterialDaoImpl) stickerRepository;
        StickerLayout multipleFile = null;
        // The argument count of 1 matches the single placeholder, and bindString uses 1-based
        // indexes.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil WHERE downloadPath = ?", 1);
        query.bindString(1, downloadPath);
        materialDao.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(materialDao.database, query, false);
        try {
            // getColumnIndexOrThrow throws if the table lacks a column, so a schema change stops
            // the run before any row is read. The finally block still closes the cursor.
            int cutoutStencilTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
            int positionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int needPayColumn = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int progressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int downloadStateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
            int isHotColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
            int cutoutGroupNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
            int cutoutThumbPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbPath");
            int cutoutThumbHighColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbHigh");
            int cutoutCoverPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverPath");
            int cutoutBackgroundPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundPath");
            int cutoutXColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutX");
            int cutoutYColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutY");
            int isCutoutTransparentColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutTransparent");
            int isBackgroundColorColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isBackgroundColor");
            int cutoutBackgroundColorColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundColor");
            int cutoutWidthColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutWidth");
            int cutoutHeightColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutHeight");
            int cutoutScaleColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutScale");
            int cutoutFilterNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutFilterName");
            int cutoutStrokePositionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokePosition");
            int cutoutCoverLocalPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverLocalPath");
            int cutoutBackgroundLocalPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundLocalPath");
            int cutoutCoverNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverName");
            int cutoutBackgroundNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundName");
            int cutoutThumbNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbName");
            int cutoutThumbLocalPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbLocalPath");
            int isCutoutCenterColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutCenter");
            int cutoutStrokeColorPositionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColorPosition");
            int cutoutStrokeColorColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColor");
            int cutoutRotateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutRotate");
            int isCutoutShowColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutShow");
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int fileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int downloadPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int downloadedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int versionCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            // Only the first matching row is used, and any further rows with the same downloadPath
            // are ignored. When no row matches, multipleFile stays null and the run ends in
            // Failure.
            if (cursor.moveToFirst()) {
                long rowId = cursor.getLong(idColumn);
                String fileName = cursor.getString(fileNameColumn);
                String rowDownloadType = cursor.getString(downloadTypeColumn);
                // Only id, downloadType and fileName go through the constructor; every other
                // column is assigned as a field below.
                multipleFile = new StickerLayout(rowId, rowDownloadType, fileName);
                multipleFile.cutoutStencilType = cursor.getInt(cutoutStencilTypeColumn);
                multipleFile.position = cursor.getInt(positionColumn);
                // SQLite holds these flags as integers, so any nonzero value reads as true.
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
            // The cursor is closed before the query is released back to Room's pool, and neither
            // is used after this point.
            cursor.close();
            query.release();
        }
        if (multipleFile != null) {
            // Type 0: cover, 1: background, 2: thumbnail. Each is queued when its remote path is
            // set and its local copy is missing; a copy downloaded before is kept. The target file
            // is made only for a queued entry, as createNamedDownloadFile deletes the file at its
            // path, which is where the kept copy lies.
            List<LayoutFile> downloadMultipleFileList = new ArrayList<>();
            if (!TextUtils.isEmpty(multipleFile.cutoutCoverPath) && isMissing(multipleFile.cutoutCoverLocalPath)) {
                File coverFile = createNamedDownloadFile(context, multipleFile, multipleFile.cutoutCoverName);
                downloadMultipleFileList.add(new LayoutFile(coverFile, multipleFile.cutoutCoverPath, 0));
            }
            if (!TextUtils.isEmpty(multipleFile.cutoutBackgroundPath) && isMissing(multipleFile.cutoutBackgroundLocalPath)) {
                File backgroundFile = createNamedDownloadFile(context, multipleFile, multipleFile.cutoutBackgroundName);
                downloadMultipleFileList.add(new LayoutFile(backgroundFile, multipleFile.cutoutBackgroundPath, 1));
            }
            if (!TextUtils.isEmpty(multipleFile.cutoutThumbPath) && isMissing(multipleFile.cutoutThumbLocalPath)) {
                File thumbFile = createNamedDownloadFile(context, multipleFile, multipleFile.cutoutThumbName);
                downloadMultipleFileList.add(new LayoutFile(thumbFile, multipleFile.cutoutThumbPath, 2));
            }

            // The list holds zero to three entries.
            int successCount = 0;
            // One map is reused for every progress report and for the failure report. A failure
            // report therefore still carries the group name and the last progress value.
            Map<String, Object> downloadStateMap = new HashMap<>();
            // With an empty list the loop does not run, and successCount 0 equals size 0. The row
            // is then marked complete without any network call.
            for (int j = 0; j < downloadMultipleFileList.size(); j++) {
                LayoutFile layoutFile = downloadMultipleFileList.get(j);
                File file = layoutFile.file;
                String url = layoutFile.name;
                // An entry skipped by this check is not counted as a success, so it makes the
                // whole run fail.
                if (file != null && !TextUtils.isEmpty(url)) {
                    // The stored remote path is treated as relative. For example, a path of
                    // "a/b.png" becomes baseUrl + "/photolib/a/b.png".
                    String cdnUrl = DownloadPaths.baseUrl + "/photolib/" + url;
                    String ossUrl = DownloadPaths.baseUrl + "/photolib/" + url;
                    // downloadFileQuietly reports failure as false instead of throwing. A false
                    // result leads to one more attempt with the second URL.
                    boolean isSuccess = downloadFileQuietly(token, file, cdnUrl);
                    if (!isSuccess) {
                        isSuccess = downloadFileQuietly(token, file, ossUrl);
                    }
                    if (isSuccess) {
                        // The index set when the entry was queued chooses which local-path field
                        // gets the file's path. It lands only on the in-memory row until
                        // updateStencilLayout runs.
                        int type = layoutFile.index;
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
                // Progress uses j before it advances, so a report never reaches 100 here. With
                // three entries the reports are 0, 33 (1/3 × 100 truncated) and 66.
                int progress = (int) p;
                downloadStateMap.put("key-download-multiple-name", multipleFile.cutoutGroupName);
                // The loop always reports state 2; the failure branch below switches it to 3.
                downloadStateMap.put("key-download-state", 2);
                downloadStateMap.put("key-download-multiple-progress", progress);
                Data progressData = new Data(downloadStateMap);
                Data.toByteArrayInternal(progressData);
                // setProgressAsync publishes the map to whatever observes this work's progress,
                // once after each file attempt.
                setProgressAsync(progressData);
            }
            // The run is all-or-nothing. However, on failure the local paths of files that did
            // succeed are still saved below, so a later run finds them through isMissing and does
            // not queue them again.
            boolean isMultipleDownloadSuccess = (successCount == downloadMultipleFileList.size());
            if (isMultipleDownloadSuccess) {
                // On success the row gets stencil type 2, progress 100 and download state 2,
                // together with the new local paths.
                multipleFile.cutoutStencilType = 2;
                multipleFile.progress = 100;
                multipleFile.downloadState = 2;
                materialDao.updateStencilLayout(multipleFile);
                return new ListenableWorker.Result.Success();
            } else {
                // On failure the row is reset to stencil type 1, progress 0 and download state 0
                // before it is saved.
                multipleFile.cutoutStencilType = 1;
                multipleFile.progress = 0;
                multipleFile.downloadState = 0;
                materialDao.updateStencilLayout(multipleFile);
                // The failure report is published before Failure is returned, and it carries state
                // 3 in the reused map.
                downloadStateMap.put("key-download-state", 3);
                Data failedData = new Data(downloadStateMap);
                Data.toByteArrayInternal(failedData);
                setProgressAsync(failedData);
                return new ListenableWorker.Result.Failure();
            }
        } else {
            // Reached when no CutoutStencil row has the requested downloadPath.
            return new ListenableWorker.Result.Failure();
        }
    }

    /**
     * True when no local copy is recorded or the recorded file is gone.
     */
    private static boolean isMissing(String localPath) {
        // Only checks that the file exists, not its size or contents, so any file already at the
        // recorded path counts as present.
        return TextUtils.isEmpty(localPath) || !new File(localPath).exists();
    }
}
