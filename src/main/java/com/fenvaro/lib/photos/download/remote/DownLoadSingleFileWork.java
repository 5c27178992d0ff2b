/*
 * Runs as a WorkManager job that downloads one material asset (sticker, background, cover, cutout
 * background, mosaic or font) and records the outcome in the Room database. enqueueDownload packs
 * two URLs, the item's relative downloadPath and its downloadType into input Data, tags the
 * request with downloadPath and requires a connected network. executeWork reads those same keys
 * back, loads the matching row by downloadPath, and downloads into a file from createDownloadFile,
 * falling back from one URL to the other. On success it sets the row to downloaded with the file
 * path and a finished status; on failure it resets the status and publishes progress state 3. The
 * key names written in enqueueDownload and read in executeWork must stay identical.
 */
package com.fenvaro.lib.photos.download.remote;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.BackgroundLayout;
import app.database.entity.FrameLayout2;
import app.database.entity.GroupLayout;
import app.database.entity.LayoutItem;
import app.database.entity.MaskLayout;
import app.database.entity.ShapeLayout;
import app.database.entity.TextLayout;
import app.database.entity.WatermarkLayout;

import android.content.Context;
import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.NetworkType;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import androidx.room.util.CursorUtil;

import java.io.File;
import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * Worker for a single file; createDownloadFile and downloadFile are inherited, as nothing in this
 * class defines them.
 */
