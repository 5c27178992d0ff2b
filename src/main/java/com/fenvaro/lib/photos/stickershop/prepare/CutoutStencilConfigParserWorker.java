/*
 * Syncs cutout-stencil groups and their items from a downloaded JSON config into the local Room
 * database, in the same read-then-write order as the cutout-background parser. validate walks the
 * "cutoutStencilGroup" array, finds each group by id in the CutoutStencilGroup table and each
 * nested "cutoutStencil" item through getMosaicLayout, and sorts both into new and changed lists
 * by comparing versionCode strings. Writes start only after the whole array is read: new groups,
 * changed groups and changed items each in their own transaction, then new items one transaction
 * apiece, with a fallback to updateStencilLayout. getConfigHelper returns the worker itself.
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

import app.database.entity.PhotoLayout;
import app.database.entity.StickerLayout;

import androidx.room.RoomSQLiteQuery;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;

public class CutoutStencilConfigParserWorker extends DownLoadConfigFileWorker implements StickerJsonValidator {

    public CutoutStencilConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns this instance, so the StickerJsonValidator handed out is this worker and its
     * validate below.
     */
    @Override
    public final StickerJsonValidator getConfigHelper() {
        return this;
    }

    /**
     * Returns false if no DAO is available, if the config lacks a "cutoutStencilGroup" array, or
     * if a group write or item-update write throws; otherwise it returns true, including when some
     * new items could not be stored. Exceptions from reading the config or from the lookup queries
     * are not caught here.
     */
    @Override
    public final boolean validate(JSONObject jsonObject, Context context) {
        StickerRepository dao = DownloadDbManager.getInstance(context).getDao();
        if (dao == null) {
            return false;
        }
        JSONArray cutoutStencilGroup = jsonObject.getJSONArray("cutoutStencilGroup");
        if (cutoutStencilGroup == null) return false;
        // Groups are held as PhotoLayout and items as StickerLayout. All four lists are filled
        // before any write, so every entry is classified against the rows stored before this call.
        ArrayList<PhotoLayout> stencilLayoutNewList = new ArrayList<>();   //新增
        ArrayList<PhotoLayout> stencilLayoutUpdateList = new ArrayList<>();    //更新

        ArrayList<StickerLayout> mosaicLayoutNewList = new ArrayList<>();   //新增
        ArrayList<StickerLayout> mosaicLayoutUpdateList = new ArrayList<>();    //更新

        int count = cutoutStencilGroup.size();
        for (int i = 0; i < count; i++) {
            JSONObject object = cutoutStencilGroup.getJSONObject(i);
            // A null entry in the group array is skipped without affecting the rest.
            if (object == null) continue;
            // The id is read as an int and widened to long for the query and the entity ids.
            long groupId = object.getInteger("id");
            // Unlike the background parser, the group name comes from a key also named
            // "cutoutStencilGroup" inside each group object, not from "name".
            String groupName = object.getString("cutoutStencilGroup");
            String groupVersionCode = object.getString("versionCode");
            // The DAO must really be a MaterialDaoImpl, because its database field, adapters and
            // lookup methods are used directly; otherwise the cast throws ClassCastException.
            MaterialDaoImpl daoImpl = (MaterialDaoImpl) dao;
            // 按 id 查询本地已有分组
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencilGroup WHERE id = ?", 1);
            // Binds groupId to the single placeholder; SQLite bind indexes start at 1.
            query.bindLong(1, groupId);
            daoImpl.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(daoImpl.database, query, false);
            PhotoLayout asyncLocalBackgroundLayout;
            try {
                // Every column index is resolved before moveToFirst, so a missing column throws
                // even when the table holds no matching row, and the finally block still closes
                // the cursor.
                int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int cutoutStencilTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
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
                // A matching row is rebuilt as a PhotoLayout with all its stored fields. With no
                // row, the variable is set to null, which marks the group as new. Only the first
                // row is read.
                if (cursor.moveToFirst()) {
                    long localId = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String downloadType = cursor.getString(downloadTypeIndex);
                    asyncLocalBackgroundLayout = new PhotoLayout(localId, downloadType, fileName);
                    asyncLocalBackgroundLayout.storeImg = cursor.getString(storeImgIndex);
                    // Boolean columns come back as integers; any non-zero value means true.
                    asyncLocalBackgroundLayout.needPay = cursor.getInt(needPayIndex) != 0;
                    asyncLocalBackgroundLayout.cutoutStencilType = cursor.getInt(cutoutStencilTypeIndex);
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
                // Runs on every path, including a throw from a column lookup, so the cursor is
                // closed and the pooled query is handed back.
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
                // from the fileName column, so the group name fills that slot.
                PhotoLayout stencilLayout = new PhotoLayout(groupId, "cutout_stencil", groupName);
                stencilLayout.versionCode = groupVersionCode;
                // Only exactly 1 means paid; 0, 2 or a negative value all give false.
                stencilLayout.needPay = openType == 1;
                stencilLayout.position = groupPosition;
                stencilLayout.thumbPath = groupThumbPath;
                stencilLayout.storeImg = groupIcon;
                stencilLayout.bgColor = bgColor;
                stencilLayout.enName = backgroundEnName;
                // New groups always start as not downloaded, with cutoutStencilType 1.
                stencilLayout.downloaded = false;
                stencilLayout.cutoutStencilType = 1;
                stencilLayoutNewList.add(stencilLayout);
            } else {
                // Uses string equality, so any change counts: a stored "3" against a config "2"
                // still updates, while equal strings leave the group untouched. needPay, name,
                // downloaded, localPath and groupName keep their stored values.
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
                    asyncLocalBackgroundLayout.cutoutStencilType = 1;
                    asyncLocalBackgroundLayout.bgColor = bgColor;
                    stencilLayoutUpdateList.add(asyncLocalBackgroundLayout);
                }
            }

            // A group without a "cutoutStencil" array is still queued above; only its items are
            // skipped.
            JSONArray items = object.getJSONArray("cutoutStencil");
            if (items == null) continue;
            int textSize = items.size();
            for (int j = 0; j < textSize; j++) {
                JSONObject fontObject = items.getJSONObject(j);
                // A null entry in the item array is skipped, and the remaining items of the group
                // are still processed.
                if (fontObject == null) continue;
                long id = fontObject.getInteger("id");
                String name = fontObject.getString("name");
                String version = fontObject.getString("versionCode");
                // Runs one lookup per item through getMosaicLayout; a null result sends the item
                // to the insert list.
                StickerLayout mosaicLayout = daoImpl.getMosaicLayout(id);
                if (mosaicLayout == null) {//添加本地数据库
                    int position = fontObject.getInteger("position");
                    String thumbPath = fontObject.getString("thumbPath");
                    fontObject.getString("downloadPath");
                    int needPay = fontObject.getInteger("needPay");
                    String groupNameForeign = fontObject.getString("cutoutGroupName");
                    String cutoutThumbPath = fontObject.getString("cutoutThumbPath");
                    String cutoutThumbNameHigh = fontObject.getString("cutoutThumbHigh");
                    String cutoutCoverPath = fontObject.getString("cutoutCoverPath");
                    String cutoutBackgroundPath = fontObject.getString("cutoutBackgroundPath");
                    int cutoutX = fontObject.getInteger("cutoutX");
                    int cutoutY = fontObject.getInteger("cutoutY");
                    int isCutoutTransparent = fontObject.getInteger("isCutoutTransparent");
                    int isBackgroundColor = fontObject.getInteger("isBackgroundColor");
                    String cutoutBackgroundColor = fontObject.getString("cutoutBackgroundColor");
                    int cutoutWidth = fontObject.getInteger("cutoutWidth");
                    int cutoutHeight = fontObject.getInteger("cutoutHeight");
                    int cutoutScale = fontObject.getInteger("cutoutScale");
                    String cutoutFilterName = fontObject.getString("cutoutFilterName");
                    int cutoutStrokePosition = fontObject.getInteger("cutoutStrokePosition");
                    String cutoutCoverLocalPath = fontObject.getString("cutoutCoverLocalPath");
                    String cutoutBackgroundLocalPath = fontObject.getString("cutoutBackgroundLocalPath");
                    String cutoutCoverName = fontObject.getString("cutoutCoverName");
                    String cutoutBackgroundName = fontObject.getString("cutoutBackgroundName");
                    String cutoutThumbName = fontObject.getString("cutoutThumbName");
                    String cutoutThumbLocalPath = fontObject.getString("cutoutThumbLocalPath");
                    int isCutoutCenter = fontObject.getInteger("isCutoutCenter");
                    int cutoutStrokeColorPosition = fontObject.getInteger("cutoutStrokeColorPosition");
                    String cutoutStrokeColor = fontObject.getString("cutoutStrokeColor");
                    int cutoutRotate = fontObject.getInteger("cutoutRotate");
                    int isCutoutShow = fontObject.getInteger("isCutoutShow");
                    int isHot = fontObject.getInteger("isHot");

                    // Items are tagged "cutout_stencil", with the item's own name in the third
                    // slot.
                    StickerLayout layout = new StickerLayout(id, "cutout_stencil", name);
                    layout.versionCode = version;
                    layout.needPay = needPay == 1;
                    // groupName holds the parent group's name read above, while cutoutGroupName is
                    // the item's own "cutoutGroupName" value.
                    layout.groupName = groupName;
                    // The stored downloadPath is set to the value of "cutoutCoverPath", so for a
                    // new item it equals cutoutCoverPath set below.
                    layout.downloadPath = cutoutCoverPath;
                    layout.thumbPath = thumbPath;
                    layout.downloaded = false;
                    layout.cutoutStencilType = 1;
                    layout.cutoutGroupName = groupNameForeign;
                    layout.position = position;
                    layout.cutoutThumbPath = cutoutThumbPath;
                    layout.cutoutThumbHigh = cutoutThumbNameHigh;
                    layout.cutoutCoverPath = cutoutCoverPath;
                    layout.cutoutBackgroundPath = cutoutBackgroundPath;
                    layout.cutoutX = cutoutX;
                    layout.cutoutY = cutoutY;
                    // Each is* flag is true only when the config value is exactly 1, the same rule
                    // as for needPay and isHot.
                    layout.isCutoutTransparent = isCutoutTransparent == 1;
                    layout.isBackgroundColor = isBackgroundColor == 1;
                    layout.cutoutBackgroundColor = cutoutBackgroundColor;
                    layout.cutoutWidth = cutoutWidth;
                    layout.cutoutHeight = cutoutHeight;
                    layout.cutoutScale = cutoutScale;
                    layout.cutoutFilterName = cutoutFilterName;
                    layout.cutoutStrokePosition = cutoutStrokePosition;
                    // New items take the three local-path values and the three file names straight
                    // from the config.
                    layout.cutoutCoverLocalPath = cutoutCoverLocalPath;
                    layout.cutoutBackgroundLocalPath = cutoutBackgroundLocalPath;
                    layout.cutoutCoverName = cutoutCoverName;
                    layout.cutoutBackgroundName = cutoutBackgroundName;
                    layout.cutoutThumbName = cutoutThumbName;
                    layout.cutoutThumbLocalPath = cutoutThumbLocalPath;
                    layout.isCutoutCenter = isCutoutCenter == 1;
                    layout.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                    layout.cutoutStrokeColor = cutoutStrokeColor;
                    layout.cutoutRotate = cutoutRotate;
                    layout.isCutoutShow = isCutoutShow == 1;
                    layout.isHot = isHot == 1;
                    mosaicLayoutNewList.add(layout);
                } else {//对比更新本地数据库
                    // Uses the same string comparison as for groups; a changed item is edited in
                    // place on the loaded entity and queued for update.
                    if (!mosaicLayout.versionCode.equals(version)) {
                        StickerLayout updateFontLayout = mosaicLayout;
                        int position = fontObject.getInteger("position");
                        String thumbPath = fontObject.getString("thumbPath");
                        fontObject.getString("downloadPath");
                        int needPay = fontObject.getInteger("needPay");
                        String groupNameForeign = fontObject.getString("cutoutGroupName");
                        String cutoutThumbPath = fontObject.getString("cutoutThumbPath");
                        String cutoutThumbNameHigh = fontObject.getString("cutoutThumbHigh");
                        String cutoutCoverPath = fontObject.getString("cutoutCoverPath");
                        String cutoutBackgroundPath = fontObject.getString("cutoutBackgroundPath");
                        int cutoutX = fontObject.getInteger("cutoutX");
                        int cutoutY = fontObject.getInteger("cutoutY");
                        int isCutoutTransparent = fontObject.getInteger("isCutoutTransparent");
                        int isBackgroundColor = fontObject.getInteger("isBackgroundColor");
                        String cutoutBackgroundColor = fontObject.getString("cutoutBackgroundColor");
                        int cutoutWidth = fontObject.getInteger("cutoutWidth");
                        int cutoutHeight = fontObject.getInteger("cutoutHeight");
                        int cutoutScale = fontObject.getInteger("cutoutScale");
                        String cutoutFilterName = fontObject.getString("cutoutFilterName");
                        int cutoutStrokePosition = fontObject.getInteger("cutoutStrokePosition");
                        fontObject.getString("cutoutCoverLocalPath");
                        fontObject.getString("cutoutBackgroundLocalPath");
                        String cutoutCoverName = fontObject.getString("cutoutCoverName");
                        String cutoutBackgroundName = fontObject.getString("cutoutBackgroundName");
                        String cutoutThumbName = fontObject.getString("cutoutThumbName");
                        fontObject.getString("cutoutThumbLocalPath");
                        int isCutoutCenter = fontObject.getInteger("isCutoutCenter");
                        int cutoutStrokeColorPosition = fontObject.getInteger("cutoutStrokeColorPosition");
                        String cutoutStrokeColor = fontObject.getString("cutoutStrokeColor");
                        int cutoutRotate = fontObject.getInteger("cutoutRotate");
                        int isCutoutShow = fontObject.getInteger("isCutoutShow");
                        int isHot = fontObject.getInteger("isHot");

                        // The update overwrites every field assigned below, with downloadPath
                        // again taken from the cover path. The three *LocalPath fields, name,
                        // groupName, downloaded and cutoutStencilType are not assigned, so they
                        // keep their stored values.
                        updateFontLayout.versionCode = version;
                        updateFontLayout.thumbPath = thumbPath;
                        updateFontLayout.downloadPath = cutoutCoverPath;
                        updateFontLayout.position = position;
                        updateFontLayout.needPay = needPay == 1;
                        updateFontLayout.cutoutGroupName = groupNameForeign;
                        updateFontLayout.cutoutThumbPath = cutoutThumbPath;
                        updateFontLayout.cutoutThumbHigh = cutoutThumbNameHigh;
                        updateFontLayout.cutoutCoverPath = cutoutCoverPath;
                        updateFontLayout.cutoutBackgroundPath = cutoutBackgroundPath;
                        updateFontLayout.cutoutX = cutoutX;
                        updateFontLayout.cutoutY = cutoutY;
                        updateFontLayout.isCutoutTransparent = isCutoutTransparent == 1;
                        updateFontLayout.isBackgroundColor = isBackgroundColor == 1;
                        updateFontLayout.cutoutBackgroundColor = cutoutBackgroundColor;
                        updateFontLayout.cutoutWidth = cutoutWidth;
                        updateFontLayout.cutoutHeight = cutoutHeight;
                        updateFontLayout.cutoutScale = cutoutScale;
                        updateFontLayout.cutoutFilterName = cutoutFilterName;
                        updateFontLayout.cutoutStrokePosition = cutoutStrokePosition;
                        updateFontLayout.cutoutCoverName = cutoutCoverName;
                        updateFontLayout.cutoutBackgroundName = cutoutBackgroundName;
                        updateFontLayout.cutoutThumbName = cutoutThumbName;
                        updateFontLayout.isCutoutCenter = isCutoutCenter == 1;
                        updateFontLayout.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                        updateFontLayout.cutoutStrokeColor = cutoutStrokeColor;
                        updateFontLayout.cutoutRotate = cutoutRotate;
                        updateFontLayout.isCutoutShow = isCutoutShow == 1;
                        updateFontLayout.isHot = isHot == 1;
                        mosaicLayoutUpdateList.add(updateFontLayout);
                    }
                }
            }

        }

        // Runs three separately committed transactions. If the item update throws, the group
        // inserts and updates stay committed, false is returned and the new-item loop never runs.
        try {
            MaterialDaoImpl daoImpl = (MaterialDaoImpl) dao;
            daoImpl.database.assertNotSuspendingTransaction();
            daoImpl.database.beginTransaction();
            try {
                daoImpl.cutoutStencilGroupInsertAdapter.insert(stencilLayoutNewList);
                daoImpl.database.setTransactionSuccessful();
            } finally {
                daoImpl.database.endTransaction();
            }
            daoImpl.database.assertNotSuspendingTransaction();
            daoImpl.database.beginTransaction();
            try {
                daoImpl.cutoutStencilGroupUpdateAdapter.handleMultiple(stencilLayoutUpdateList);
                daoImpl.database.setTransactionSuccessful();
            } finally {
                daoImpl.database.endTransaction();
            }
            daoImpl.database.assertNotSuspendingTransaction();
            daoImpl.database.beginTransaction();
            try {
                daoImpl.cutoutStencilUpdateAdapter.handleMultiple(mosaicLayoutUpdateList);
                daoImpl.database.setTransactionSuccessful();
            } finally {
                daoImpl.database.endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // 单个插入失败不影响其他项
        for (StickerLayout mosaicLayout : mosaicLayoutNewList) {
            // Each new item has its own transaction, so a failed insert rolls back only that item
            // and the loop continues.
            try {
                MaterialDaoImpl daoImpl = (MaterialDaoImpl) dao;
                daoImpl.database.assertNotSuspendingTransaction();
                daoImpl.database.beginTransaction();
                try {
                    daoImpl.cutoutStencilInsertAdapter.insert(mosaicLayout);
                    daoImpl.database.setTransactionSuccessful();
                } finally {
                    daoImpl.database.endTransaction();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // After a failed insert, if a row with the same id is already stored, the
                // config-built entity is passed to updateStencilLayout; otherwise the item is
                // dropped. An exception thrown inside this fallback is not caught and ends
                // validate.
                long layoutId = mosaicLayout.id;
                MaterialDaoImpl daoImpl = (MaterialDaoImpl) dao;
                if (daoImpl.getMosaicLayout(layoutId) != null) {
                    daoImpl.updateStencilLayout(mosaicLayout);
                }
            }
        }

        // Also reached when some new items were dropped above.
        return true;
    }
}
