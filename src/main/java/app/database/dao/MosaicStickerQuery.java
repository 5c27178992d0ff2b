/*
 * Runs one Room query and turns each row into a FrameLayout2 holding mosaic fields plus the common
 * download fields. It returns them all in an ArrayList. Column indexes are resolved by name before
 * the loop, and the cursor is closed after each call(). The query is released only in finalize, so
 * call() can be repeated on the same instance.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.room.RoomSQLiteQuery;

import app.database.entity.FrameLayout2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The raw Callable's call() returns an ArrayList of FrameLayout2 typed as Object.
 */
public final class MosaicStickerQuery implements Callable {
    public final RoomSQLiteQuery query;
    /**
     * Only its database field is used, as the RoomDatabase that runs the query.
     */
    public final MaterialDaoImpl database;

    public MosaicStickerQuery(MaterialDaoImpl stickerRepositoryIntermediate, RoomSQLiteQuery query) {
        this.database = stickerRepositoryIntermediate;
        this.query = query;
    }

    public final Object call() {
        // With false, rows are read from the live cursor rather than from an in-memory copy.
        Cursor cursor = DBUtil.query(this.database.database, this.query, false);
        try {
            // Every listed column must be in the result, or getColumnIndexOrThrow throws before
            // any row is built.
            int mosaicTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mosaicType");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
            int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
            int mosaicHeightThumbIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mosaicHeightThumb");
            int mosaicIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mosaicId");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            // An empty result gives an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // The constructor takes id, downloadType and fileName. The other columns are set
                // as fields afterwards.
                FrameLayout2 mosaic = new FrameLayout2(id, downloadType, fileName);
                mosaic.mosaicType = cursor.getInt(mosaicTypeIndex);
                mosaic.position = cursor.getInt(positionIndex);
                // A nonzero integer reads as true and 0 as false.
                mosaic.needPay = cursor.getInt(needPayIndex) != 0;
                mosaic.progress = cursor.getInt(progressIndex);
                mosaic.downloadState = cursor.getInt(downloadStateIndex);
                FrameLayout2 frameLayout2 = mosaic;
                frameLayout2.isHot = cursor.getInt(isHotIndex) != 0;
                frameLayout2.mosaicHeightThumb = cursor.getString(mosaicHeightThumbIndex);
                // mosaicId is read as an int, while id above is read as a long.
                frameLayout2.mosaicId = cursor.getInt(mosaicIdIndex);
                frameLayout2.downloadPath = cursor.getString(downloadPathIndex);
                frameLayout2.downloaded = cursor.getInt(downloadedIndex) != 0;
                frameLayout2.localPath = cursor.getString(localPathIndex);
                frameLayout2.groupName = cursor.getString(groupNameIndex);
                frameLayout2.thumbPath = cursor.getString(thumbPathIndex);
                frameLayout2.versionCode = cursor.getString(versionCodeIndex);
                arrayList.add(frameLayout2);
            }
            ArrayList result = arrayList;
            return result;
        } finally {
            // Closes the cursor on both the normal and the exception path. The query stays bound
            // for later calls.
            cursor.close();
        }
    }

    /**
     * The query goes back to Room's pool only when this object is finalized.
     */
    public final void finalize() {
        this.query.release();
    }
}