public class DownLoadSingleFileWork extends BaseDownLoadWork {
    /**
     * WorkManager's default factory builds workers reflectively through a (Context,
     * WorkerParameters) constructor, so this signature must remain.
     */
    public DownLoadSingleFileWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns Success only after a file downloaded and its row was written back; every other path
     * returns Failure, and only the failed-download path also publishes a progress value.
     */
    @Override
    public final ListenableWorker.Result executeWork(OkHttpClient workToken, Context context) {
        Data inputData = getInputData();
        // These keys match the ones put in enqueueDownload; "downloadPath" holds the relative path
        // used as the lookup value in each query, not a full URL.
        String key = inputData.getString("key-uri");
        String id = inputData.getString("downloadPath");
        String type = inputData.getString("downloadType");
        // downloadPathCdn is not part of the null check below, so the job goes on even when it is
        // absent.
        String aliUri = inputData.getString("downloadPathCdn");

        // If any of the three required keys is missing, the method skips straight to the final
        // Failure without touching the database.
        if (key != null && id != null && type != null) {
            // The DAO is typed as StickerRepository, but every use below casts it to
            // MaterialDaoImpl to reach its database field and its type-specific query and update
            // methods.
            StickerRepository repository = DownloadDbManager.getInstance(context).getDao();

            // Stays null when the type string matches no branch or the query finds no row; both
            // cases end in the final Failure.
            LayoutItem item = null;

            if (repository != null) {
                // Type strings are matched exactly and case-sensitively; an unrecognised type
                // leaves item null.
                if (type.equals("sticker")) {
                    MaterialDaoImpl dao = (MaterialDaoImpl) repository;
                    // acquire takes a pooled query with one bind slot; it must be released in the
                    // finally block so the pool gets it back.
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE downloadPath = ?", 1);
                    query.bindString(1, id);
                    // Room throws here if this thread is inside a suspending transaction, since
                    // the query below blocks.
                    dao.database.assertNotSuspendingTransaction();
                    // With false the live cursor is returned rather than an in-memory copy, so it
                    // must be closed in the finally block.
                    Cursor cursor = DBUtil.query(dao.database, query, false);
                    try {
                        // Indexes are looked up by column name, so column order in the table does
                        // not matter; a missing column throws here, and the finally block still
                        // closes the cursor.
                        int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                        int lastClickTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastClickTime");
                        int clickCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clickCount");
                        int svgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                        int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                        int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                        int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                        int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                        int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                        int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                        int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                        // Only the first matching row is read: extra rows with the same
                        // downloadPath are ignored, and no row leaves item null.
                        if (cursor.moveToFirst()) {
                            long itemId = cursor.getLong(idIndex);
                            String fileName = cursor.getString(fileNameIndex);
                            String downloadType = cursor.getString(downloadTypeIndex);
                            // The entity is built from id, downloadType and fileName, and the
                            // other columns are copied field by field; SQLite stores booleans as
                            // integers, so each flag becomes true for any non-zero value.
                            GroupLayout sticker = new GroupLayout(itemId, downloadType, fileName);
                            sticker.type = cursor.getInt(typeIndex);
                            // Stickers read position, lastClickTime and clickCount as longs, while
                            // the other tables read position with getInt.
                            sticker.position = cursor.getLong(positionIndex);
                            sticker.lastClickTime = cursor.getLong(lastClickTimeIndex);
                            sticker.clickCount = cursor.getLong(clickCountIndex);
                            sticker.isSvg = cursor.getInt(svgIndex) != 0;
                            sticker.downloadPath = cursor.getString(downloadPathIndex);
                            sticker.downloaded = cursor.getInt(downloadedIndex) != 0;
                            sticker.localPath = cursor.getString(localPathIndex);
                            sticker.groupName = cursor.getString(groupNameIndex);
                            sticker.thumbPath = cursor.getString(thumbPathIndex);
                            sticker.versionCode = cursor.getString(versionCodeIndex);
                            item = sticker;
                        }
                    } finally {
                        // Closing the cursor, then releasing the query, runs whether the row was
                        // read or a column lookup threw.
                        cursor.close();
                        query.release();
                    }
                } else if (type.equals("free_background")) {
                    MaterialDaoImpl dao = (MaterialDaoImpl) repository;
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FreeSticker WHERE downloadPath = ?", 1);
                    query.bindString(1, id);
                    dao.database.assertNotSuspendingTransaction();
                    Cursor cursor = DBUtil.query(dao.database, query, false);
                    try {
                        // freeType, progress and downloadState are loaded here but always
                        // overwritten by the success or failure branch before the row is saved.
                        int freeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "freeType");
                        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                        int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                        int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                        int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                        int hotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                        int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                        int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                        int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                        int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                        int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                        int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                        int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                        if (cursor.moveToFirst()) {
                            long itemId = cursor.getLong(idIndex);
                            String fileName = cursor.getString(fileNameIndex);
                            String downloadType = cursor.getString(downloadTypeIndex);
                            MaskLayout bg = new MaskLayout(itemId, downloadType, fileName);
                            bg.freeType = cursor.getInt(freeTypeIndex);
                            bg.position = cursor.getInt(positionIndex);
                            bg.needPay = cursor.getInt(needPayIndex) != 0;
                            bg.progress = cursor.getInt(progressIndex);
                            bg.downloadState = cursor.getInt(downloadStateIndex);
                            bg.isHot = cursor.getInt(hotIndex) != 0;
                            bg.downloadPath = cursor.getString(downloadPathIndex);
                            bg.downloaded = cursor.getInt(downloadedIndex) != 0;
                            bg.localPath = cursor.getString(localPathIndex);
                            bg.groupName = cursor.getString(groupNameIndex);
                            bg.thumbPath = cursor.getString(thumbPathIndex);
                            bg.versionCode = cursor.getString(versionCodeIndex);
                            item = bg;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                } else if (type.equals("poster_cover")) {
                    MaterialDaoImpl dao = (MaterialDaoImpl) repository;
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PosterSticker WHERE downloadPath = ?", 1);
                    query.bindString(1, id);
                    dao.database.assertNotSuspendingTransaction();
                    Cursor cursor = DBUtil.query(dao.database, query, false);
                    try {
                        int posterTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "posterType");
                        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                        int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                        int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                        int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                        int hotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                        int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                        int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                        int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                        int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                        int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                        int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                        int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                        if (cursor.moveToFirst()) {
                            long itemId = cursor.getLong(idIndex);
                            String fileName = cursor.getString(fileNameIndex);
                            String downloadType = cursor.getString(downloadTypeIndex);
                            BackgroundLayout cover = new BackgroundLayout(itemId, downloadType, fileName);
                            cover.posterType = cursor.getInt(posterTypeIndex);
                            cover.position = cursor.getInt(positionIndex);
                            cover.needPay = cursor.getInt(needPayIndex) != 0;
                            cover.progress = cursor.getInt(progressIndex);
                            cover.downloadState = cursor.getInt(downloadStateIndex);
                            cover.isHot = cursor.getInt(hotIndex) != 0;
                            cover.downloadPath = cursor.getString(downloadPathIndex);
                            cover.downloaded = cursor.getInt(downloadedIndex) != 0;
                            cover.localPath = cursor.getString(localPathIndex);
                            cover.groupName = cursor.getString(groupNameIndex);
                            cover.thumbPath = cursor.getString(thumbPathIndex);
                            cover.versionCode = cursor.getString(versionCodeIndex);
                            item = cover;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                } else if (type.equals("splicing_cover")) {
                    MaterialDaoImpl dao = (MaterialDaoImpl) repository;
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SplicingSticker WHERE downloadPath = ?", 1);
                    query.bindString(1, id);
                    dao.database.assertNotSuspendingTransaction();
                    Cursor cursor = DBUtil.query(dao.database, query, false);
                    try {
                        int splicingTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "splicingType");
                        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                        int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                        int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                        int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                        int hotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                        int svgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                        int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                        int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                        int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                        int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                        int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                        int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                        int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                        if (cursor.moveToFirst()) {
                            long itemId = cursor.getLong(idIndex);
                            String fileName = cursor.getString(fileNameIndex);
                            String downloadType = cursor.getString(downloadTypeIndex);
                            WatermarkLayout cover = new WatermarkLayout(itemId, downloadType, fileName);
                            cover.splicingType = cursor.getInt(splicingTypeIndex);
                            cover.position = cursor.getInt(positionIndex);
                            cover.needPay = cursor.getInt(needPayIndex) != 0;
                            cover.progress = cursor.getInt(progressIndex);
                            cover.downloadState = cursor.getInt(downloadStateIndex);
                            cover.isHot = cursor.getInt(hotIndex) != 0;
                            cover.isSvg = cursor.getInt(svgIndex) != 0;
                            cover.downloadPath = cursor.getString(downloadPathIndex);
                            cover.downloaded = cursor.getInt(downloadedIndex) != 0;
                            cover.localPath = cursor.getString(localPathIndex);
                            cover.groupName = cursor.getString(groupNameIndex);
                            cover.thumbPath = cursor.getString(thumbPathIndex);
                            cover.versionCode = cursor.getString(versionCodeIndex);
                            item = cover;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                } else if (type.equals("cutout_background")) {
                    MaterialDaoImpl dao = (MaterialDaoImpl) repository;
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground WHERE downloadPath = ?", 1);
                    query.bindString(1, id);
                    dao.database.assertNotSuspendingTransaction();
                    Cursor cursor = DBUtil.query(dao.database, query, false);
                    try {
                        int cutoutTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundType");
                        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                        int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                        int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                        int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                        int hotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                        // cutoutGroupName, thumbHigh, width and height exist only in this table
                        // and are copied so that the later update writes them back unchanged.
                        int cutoutGroupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
                        int thumbHighIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbHigh");
                        int widthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "width");
                        int heightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "height");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                        int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                        int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                        int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                        int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                        int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                        int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                        int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                        if (cursor.moveToFirst()) {
                            long itemId = cursor.getLong(idIndex);
                            String fileName = cursor.getString(fileNameIndex);
                            String downloadType = cursor.getString(downloadTypeIndex);
                            TextLayout textBg = new TextLayout(itemId, downloadType, fileName);
                            textBg.cutoutBackgroundType = cursor.getInt(cutoutTypeIndex);
                            textBg.position = cursor.getInt(positionIndex);
                            textBg.needPay = cursor.getInt(needPayIndex) != 0;
                            textBg.progress = cursor.getInt(progressIndex);
                            textBg.downloadState = cursor.getInt(downloadStateIndex);
                            textBg.isHot = cursor.getInt(hotIndex) != 0;
                            textBg.cutoutGroupName = cursor.getString(cutoutGroupNameIndex);
                            textBg.thumbHigh = cursor.getString(thumbHighIndex);
                            textBg.width = cursor.getInt(widthIndex);
                            textBg.height = cursor.getInt(heightIndex);
                            textBg.downloadPath = cursor.getString(downloadPathIndex);
                            textBg.downloaded = cursor.getInt(downloadedIndex) != 0;
                            textBg.localPath = cursor.getString(localPathIndex);
                            textBg.groupName = cursor.getString(groupNameIndex);
                            textBg.thumbPath = cursor.getString(thumbPathIndex);
                            textBg.versionCode = cursor.getString(versionCodeIndex);
                            item = textBg;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                } else if (type.equals("mosaic")) {
                    // The later branches cast this result to FrameLayout2, so getMosaicSticker
                    // must return that type or null.
                    item = ((MaterialDaoImpl) repository).getMosaicSticker(id);
                } else if (type.equals("font")) {
                    // The later branches cast this result to ShapeLayout, so getFont must return
                    // that type or null.
                    item = ((MaterialDaoImpl) repository).getFont(id);
                }
                // Only a found row leads to a download attempt.
                if (null != item) {
                    // A null file means no download is tried, and the method ends in the final
                    // Failure with the row unchanged and no progress published.
                    File temp = createDownloadFile(context, item);
                    if (null != temp) {
                        // Try the CDN address first, then fall back to the primary one
                        boolean success = downloadFile(workToken, temp, aliUri);
                        // The second address is tried only when the first call reports false; both
                        // calls write into the same temp file.
                        if (!success) {
                            success = downloadFile(workToken, temp, key);
                        }
                        if (success) {
                            // downloaded and localPath are set on the loaded entity, which the
                            // type's update method then writes back, so every other column keeps
                            // the value read above.
                            item.downloaded = true;
                            item.localPath = temp.getPath();
                            // Stickers get only downloaded and localPath on success; their table
                            // has no status triple to change.
                            if (type.equals("sticker")) {
                                ((MaterialDaoImpl) repository).updateSticker((GroupLayout) item);
                            } else if (type.equals("free_background")) {
                                MaskLayout bg = (MaskLayout) item;
                                // A finished download is recorded as freeType 2, progress 100,
                                // state 2. The failure path below uses 1, 0 and 0. Readers of
                                // these rows rely on those exact pairs.
                                bg.freeType = 2;
                                bg.progress = 100;
                                bg.downloadState = 2;
                                ((MaterialDaoImpl) repository).updateFreeSticker(bg);
                            } else if (type.equals("poster_cover")) {
                                BackgroundLayout cover = (BackgroundLayout) item;
                                // Same finished triple as free backgrounds, written to posterType:
                                // 2, 100, 2.
                                cover.posterType = 2;
                                cover.progress = 100;
                                cover.downloadState = 2;
                                ((MaterialDaoImpl) repository).updatePosterSticker(cover);
                            } else if (type.equals("splicing_cover")) {
                                WatermarkLayout cover = (WatermarkLayout) item;
                                // splicingType takes the status value 2 here, alongside progress
                                // 100 and state 2.
                                cover.splicingType = 2;
                                cover.progress = 100;
                                cover.downloadState = 2;
                                ((MaterialDaoImpl) repository).updateWatermark(cover);
                            } else if (type.equals("cutout_background")) {
                                TextLayout textBg = (TextLayout) item;
                                // cutoutBackgroundType takes the status value 2 here, alongside
                                // progress 100 and state 2.
                                textBg.cutoutBackgroundType = 2;
                                textBg.progress = 100;
                                textBg.downloadState = 2;
                                ((MaterialDaoImpl) repository).updateTextLayout(textBg);
                            } else if (type.equals("mosaic")) {
                                FrameLayout2 frame = (FrameLayout2) item;
                                // mosaicType is the status column for mosaics, set to the same
                                // finished values.
                                frame.mosaicType = 2;
                                frame.progress = 100;
                                frame.downloadState = 2;
                                ((MaterialDaoImpl) repository).updateMosaicSticker(frame);
                            } else if (type.equals("font")) {
                                ShapeLayout shape = (ShapeLayout) item;
                                // fontType is the status column for fonts, set to the same
                                // finished values.
                                shape.fontType = 2;
                                shape.progress = 100;
                                shape.downloadState = 2;
                                ((MaterialDaoImpl) repository).updateFont(shape);
                            }
                            // Success carries no output Data; the updated row is the record of
                            // completion.
                            return new ListenableWorker.Result.Success();
                        }
                        // Reached only when both download attempts returned false; each type other
                        // than sticker is reset to status 1, progress 0, state 0, and downloaded
                        // and localPath are left as loaded.
                        if (type.equals("sticker")) {
                            // stickers keep their stored state on failure
                        } else if (type.equals("free_background")) {
                            MaskLayout bg = (MaskLayout) item;
                            // The failure triple 1, 0, 0 is written with the same update method
                            // that the success path uses for this type.
                            bg.freeType = 1;
                            bg.progress = 0;
                            bg.downloadState = 0;
                            ((MaterialDaoImpl) repository).updateFreeSticker(bg);
                        } else if (type.equals("poster_cover")) {
                            BackgroundLayout cover = (BackgroundLayout) item;
                            cover.posterType = 1;
                            cover.progress = 0;
                            cover.downloadState = 0;
                            ((MaterialDaoImpl) repository).updatePosterSticker(cover);
                        } else if (type.equals("splicing_cover")) {
                            WatermarkLayout cover = (WatermarkLayout) item;
                            cover.splicingType = 1;
                            cover.progress = 0;
                            cover.downloadState = 0;
                            ((MaterialDaoImpl) repository).updateWatermark(cover);
                        } else if (type.equals("cutout_background")) {
                            TextLayout textBg = (TextLayout) item;
                            textBg.cutoutBackgroundType = 1;
                            textBg.progress = 0;
                            textBg.downloadState = 0;
                            ((MaterialDaoImpl) repository).updateTextLayout(textBg);
                        } else if (type.equals("mosaic")) {
                            FrameLayout2 frame = (FrameLayout2) item;
                            frame.mosaicType = 1;
                            frame.progress = 0;
                            frame.downloadState = 0;
                            ((MaterialDaoImpl) repository).updateMosaicSticker(frame);
                        } else if (type.equals("font")) {
                            ShapeLayout shape = (ShapeLayout) item;
                            shape.fontType = 1;
                            shape.progress = 0;
                            shape.downloadState = 0;
                            ((MaterialDaoImpl) repository).updateFont(shape);
                        }

                        // A key-download-state of 3 is the failure signal readable from the
                        // WorkInfo progress that enqueueDownload's LiveData exposes; no other path
                        // sets it.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("key-download-state", 3);
                        Data data = new Data(map);
                        // toByteArrayInternal serialises the Data and throws if it exceeds
                        // WorkManager's size limit; the returned bytes are not kept, so the call
                        // acts only as that check.
                        Data.toByteArrayInternal(data);
                        // The future returned by setProgressAsync is not waited on before Failure
                        // is returned.
                        setProgressAsync(data);
                        // Failure is returned after the row reset, so observers see both the
                        // progress value and the failed state.
                        return new ListenableWorker.Result.Failure();
                    }
                }
            }
        }

        // Reached on missing input keys, a null repository, an unknown type, no matching row or a
        // null download file; none of these change the database or set progress.
        return new ListenableWorker.Result.Failure();
    }

    /**
     * Builds and enqueues one download request for item and returns LiveData tracking it by the
     * request's id.
     */
    public static LiveData<WorkInfo> enqueueDownload(Context context, LayoutItem item) {
        // DownloadPaths.inChina picks the branch below.
        boolean isInChina = DownloadPaths.inChina;
        String key;
        String aliUri;
        // Both branches build the same string for key and aliUri: baseUrl + "/photolib/" +
        // downloadPath, so a downloadPath of "a/b.png" gives baseUrl + "/photolib/a/b.png".
        if (isInChina) {
            key = DownloadPaths.baseUrl + "/photolib/" + item.downloadPath;
            aliUri = DownloadPaths.baseUrl + "/photolib/" + item.downloadPath;
        } else {
            key = DownloadPaths.baseUrl + "/photolib/" + item.downloadPath;
            aliUri = DownloadPaths.baseUrl + "/photolib/" + item.downloadPath;
        }
        // WorkManager.getInstance is given the application context rather than the caller's
        // context.
        Context appContext = context.getApplicationContext();
        // CONNECTED holds the job until some network is available; it does not require an
        // unmetered connection.
        Constraints c = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        // item.downloadType must be one of the strings executeWork recognises, otherwise the job
        // fails without downloading.
        HashMap<String, Object> map = new HashMap<>();
        map.put("key-uri", key);
        map.put("downloadPathCdn", aliUri);
        // The bare downloadPath is sent as well as the URLs because executeWork uses it to find
        // the database row.
        map.put("downloadPath", item.downloadPath);
        map.put("downloadType", item.downloadType);

        Data data = new Data(map);
        // Same size check as in executeWork: this throws before enqueueing if the input Data is
        // too large for WorkManager.
        Data.toByteArrayInternal(data);

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownLoadSingleFileWork.class)
                .setConstraints(c)
                .setInputData(data);
        // The tag lets callers query or cancel work for this item by its downloadPath; enqueue
        // does not deduplicate, so repeated calls create separate requests sharing the tag.
        builder.addTag(item.downloadPath);
        OneTimeWorkRequest req = builder.build();

        WorkManager manager = WorkManager.getInstance(appContext);
        WorkRequest request = req;
        // The request runs in the background once its network constraint is met; this method
        // returns without waiting for it.
        manager.enqueue(request);
        // The LiveData emits the WorkInfo for this request id, including the failure progress set
        // in executeWork and the final state.
        return manager.getWorkInfoByIdLiveData(request.getId());
    }
}
