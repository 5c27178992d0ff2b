/*
 * Executes a prepared Room query against the DAO's database and maps each row into a SpliceLayout,
 * collecting them in an ArrayList in the order the cursor yields them. All column positions are
 * resolved by name before iteration, so each row read is a plain indexed lookup. The cursor is
 * closed in a finally block, and the RoomSQLiteQuery is released only from finalize, leaving it
 * reusable for repeated calls while this object is reachable.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import app.database.entity.SpliceLayout;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * As a raw Callable, call is declared to return Object, and it actually returns an ArrayList of
 * SpliceLayout.
 */
public final class GroupListCallable
        implements Callable {
    /**
     * Only its database field is used, as the database argument of DBUtil.query.
     */
    public final MaterialDaoImpl database;
    public final RoomSQLiteQuery query;

    public GroupListCallable(MaterialDaoImpl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    public final Object call() {
        ArrayList list;
        // Passing false skips copying the result into memory, so the rows come from a live cursor
        // that the finally block must close.
        Cursor cursor = DBUtil.query(database.database, query, false);

        try {
            // Each lookup throws IllegalArgumentException if the query result lacks that column
            // name, which aborts the call before any row is mapped. The cursor is still closed.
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

            // The row count only presizes the list. With zero rows the loop never runs and an
            // empty list is returned.
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // The constructor arguments come in the order id, downloadType, fileName; the
                // other columns are set on fields afterwards.
                SpliceLayout spliceLayout2 = new SpliceLayout(id, downloadType, fileName);
                spliceLayout2.storeImg = cursor.getString(storeImgIndex);
                boolean downloaded = false;
                // Integer columns stand in for booleans: a stored 0 reads as false, and 1 or any
                // other non-zero value reads as true.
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
                // downloaded defaults to false and is set true only for a non-zero stored value.
                if (cursor.getInt(downloadedIndex) != 0) {
                    downloaded = true;
                }
                spliceLayout2.downloaded = downloaded;
                spliceLayout2.localPath = cursor.getString(localPathIndex);
                spliceLayout2.groupName = cursor.getString(groupNameIndex);
                spliceLayout2.thumbPath = cursor.getString(thumbPathIndex);
                spliceLayout2.versionCode = cursor.getString(versionCodeIndex);
                list.add(spliceLayout2);
            }

        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The query goes back to Room's pool only when this callable is collected, so it stays bound
     * across any number of calls until then.
     */
    public final void finalize() {
        query.release();
    }
}
