/*
 * Runs one Room query and turns each row into a StickerLayout, returning them all in an ArrayList.
 * Every column index is looked up by name once, before any row is read. Integer flag columns
 * become booleans. The cursor is closed at the end of each call(). The bound RoomSQLiteQuery is
 * released only in finalize, so call() can run again on the same instance for as long as the
 * object is reachable.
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
 * The raw Callable's call() returns an ArrayList of StickerLayout typed as Object.
 */
public final class CutoutStickerQuery implements Callable {
    /**
     * This instance owns the query and releases it in finalize. Any caller that may still invoke
     * call() must not release it.
     */
    public final RoomSQLiteQuery query;
    /**
     * Only its database field is used, as the RoomDatabase that runs the query.
     */
    public final StickerRepository_Intermediate database;

    public CutoutStickerQuery(StickerRepository_Intermediate stickerRepositoryIntermediate, RoomSQLiteQuery query) {
        this.database = stickerRepositoryIntermediate;
        this.query = query;
    }

    /**
     * Resolves all column positions first, then builds one StickerLayout per row in cursor order.
     */
    public final Object call() {
        // Passing false asks Room not to copy the result into memory first, so rows are read from
        // the live cursor.
        Cursor cursor = DBUtil.query(this.database.database, this.query, false);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a name is absent. The
            // query must therefore return every column listed here, and a schema mismatch fails
            // before any row is read.
            int cutoutStencilTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
            int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
            int cutoutGroupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
            int cutoutThumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbPath");
            int cutoutThumbHighIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbHigh");
            int cutoutCoverPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverPath");
            int cutoutBackgroundPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundPath");
            int cutoutXIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutX");
            int cutoutYIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutY");
            int isCutoutTransparentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutTransparent");
            int isBackgroundColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isBackgroundColor");
            int cutoutBackgroundColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundColor");
            int cutoutWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutWidth");
            int cutoutHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutHeight");
            int cutoutScaleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutScale");
            int cutoutFilterNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutFilterName");
            int cutoutStrokePositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokePosition");
            int cutoutCoverLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverLocalPath");
            int cutoutBackgroundLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundLocalPath");
            int cutoutCoverNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverName");
            int cutoutBackgroundNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundName");
            int cutoutThumbNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbName");
            int cutoutThumbLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbLocalPath");
            int isCutoutCenterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutCenter");
            int cutoutStrokeColorPositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColorPosition");
            int cutoutStrokeColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColor");
            int cutoutRotateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutRotate");
            int isCutoutShowIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutShow");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            // The capacity is the row count. An empty result gives an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop ends after the last row.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // Only id, downloadType and fileName go through the constructor. Every other
                // column is assigned to a field afterwards.
                StickerLayout layout = new StickerLayout(id, downloadType, fileName);
                layout.cutoutStencilType = cursor.getInt(cutoutStencilTypeIndex);
                layout.position = cursor.getInt(positionIndex);
                // Flags are stored as integers. 0 reads as false and any other value as true, so 2
                // also gives true.
                layout.needPay = cursor.getInt(needPayIndex) != 0;
                layout.progress = cursor.getInt(progressIndex);
                layout.downloadState = cursor.getInt(downloadStateIndex);
                // stickerLayout is the same object as layout, not a copy.
                StickerLayout stickerLayout = layout;
                stickerLayout.isHot = cursor.getInt(isHotIndex) != 0;
                stickerLayout.cutoutGroupName = cursor.getString(cutoutGroupNameIndex);
                stickerLayout.cutoutThumbPath = cursor.getString(cutoutThumbPathIndex);
                stickerLayout.cutoutThumbHigh = cursor.getString(cutoutThumbHighIndex);
                stickerLayout.cutoutCoverPath = cursor.getString(cutoutCoverPathIndex);
                stickerLayout.cutoutBackgroundPath = cursor.getString(cutoutBackgroundPathIndex);
                stickerLayout.cutoutX = cursor.getInt(cutoutXIndex);
                stickerLayout.cutoutY = cursor.getInt(cutoutYIndex);
                stickerLayout.isCutoutTransparent = cursor.getInt(isCutoutTransparentIndex) != 0;
                stickerLayout.isBackgroundColor = cursor.getInt(isBackgroundColorIndex) != 0;
                // The background colour is kept as a string column, not as an int.
                stickerLayout.cutoutBackgroundColor = cursor.getString(cutoutBackgroundColorIndex);
                stickerLayout.cutoutWidth = cursor.getInt(cutoutWidthIndex);
                stickerLayout.cutoutHeight = cursor.getInt(cutoutHeightIndex);
                stickerLayout.cutoutScale = cursor.getInt(cutoutScaleIndex);
                stickerLayout.cutoutFilterName = cursor.getString(cutoutFilterNameIndex);
                stickerLayout.cutoutStrokePosition = cursor.getInt(cutoutStrokePositionIndex);
                stickerLayout.cutoutCoverLocalPath = cursor.getString(cutoutCoverLocalPathIndex);
                stickerLayout.cutoutBackgroundLocalPath = cursor.getString(cutoutBackgroundLocalPathIndex);
                stickerLayout.cutoutCoverName = cursor.getString(cutoutCoverNameIndex);
                stickerLayout.cutoutBackgroundName = cursor.getString(cutoutBackgroundNameIndex);
                stickerLayout.cutoutThumbName = cursor.getString(cutoutThumbNameIndex);
                stickerLayout.cutoutThumbLocalPath = cursor.getString(cutoutThumbLocalPathIndex);
                stickerLayout.isCutoutCenter = cursor.getInt(isCutoutCenterIndex) != 0;
                stickerLayout.cutoutStrokeColorPosition = cursor.getInt(cutoutStrokeColorPositionIndex);
                stickerLayout.cutoutStrokeColor = cursor.getString(cutoutStrokeColorIndex);
                stickerLayout.cutoutRotate = cursor.getInt(cutoutRotateIndex);
                stickerLayout.isCutoutShow = cursor.getInt(isCutoutShowIndex) != 0;
                // The remaining columns are the common download fields: path, downloaded flag,
                // local path, group, thumbnail and version.
                StickerLayout entity = stickerLayout;
                entity.downloadPath = cursor.getString(downloadPathIndex);
                entity.downloaded = cursor.getInt(downloadedIndex) != 0;
                entity.localPath = cursor.getString(localPathIndex);
                entity.groupName = cursor.getString(groupNameIndex);
                entity.thumbPath = cursor.getString(thumbPathIndex);
                // versionCode is read as a String, not as a number.
                entity.versionCode = cursor.getString(versionCodeIndex);
                arrayList.add(entity);
            }
            ArrayList result = arrayList;
            return result;
        } finally {
            // Runs even when a column lookup throws, so the cursor never stays open. The query
            // itself is not released here.
            cursor.close();
        }
    }

    /**
     * Returns the query to Room's pool only when the garbage collector finalizes this object.
     */
    public final void finalize() {
        this.query.release();
    }
}
