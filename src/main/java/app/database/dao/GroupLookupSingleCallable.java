/*
 * Executes a prepared Room query and builds a SpliceLayout from the first returned row, or returns
 * null if there is none. Column positions are resolved by name up front, then the cursor is moved
 * to its first row and read through them. A finally block closes the cursor after the result is
 * built, and the query itself is returned to Room's pool from finalize, so repeated calls reuse
 * it.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import app.database.entity.SpliceLayout;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import java.util.concurrent.Callable;

public final class GroupLookupSingleCallable
        implements Callable {
    /**
     * Only database.database is used, as the database passed to DBUtil.query.
     */
    public final MaterialDaoImpl database;
    public final RoomSQLiteQuery query;

    public GroupLookupSingleCallable(MaterialDaoImpl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    public final Object call() {
        // Not copying the result means the row is read from a live cursor, which the finally block
        // closes.
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // If the result lacks any of these names, getColumnIndexOrThrow throws
            // IllegalArgumentException and nothing is returned. The cursor is still closed.
            int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
            int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int bgColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bgColor");
            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
            int downloadTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadTime");
            int shopPositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shopPosition");
            int displayImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayImg");
            int modelImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modelImg");
            int stickerSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stickerSize");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");

            // null is the result for an empty query. Only the first row is mapped and later rows
            // are never visited.
            SpliceLayout spliceLayout2 = null;
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                // The arguments are in the constructor's order, id, downloadType, fileName, and
                // the remaining fields are filled in afterwards.
                spliceLayout2 = new SpliceLayout(id, cursor.getString(downloadTypeIndex), fileName);
                spliceLayout2.storeImg = cursor.getString(storeImgIndex);
                // A non-zero integer reads as true and 0 as false; downloaded uses the same test.
                spliceLayout2.needPay = cursor.getInt(needPayIndex) != 0;
                spliceLayout2.type = cursor.getInt(typeIndex);
                spliceLayout2.position = cursor.getLong(positionIndex);
                spliceLayout2.bgColor = cursor.getString(bgColorIndex);
                spliceLayout2.enName = cursor.getString(enNameIndex);
                spliceLayout2.downloadTime = cursor.getLong(downloadTimeIndex);
                spliceLayout2.shopPosition = cursor.getInt(shopPositionIndex);
                spliceLayout2.displayImg = cursor.getString(displayImgIndex);
                spliceLayout2.modelImg = cursor.getString(modelImgIndex);
                spliceLayout2.stickerSize = cursor.getInt(stickerSizeIndex);
                spliceLayout2.downloadPath = cursor.getString(downloadPathIndex);
                spliceLayout2.downloaded = cursor.getInt(downloadedIndex) != 0;
                spliceLayout2.localPath = cursor.getString(localPathIndex);
                spliceLayout2.groupName = cursor.getString(groupNameIndex);
                spliceLayout2.thumbPath = cursor.getString(thumbPathIndex);
                spliceLayout2.versionCode = cursor.getString(versionCodeIndex);
            }
            // The value is computed before finally runs, so the cursor closes only after every
            // field has been read.
            SpliceLayout result = spliceLayout2;
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * The query is released only once this callable is garbage collected, so it stays bound for
     * repeated calls.
     */
    public final void finalize() {
        query.release();
    }
}
