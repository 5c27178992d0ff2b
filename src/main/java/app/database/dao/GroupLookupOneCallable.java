/*
 * Runs a prepared Room query and maps only its first result row into a SpliceLayout, returning
 * null when the query yields no rows. Column indexes are resolved by name before the cursor is
 * positioned. The first row is read through them, and the cursor is closed in a finally block
 * after the return value has been built. The query is released back to Room only when this
 * callable is finalized, so call can be repeated until then.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import app.database.entity.SpliceLayout;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import java.util.concurrent.Callable;

public final class GroupLookupOneCallable
        implements Callable {
    /**
     * Only its database field is read, as the database argument of DBUtil.query.
     */
    public final MaterialDaoImpl database;
    public final RoomSQLiteQuery query;

    public GroupLookupOneCallable(MaterialDaoImpl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    public final Object call() {
        // false means the result is not copied into memory first, so the single row is read from a
        // live cursor that must be closed in finally.
        Cursor cursor = DBUtil.query(database.database, query, false);

        try {
            // A column name missing from the result makes getColumnIndexOrThrow throw
            // IllegalArgumentException before the cursor is moved, and finally still closes it.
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

            // Stays null unless moveToFirst succeeds. Rows after the first are ignored, so a query
            // matching three rows still yields one object, built from whichever row SQLite
            // delivers first.
            SpliceLayout spliceLayout2 = null;
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                // The constructor order is id, downloadType, fileName; every remaining column is
                // assigned after construction.
                spliceLayout2 = new SpliceLayout(id, cursor.getString(downloadTypeIndex), fileName);
                spliceLayout2.storeImg = cursor.getString(storeImgIndex);
                // Stored integers become booleans by testing for non-zero: 0 gives false and 1
                // gives true, as for downloaded below.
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
            // Returning from inside try builds the object fully from the cursor before the finally
            // block closes it.
            SpliceLayout result = spliceLayout2;
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Room's pooled query is released only when this callable is collected, not after each call.
     */
    public final void finalize() {
        query.release();
    }
}
