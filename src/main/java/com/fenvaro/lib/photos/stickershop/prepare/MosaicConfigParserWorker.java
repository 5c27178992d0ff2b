/*
 * Merges the mosaic section of a downloaded config JSON into the local database. It works directly
 * with Room for the group lookup and for every write. validate walks "mosaicGroup" and each
 * group's "mosaic" array. It reads the stored group with a hand-built query on the MosaicGroup
 * table and the stored sticker through the repository, then queues new or version-changed entities
 * in four lists. The repository must be a MaterialDaoImpl, whose database and adapters write each
 * batch in its own transaction, followed by per-sticker inserts with an update fallback.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.GifLayout;
import app.database.entity.FrameLayout2;
import app.sticker.config.StickerJsonValidator;

import android.content.Context;
import android.database.Cursor;

import androidx.room.util.DBUtil;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import androidx.room.util.CursorUtil;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public class MosaicConfigParserWorker extends DownLoadConfigFileWorker implements StickerJsonValidator {

    public MosaicConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Callers asking for the validator get this worker, so the validate method below does the
     * parsing and storing.
     */
    @Override
    public final StickerJsonValidator getConfigHelper() {
        return this;
    }

    /**
     * Returns false when no repository is available, when there is no "mosaicGroup" array, or when
     * a batch write throws; otherwise it returns true. Exceptions during the walk, such as a
     * missing numeric field or a missing column, are not caught here.
     */
    @Override
    public final boolean validate(JSONObject currentJson, Context context) {
        StickerRepository repository = DownloadDbManager.getInstance(context).getDao();
        if (repository != null) {
            JSONArray freeGroups = currentJson.getJSONArray("mosaicGroup");
            if (freeGroups != null) {
                // The database and the insert/update adapters are fields of MaterialDaoImpl, not
                // repository methods, hence the cast. Any other StickerRepository implementation
                // makes this line throw ClassCastException.
                MaterialDaoImpl dao = (MaterialDaoImpl) repository;
                List<GifLayout> inserts = new ArrayList<>();
                List<GifLayout> updates = new ArrayList<>();
                List<FrameLayout2> inserts2 = new ArrayList<>();
                List<FrameLayout2> updates2 = new ArrayList<>();
                for (int i = 0, size = freeGroups.size(); i < size; i++) {
                    JSONObject group = freeGroups.getJSONObject(i);
                    if (group != null) {
                        // The Integer from getInteger is unboxed, so a group without "id" throws
                        // NullPointerException. The same applies to needPay, position and isHot
                        // below.
                        long groupId = group.getInteger("id");
                        String groupName = group.getString("name");
                        String versionCode = group.getString("versionCode");
                        // Look up the stored mosaic group with the same id
                        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MosaicGroup WHERE id = ?", 1);
                        // acquire was given 1 as the count of bind arguments, which matches this
                        // single id placeholder.
                        query.bindLong(1, groupId);
                        // Room throws here if the thread is inside a suspending transaction,
                        // before the blocking query runs.
                        dao.database.assertNotSuspendingTransaction();
                        Cursor cursor = DBUtil.query(dao.database, query, false);
                        GifLayout groupData;
                        try {
                            // Every column index is resolved before any row is read. If the table
                            // lacks one of these columns, IllegalArgumentException is thrown even
                            // when no row matches the id.
                            int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                            int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                            int mosaicTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mosaicType");
                            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                            int bgColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bgColor");
                            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
                            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                            int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                            int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                            int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                            int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                            // Only the first matching row is read. The constructor takes the
                            // stored id, downloadType and fileName, so an existing group keeps
                            // these values rather than the JSON's.
                            if (cursor.moveToFirst()) {
                                long rowId = cursor.getLong(idIndex);
                                String fileName = cursor.getString(fileNameIndex);
                                String downloadType = cursor.getString(downloadTypeIndex);
                                groupData = new GifLayout(rowId, downloadType, fileName);
                                groupData.storeImg = cursor.getString(storeImgIndex);
                                groupData.needPay = cursor.getInt(needPayIndex) != 0;
                                groupData.mosaicType = cursor.getInt(mosaicTypeIndex);
                                groupData.position = cursor.getInt(positionIndex);
                                groupData.bgColor = cursor.getString(bgColorIndex);
                                groupData.enName = cursor.getString(enNameIndex);
                                groupData.downloadPath = cursor.getString(downloadPathIndex);
                                groupData.downloaded = cursor.getInt(downloadedIndex) != 0;
                                groupData.localPath = cursor.getString(localPathIndex);
                                groupData.groupName = cursor.getString(groupNameIndex);
                                groupData.thumbPath = cursor.getString(thumbPathIndex);
                                // The stored versionCode is what the JSON version is compared
                                // against below. A null here makes that equals call throw.
                                groupData.versionCode = cursor.getString(versionCodeIndex);
                            } else {
                                groupData = null;
                            }
                        } finally {
                            // The cursor is closed and the query is released even when reading a column
                            // throws, so one cursor is opened and closed per group.
                            cursor.close();
                            query.release();
                        }
                        // Example: an unknown id 12 gives a GifLayout of type "mosaic" named from
                        // the JSON, with downloaded false and mosaicType 1.
                        if (groupData == null) {
                            boolean needPay = group.getInteger("needPay") == 1;
                            int position = group.getInteger("position");
                            String thumbPath = group.getString("thumbPath");
                            String storeImg = group.getString("storeImg");
                            String bgColor = group.getString("bgColor");
                            String enName = group.getString("enName");
                            groupData = new GifLayout(groupId, "mosaic", groupName);
                            groupData.enName = enName;
                            groupData.versionCode = versionCode;
                            groupData.needPay = needPay;
                            groupData.bgColor = bgColor;
                            groupData.thumbPath = thumbPath;
                            groupData.storeImg = storeImg;
                            groupData.downloaded = false;
                            groupData.mosaicType = 1;
                            groupData.position = position;
                            inserts.add(groupData);
                        } else if (!groupData.versionCode.equals(versionCode)) {
                            int position = group.getInteger("position");
                            String thumbPath = group.getString("thumbPath");
                            String storeImg = group.getString("storeImg");
                            String bgColor = group.getString("bgColor");
                            String enName = group.getString("enName");
                            groupData.enName = enName;
                            groupData.versionCode = versionCode;
                            groupData.thumbPath = thumbPath;
                            groupData.storeImg = storeImg;
                            groupData.position = position;
                            groupData.mosaicType = 1;
                            groupData.bgColor = bgColor;
                            updates.add(groupData);
                        }
                        // Stickers are checked whether or not their group changed. New ones record
                        // the group's JSON name as groupName.
                        JSONArray freeStickers = group.getJSONArray("mosaic");
                        if (freeStickers != null) {
                            for (int j = 0, size2 = freeStickers.size(); j < size2; j++) {
                                JSONObject freeSticker = freeStickers.getJSONObject(j);
                                if (freeSticker != null) {
                                    long id = freeSticker.getInteger("id");
                                    String name = freeSticker.getString("name");
                                    String versionCode2 = freeSticker.getString("versionCode");
                                    FrameLayout2 sticker = repository.getMosaicSticker(id);
                                    if (sticker == null) {
                                        int position = freeSticker.getInteger("position");
                                        String thumbPath = freeSticker.getString("thumbPath");
                                        String downloadPath = freeSticker.getString("downloadPath");
                                        boolean needPay = freeSticker.getInteger("needPay") == 1;
                                        // A sticker counts as hot only when "isHot" is exactly 1.
                                        // A value of 2 gives false here, while the poster worker
                                        // treats any non-zero value as hot.
                                        int isHot = freeSticker.getInteger("isHot");
                                        String mosaicHeightThumb = freeSticker.getString("mosaicHeightThumb");
                                        sticker = new FrameLayout2(id, "mosaic", name);
                                        sticker.versionCode = versionCode2;
                                        sticker.needPay = needPay;
                                        sticker.groupName = groupName;
                                        sticker.downloadPath = downloadPath;
                                        sticker.thumbPath = thumbPath;
                                        sticker.downloaded = false;
                                        sticker.mosaicType = 1;
                                        sticker.position = position;
                                        sticker.mosaicHeightThumb = mosaicHeightThumb;
                                        sticker.isHot = isHot == 1;
                                        inserts2.add(sticker);
                                    } else if (!sticker.versionCode.equals(versionCode2)) {
                                        int position = freeSticker.getInteger("position");
                                        String thumbPath = freeSticker.getString("thumbPath");
                                        String downloadPath = freeSticker.getString("downloadPath");
                                        boolean needPay = freeSticker.getInteger("needPay") == 1;
                                        int isHot = freeSticker.getInteger("isHot");
                                        String mosaicHeightThumb = freeSticker.getString("mosaicHeightThumb");
                                        sticker.versionCode = versionCode2;
                                        sticker.thumbPath = thumbPath;
                                        sticker.downloadPath = downloadPath;
                                        sticker.position = position;
                                        sticker.needPay = needPay;
                                        sticker.isHot = isHot == 1;
                                        sticker.mosaicHeightThumb = mosaicHeightThumb;
                                        updates2.add(sticker);
                                    }
                                }
                            }
                        }
                    }
                }
                // Each batch runs in its own transaction and commits independently. If the group
                // or sticker update throws, group inserts that already committed stay stored while
                // validate returns false and inserts no stickers.
                try {
                    dao.database.assertNotSuspendingTransaction();
                    dao.database.beginTransaction();
                    try {
                        dao.mosaicGroupInsertAdapter.insert(inserts);
                        // This is reached only if the adapter call returned, so endTransaction
                        // rolls back just the batch that threw.
                        dao.database.setTransactionSuccessful();
                    } finally {
                        dao.database.endTransaction();
                    }
                    dao.database.assertNotSuspendingTransaction();
                    dao.database.beginTransaction();
                    try {
                        dao.mosaicGroupUpdateAdapter.handleMultiple(updates);
                        dao.database.setTransactionSuccessful();
                    } finally {
                        dao.database.endTransaction();
                    }
                    dao.database.assertNotSuspendingTransaction();
                    dao.database.beginTransaction();
                    try {
                        dao.mosaicUpdateAdapter.handleMultiple(updates2);
                        dao.database.setTransactionSuccessful();
                    } finally {
                        dao.database.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Each new sticker gets its own transaction, so a failing insert rolls back only
                // that row and the loop goes on.
                for (FrameLayout2 maskLayout : inserts2) {
                    try {
                        dao.database.assertNotSuspendingTransaction();
                        dao.database.beginTransaction();
                        try {
                            dao.mosaicInsertAdapter.insert(maskLayout);
                            dao.database.setTransactionSuccessful();
                        } finally {
                            dao.database.endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Insert failed: update the row if it already exists
                        long id = maskLayout.id;
                        // This lookup and update go through the repository, outside any
                        // transaction opened here. When no stored row exists, the sticker is
                        // dropped and the result is still true.
                        FrameLayout2 layout = repository.getMosaicSticker(id);
                        if (layout != null) repository.updateMosaicSticker(maskLayout);
                    }
                }
                return true;
            }
        }
        return false;
    }

}
