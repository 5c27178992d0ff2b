/*
 * Runs a prepared Room query and maps each row to a StickerLayout carrying a full set of cutout
 * stencil settings: paths and names for thumbnail, cover and background, placement, size, scale,
 * rotation, stroke, filter and several flags, plus the shared download and group columns. call()
 * opens a cursor on the DAO's database and resolves 41 column indexes by name once. It then builds
 * one object per row in cursor order. The query stays bound until finalize releases it, so call()
 * can be repeated on the same instance.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.room.RoomSQLiteQuery;

import app.database.entity.StickerLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Produces an ArrayList of StickerLayout, returned as Object from call().
 */
public final class CutoutStencilItemsQuery implements Callable {
    public final RoomSQLiteQuery query;
    public final MaterialDaoImpl database;

    public CutoutStencilItemsQuery(MaterialDaoImpl materialdaoimpl, RoomSQLiteQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * Hands the query back to Room only when this object is collected, so every call() before that
     * reuses the same bound query.
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // Each index is tied to the column string it was looked up with, and several local
            // names here do not match their column, so follow the string when changing which field
            // a column fills. A column absent from the result makes getColumnIndexOrThrow throw
            // before any row is read.
            int type = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
            int order = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int isNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int isSelected = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int state = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
            int isNew = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
            int text = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
            int fontName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbPath");
            int stickerName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbHigh");
            int stickerPath = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverPath");
            int stickerTag = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundPath");
            int stickerWidth = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutX");
            int stickerHeight = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutY");
            int isFlippedVertical = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutTransparent");
            int isFlippedHorizontal = CursorUtil.getColumnIndexOrThrow(cursor, "isBackgroundColor");
            int blendMode = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundColor");
            int opacity = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutWidth");
            int rotation = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutHeight");
            int zIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutScale");
            int filter = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutFilterName");
            int shadow = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokePosition");
            int animation = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverLocalPath");
            int animationTag = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundLocalPath");
            int animationPath = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverName");
            int maskName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundName");
            int thumbName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbName");
            int borderName = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbLocalPath");
            int isHidden = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutCenter");
            int borderWidth = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColorPosition");
            int borderColor = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColor");
            int cornerRadius = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutRotate");
            int isShaded = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutShow");
            // These last columns are the ones every layout query in this package reads; id,
            // fileName and downloadType go into the constructor.
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int category = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int isDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int version = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            // Capacity comes from the row count, and an empty result gives an empty list rather
            // than null.
            ArrayList<StickerLayout> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor takes only id, downloadType and fileName; everything below is
                // set field by field from the same row.
                StickerLayout item = new StickerLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                item.cutoutStencilType = cursor.getInt(type);
                item.position = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                // Integer to boolean: 0 becomes false and any non-zero value, such as 1, becomes
                // true. The same rule covers every flag in this loop, including
                // isCutoutTransparent, isBackgroundColor, isCutoutCenter and isCutoutShow.
                _tmpIsNeedPay = tmpIsNeedPay != 0;
                item.needPay = _tmpIsNeedPay;
                item.progress = cursor.getInt(isSelected);
                item.downloadState = cursor.getInt(state);
                int tmpIsNew = cursor.getInt(isNew);
                boolean _tmpIsNew;
                _tmpIsNew = tmpIsNew != 0;
                item.isHot = _tmpIsNew;
                item.cutoutGroupName = cursor.getString(text);
                item.cutoutThumbPath = cursor.getString(fontName);
                item.cutoutThumbHigh = cursor.getString(stickerName);
                item.cutoutCoverPath = cursor.getString(stickerPath);
                item.cutoutBackgroundPath = cursor.getString(stickerTag);
                // Placement, size, scale, stroke position and rotation are read as ints, while
                // both colours are read as strings.
                item.cutoutX = cursor.getInt(stickerWidth);
                item.cutoutY = cursor.getInt(stickerHeight);
                int tmpIsFlippedVertical = cursor.getInt(isFlippedVertical);
                boolean _tmpIsFlippedVertical;
                _tmpIsFlippedVertical = tmpIsFlippedVertical != 0;
                item.isCutoutTransparent = _tmpIsFlippedVertical;
                int tmpIsFlippedHorizontal = cursor.getInt(isFlippedHorizontal);
                boolean _tmpIsFlippedHorizontal;
                _tmpIsFlippedHorizontal = tmpIsFlippedHorizontal != 0;
                item.isBackgroundColor = _tmpIsFlippedHorizontal;
                // The colour is kept exactly as the stored string, with no parsing here, so its
                // format is whatever was written to the column.
                item.cutoutBackgroundColor = cursor.getString(blendMode);
                item.cutoutWidth = cursor.getInt(opacity);
                item.cutoutHeight = cursor.getInt(rotation);
                item.cutoutScale = cursor.getInt(zIndex);
                item.cutoutFilterName = cursor.getString(filter);
                item.cutoutStrokePosition = cursor.getInt(shadow);
                // Local paths sit beside the remote cover, background and thumbnail paths. Each is
                // read from its own column, and none is derived from another.
                item.cutoutCoverLocalPath = cursor.getString(animation);
                item.cutoutBackgroundLocalPath = cursor.getString(animationTag);
                item.cutoutCoverName = cursor.getString(animationPath);
                item.cutoutBackgroundName = cursor.getString(maskName);
                item.cutoutThumbName = cursor.getString(thumbName);
                item.cutoutThumbLocalPath = cursor.getString(borderName);
                int tmpIsHidden = cursor.getInt(isHidden);
                boolean _tmpIsHidden;
                _tmpIsHidden = tmpIsHidden != 0;
                item.isCutoutCenter = _tmpIsHidden;
                item.cutoutStrokeColorPosition = cursor.getInt(borderWidth);
                item.cutoutStrokeColor = cursor.getString(borderColor);
                item.cutoutRotate = cursor.getInt(cornerRadius);
                int tmpIsShaded = cursor.getInt(isShaded);
                boolean _tmpIsShaded;
                _tmpIsShaded = tmpIsShaded != 0;
                item.isCutoutShow = _tmpIsShaded;
                // Each assignment reads a fixed index, so the order of these statements does not
                // affect the result.
                item.downloadPath = cursor.getString(category);
                int tmpIsDownloaded = cursor.getInt(isDownloaded);
                boolean _tmpIsDownloaded;
                _tmpIsDownloaded = tmpIsDownloaded != 0;
                item.downloaded = _tmpIsDownloaded;
                item.localPath = cursor.getString(localPath);
                item.groupName = cursor.getString(groupName);
                item.thumbPath = cursor.getString(thumbPath);
                item.versionCode = cursor.getString(version);
                items.add(item);
            }
            // Objects appear in the order the cursor returned them, so any sorting comes from the
            // query.
            return items;
        } finally {
            // The finally block closes the cursor whether the loop finished or threw.
            cursor.close();
        }
    }
}
