/*
 * Downloads every item of one sticker group named in the worker's input, then marks the group as
 * downloaded in the database. The items and the group's SpliceLayout come from the DAO, cast to
 * MaterialDaoImpl. Each item not yet on disk gets a target path from createDownloadFile and is
 * fetched through downloadFile, and group progress is published after every item. Item changes are
 * written back only after the whole loop, so a failure partway returns without saving any of them.
 */
package com.fenvaro.lib.photos.download.remote;

import app.database.entity.GroupLayout;
import app.database.entity.LayoutItem;
import app.database.entity.SpliceLayout;
import app.database.dao.DownloadDbManager;
import app.database.dao.StickerRepository;
import app.database.dao.MaterialDaoImpl;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;

public class DownLoadGroupWork extends BaseDownLoadWork {

    public DownLoadGroupWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result executeWork(OkHttpClient okHttpClient, Context context) {
        Data inputData = getInputData();
        String groupName = inputData.getString("groupName");
        String downloadType = inputData.getString("downloadType");
        StickerRepository stickerDao = DownloadDbManager.getInstance(context).getDao();
        if (downloadType != null && groupName != null && stickerDao != null) {
            ArrayList<LayoutItem> items = new ArrayList<>();
            SpliceLayout spliceGroup = null;
            // Only the sticker type loads items; any other type leaves the list empty, so the loop
            // and the save are skipped and the work still succeeds.
            if (downloadType.equals("sticker")) {
                MaterialDaoImpl stickerDaoImpl = (MaterialDaoImpl) stickerDao;
                items.addAll(stickerDaoImpl.findGroupItems(groupName));
                spliceGroup = stickerDaoImpl.findSpliceLayout(groupName);
            }

            int allItemCount = items.size();
            HashMap<String, Object> progressMap = new HashMap<>();
            int downloadCount = 0;

            for (int i = 0; i < allItemCount; i++) {
                boolean downSuccess = false;
                LayoutItem item = items.get(i);
                String downUrl = DownloadPaths.fileUrl() + item.downloadPath;
                File file;
                // An item counts as present only when it is flagged downloaded and its localPath
                // still exists; a flagged item whose file has gone is fetched again the same way
                // as a new one.
                if (!item.downloaded) {
                    file = createDownloadFile(context, item);
                    if (file != null) {
                        downSuccess = downloadFile(okHttpClient, file, downUrl);
                        if (!downSuccess) {
                            // Retries the same file with the DownloadPaths.thumbUrl() prefix after the DownloadPaths.fileUrl()
                            // prefix fails.
                            downSuccess = downloadFile(okHttpClient, file, DownloadPaths.thumbUrl() + item.downloadPath);
                        }
                        if (downSuccess) {
                            item.downloaded = true;
                            item.localPath = file.getPath();
                        }
                    } else {
                        // A null path means the root is missing, the path leaves the root or an
                        // old file could not be deleted; the whole group then fails.
                        return Result.failure();
                    }
                } else {
                    if (!new File(item.localPath).exists()) {
                        file = createDownloadFile(context, item);
                        if (file != null) {
                            downSuccess = downloadFile(okHttpClient, file, downUrl);
                            if (!downSuccess) {
                                downSuccess = downloadFile(okHttpClient, file, DownloadPaths.thumbUrl() + item.downloadPath);
                            }
                            if (downSuccess) {
                                item.downloaded = true;
                                item.localPath = file.getPath();
                            }
                        } else {
                            return Result.failure();
                        }
                    } else {
                        downSuccess = true;
                    }
                }

                if (!downSuccess) {
                    // Any item that fails by both URLs stops the group at once; items fetched
                    // before it keep their files on disk.
                    return Result.failure();
                } else {
                    downloadCount = downloadCount + 1;
                }
                // Progress counts finished items, not bytes: the 3rd of 4 items gives 3/4*100 =
                // 75.0, published as a float after that item's own per-file reports.
                float progress = ((float) downloadCount * 1.0f / (allItemCount)) * 100.0f;
                progressMap.put("key-download-group-name", groupName);
                progressMap.put("key-download-state", 2);
                progressMap.put("key-download-progress", progress);
                Data bData = new Data(progressMap);
                Data.toByteArrayInternal(bData);
                setProgressAsync(bData);
            }
            // Only items that are GroupLayout instances are written back; if the group has a
            // SpliceLayout, it is stamped with the current time in milliseconds and saved as
            // downloaded.
            if (downloadType.equals("sticker")) {
                ArrayList<GroupLayout> groupLayouts = new ArrayList<>();
                for (LayoutItem item : items) {
                    if (item instanceof GroupLayout) {
                        groupLayouts.add((GroupLayout) item);
                    }
                }
                MaterialDaoImpl stickerDaoImpl = (MaterialDaoImpl) stickerDao;
                stickerDaoImpl.updateStickerItems(groupLayouts);
                if (spliceGroup != null) {
                    spliceGroup.downloaded = true;
                    spliceGroup.downloadTime = System.currentTimeMillis();
                    stickerDaoImpl.updateSpliceLayout(spliceGroup);
                }
            }
        }
        return Result.success();
    }
}
