/*
 * Syncs cutout-background groups and their items from a downloaded JSON config into the local Room
 * database. validate walks the "cutoutBackgroundGroup" array, looks each group up by id in the
 * CutoutBackgroundGroup table and each nested item up through getTextLayout, and sorts both into
 * new and changed lists by comparing versionCode strings. It writes only after the whole array is
 * read: new groups, changed groups and changed items each in their own transaction, then new items
 * one transaction apiece. getConfigHelper returns the worker itself, so one object is both the
 * worker built from WorkManager's parameters and the StickerJsonValidator.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.database.Cursor;

import androidx.room.util.DBUtil;
import androidx.work.WorkerParameters;

import app.sticker.config.StickerJsonValidator;

import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;

import app.database.entity.ImageLayout;
import app.database.entity.TextLayout;

import androidx.room.RoomSQLiteQuery;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;

public class CutoutBackgroundConfigParserWorker extends DownLoadConfigFileWorker implements StickerJsonValidator {

    public CutoutBackgroundConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns this same instance, so the validator handed out is this worker, whose validate below
     * does the parsing and the database writes.
     */
    @Override
    public final StickerJsonValidator getConfigHelper() {
        return this;
    }

    /**
     * Returns false when no DAO is available, when the config has no "cutoutBackgroundGroup"
     * array, or when a group write or item-update write throws; otherwise it returns true, even if
     * some new items could not be stored. Exceptions raised while reading the config or querying
     * existing rows are not caught here.
     */
    @Override
    public final boolean validate(JSONObject jsonObject, Context context) {
        StickerRepository dao = DownloadDbManager.getInstance(context).getDao();
        if (dao == null) {
            return false;
        }
        JSONArray cutoutBackgroundGroup = jsonObject.getJSONArray("cutoutBackgroundGroup");
        if (cutoutBackgroundGroup == null) return false;
        // All four lists are filled before any write, so every group and item is classified
        // against the rows stored before this call.
        ArrayList<ImageLayout> backgroundLayoutNewList = new ArrayList<>();   //新增
        ArrayList<ImageLayout> backgroundLayoutUpdateList = new ArrayList<>();    //更新

        ArrayList<TextLayout> fontLayoutNewList = new ArrayList<>();   //新增
        ArrayList<TextLayout> fontLayoutUpdateList = new ArrayList<>();    //更新

        int count = cutoutBackgroundGroup.size();
        for (int i = 0; i < count; i++) {
            // A null entry in the group array is skipped without affecting the rest.
            JSONObject object = cutoutBackgroundGroup.getJSONObject(i);
            if (object == null) continue;
            // The JSON id is read as an int and widened to long for the query and the entity ids.
            long groupId = object.getInteger("id");
            String groupName = object.getString("name");
            String groupVersionCode = object.getString("versionCode");
            // The DAO must really be a MaterialDaoImpl, because its database field and adapters
            // are used directly; any other StickerRepository makes this cast throw
            // ClassCastException.
            MaterialDaoImpl daoImpl = (MaterialDaoImpl) dao;
            // 按 id 查询本地已有分组
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackgroundGroup WHERE id = ?", 1);
            // Binds groupId to the single "?" placeholder; SQLite bind indexes start at 1.
            query.bindLong(1, groupId);
            daoImpl.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(daoImpl.database, query, false);
            ImageLayout asyncLocalBackgroundLayout;
            try {
                // All column indexes are resolved before moveToFirst, so a missing column throws
                // even when no row matches; the finally block still closes the cursor.
                int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int cutoutBackgroundTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundType");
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
                // With no matching row, the group is not stored yet, and the null left in
                // asyncLocalBackgroundLayout sends it down the insert path. Only the first row is
                // read.
                if (cursor.moveToFirst()) {
                    long localId = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String downloadType = cursor.getString(downloadTypeIndex);
                    asyncLocalBackgroundLayout = new ImageLayout(localId, downloadType, fileName);
                    asyncLocalBackgroundLayout.storeImg = cursor.getString(storeImgIndex);
                    // SQLite keeps booleans as integers, so any non-zero value reads as true.
                    asyncLocalBackgroundLayout.needPay = cursor.getInt(needPayIndex) != 0;
                    asyncLocalBackgroundLayout.cutoutBackgroundType = cursor.getInt(cutoutBackgroundTypeIndex);
                    asyncLocalBackgroundLayout.position = cursor.getInt(positionIndex);
                    asyncLocalBackgroundLayout.bgColor = cursor.getString(bgColorIndex);
                    asyncLocalBackgroundLayout.enName = cursor.getString(enNameIndex);
                    asyncLocalBackgroundLayout.downloadPath = cursor.getString(downloadPathIndex);
                    asyncLocalBackgroundLayout.downloaded = cursor.getInt(downloadedIndex) != 0;
                    asyncLocalBackgroundLayout.localPath = cursor.getString(localPathIndex);
                    asyncLocalBackgroundLayout.groupName = cursor.getString(groupNameIndex);
                    asyncLocalBackgroundLayout.thumbPath = cursor.getString(thumbPathIndex);
                    asyncLocalBackgroundLayout.versionCode = cursor.getString(versionCodeIndex);
                } else {
                    asyncLocalBackgroundLayout = null;
                }
            } finally {
                // Runs even when a column lookup throws, closing the cursor and handing the pooled
                // RoomSQLiteQuery back for reuse.
                cursor.close();
                query.release();
            }
            if (asyncLocalBackgroundLayout == null) {   //新增
                int openType = object.getInteger("needPay");
                int groupPosition = object.getInteger("position");
                String groupThumbPath = object.getString("thumbPath");
                String groupIcon = object.getString("storeImg");
                String bgColor = object.getString("bgColor");
                String backgroundEnName = object.getString("enName");

                // Uses the same argument order as the row load above, where the third value comes
                // from the stored fileName column, so the group name goes in that slot.
                ImageLayout backgroundLayout = new ImageLayout(groupId, "cutout_background", groupName);
                backgroundLayout.versionCode = groupVersionCode;
                // Only an exact 1 marks the group as paid; 0, 2 or any other value gives false.
                backgroundLayout.needPay = openType == 1;
                backgroundLayout.position = groupPosition;
                backgroundLayout.thumbPath = groupThumbPath;
                backgroundLayout.storeImg = groupIcon;
                backgroundLayout.bgColor = bgColor;
                backgroundLayout.enName = backgroundEnName;
                // New groups always start as not downloaded, with cutoutBackgroundType 1.
                backgroundLayout.downloaded = false;
                backgroundLayout.cutoutBackgroundType = 1;
                backgroundLayoutNewList.add(backgroundLayout);
            } else {
                // Any difference counts, not only a higher version: a stored "5" against a config
                // "4" also updates, while equal strings skip the group. needPay, the name,
                // downloaded and localPath keep their stored values; only the fields set below
                // change.
                if (!asyncLocalBackgroundLayout.versionCode.equals(groupVersionCode)) { //更新
                    int groupPosition = object.getInteger("position");
                    String groupThumbPath = object.getString("thumbPath");
                    String groupIcon = object.getString("storeImg");
                    String bgColor = object.getString("bgColor");
                    String backgroundEnName = object.getString("enName");
                    asyncLocalBackgroundLayout.enName = backgroundEnName;
                    asyncLocalBackgroundLayout.versionCode = groupVersionCode;
                    asyncLocalBackgroundLayout.thumbPath = groupThumbPath;
                    asyncLocalBackgroundLayout.storeImg = groupIcon;
                    asyncLocalBackgroundLayout.position = groupPosition;
                    asyncLocalBackgroundLayout.cutoutBackgroundType = 1;
                    asyncLocalBackgroundLayout.bgColor = bgColor;
                    backgroundLayoutUpdateList.add(asyncLocalBackgroundLayout);
                }
            }

            // A group without a "cutoutBackground" array is still queued above; only its items are
            // skipped.
            JSONArray cutoutBackground = object.getJSONArray("cutoutBackground");
            if (cutoutBackground == null) continue;

            int textSize = cutoutBackground.size();
            for (int j = 0; j < textSize; j++) {
                JSONObject fontObject = cutoutBackground.getJSONObject(j);
                if (fontObject == null) continue;
                long id = fontObject.getInteger("id");
                String name = fontObject.getString("name");
                String version = fontObject.getString("versionCode");
                // Runs one lookup per item; a null result sends the item to the insert list.
                TextLayout fontLayout = daoImpl.getTextLayout(id);
                if (fontLayout == null) {//添加本地数据库
                    int position = fontObject.getInteger("position");
                    String thumbPath = fontObject.getString("thumbPath");
                    String downloadPath = fontObject.getString("downloadPath");
                    int needPay = fontObject.getInteger("needPay");
                    String groupNameForeign = fontObject.getString("cutoutGroupName");
                    int isHot = fontObject.getInteger("isHot");
                    String thumbHighUrl = fontObject.getString("thumbHigh");
                    int width = fontObject.getInteger("width");
                    int height = fontObject.getInteger("height");

                    TextLayout layout = new TextLayout(id, "cutout_background", name);
                    layout.versionCode = version;
                    layout.needPay = needPay == 1;
                    // groupName comes from the parent group's "name", while cutoutGroupName below
                    // is the item's own "cutoutGroupName" field, so both are stored side by side.
                    layout.groupName = groupName;
                    layout.downloadPath = downloadPath;
                    layout.thumbPath = thumbPath;
                    layout.downloaded = false;
                    layout.cutoutBackgroundType = 1;
                    layout.cutoutGroupName = groupNameForeign;
                    layout.position = position;
                    layout.thumbHigh = thumbHighUrl;
                    layout.isHot = isHot == 1;
                    layout.width = width;
                    layout.height = height;
                    fontLayoutNewList.add(layout);
                } else {//对比更新本地数据库
                    // Uses the same string comparison as for groups. On a change, the loaded
                    // entity is edited in place and queued, and its name and groupName stay as
                    // stored.
                    if (!fontLayout.versionCode.equals(version)) {
                        TextLayout updateFontLayout = fontLayout;
                        int position = fontObject.getInteger("position");
                        String thumbPath = fontObject.getString("thumbPath");
                        String downloadPath = fontObject.getString("downloadPath");
                        int needPay = fontObject.getInteger("needPay");
                        String groupNameForeign = fontObject.getString("cutoutGroupName");
                        int isHot = fontObject.getInteger("isHot");
                        String thumbHighUrl = fontObject.getString("thumbHigh");
                        int width = fontObject.getInteger("width");
                        int height = fontObject.getInteger("height");
                        updateFontLayout.versionCode = version;
                        updateFontLayout.thumbPath = thumbPath;
                        updateFontLayout.downloadPath = downloadPath;
                        updateFontLayout.position = position;
                        updateFontLayout.needPay = needPay == 1;
                        updateFontLayout.cutoutGroupName = groupNameForeign;
                        updateFontLayout.isHot = isHot == 1;
                        updateFontLayout.thumbHigh = thumbHighUrl;
                        updateFontLayout.width = width;
                        updateFontLayout.height = height;
                        fontLayoutUpdateList.add(updateFontLayout);
                    }
                }
            }

        }

        // Runs three transactions, each committed on its own. If the item update throws, the group
        // inserts and updates stay committed, false is returned and no new items are inserted.
        try {
            MaterialDaoImpl daoImpl = (MaterialDaoImpl) dao;
            daoImpl.database.assertNotSuspendingTransaction();
            daoImpl.database.beginTransaction();
            try {
                daoImpl.cutoutBackgroundGroupInsertAdapter.insert(backgroundLayoutNewList);
                daoImpl.database.setTransactionSuccessful();
            } finally {
                daoImpl.database.endTransaction();
            }
            daoImpl.database.assertNotSuspendingTransaction();
            daoImpl.database.beginTransaction();
            try {
                daoImpl.cutoutBackgroundGroupUpdateAdapter.handleMultiple(backgroundLayoutUpdateList);
                daoImpl.database.setTransactionSuccessful();
            } finally {
                daoImpl.database.endTransaction();
            }
            daoImpl.database.assertNotSuspendingTransaction();
            daoImpl.database.beginTransaction();
            try {
                daoImpl.cutoutBackgroundUpdateAdapter.handleMultiple(fontLayoutUpdateList);
                daoImpl.database.setTransactionSuccessful();
            } finally {
                daoImpl.database.endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // 单个插入失败不影响其他项
        for (TextLayout fontLayout : fontLayoutNewList) {
            // Each new item gets its own transaction, so a failing insert rolls back only that
            // item and the loop goes on to the next.
            try {
                MaterialDaoImpl daoImpl = (MaterialDaoImpl) dao;
                daoImpl.database.assertNotSuspendingTransaction();
                daoImpl.database.beginTransaction();
                try {
                    daoImpl.cutoutBackgroundInsertAdapter.insert(fontLayout);
                    daoImpl.database.setTransactionSuccessful();
                } finally {
                    daoImpl.database.endTransaction();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // After a failed insert, if a row with the same id is already stored, the entity
                // built from the config is passed to updateTextLayout; when no such row exists,
                // the item is dropped.
                long layoutId = fontLayout.id;
                MaterialDaoImpl daoImpl = (MaterialDaoImpl) dao;
                if (daoImpl.getTextLayout(layoutId) != null) {
                    daoImpl.updateTextLayout(fontLayout);
                }
            }
        }

        // Also reached when the loop above dropped some new items.
        return true;
    }
}
