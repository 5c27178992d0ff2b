/*
 * Runs a prepared Room query against the DAO's database and turns every result row into a
 * SpliceLayout, returning them as a list in cursor order. Column indexes are looked up by name
 * once, then each row is read through them. The cursor is closed in a finally block whether
 * mapping succeeds or throws. The query is handed back to Room only when this callable is
 * finalized, so call may run repeatedly on the same bound query until then.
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
 * This is a raw Callable, so call is declared to return Object; the value it produces is an
 * ArrayList of SpliceLayout.
 */
public final class GroupAllListCallable
        implements Callable {
    /**
     * Only its database field is used, as the database argument of DBUtil.query.
     */
    public final MaterialDaoImpl database;
    public final RoomSQLiteQuery query;

    public GroupAllListCallable(MaterialDaoImpl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    public final Object call() {
        ArrayList list;
        // The false flag tells DBUtil not to copy the result into memory first, so rows are read
        // from the live cursor, which is why it must be closed in finally.
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a name is missing from
            // the result, so a query that selects fewer columns than are mapped here fails before
            // any row is read. The finally block still closes the cursor.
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

            // getCount only sizes the list. An empty result gives an empty list, never null.
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // The constructor receives id, then downloadType, then fileName, which is not the
                // order they are read. Every other column is assigned to a field after
                // construction.
                SpliceLayout spliceLayout2 = new SpliceLayout(id, downloadType, fileName);
                spliceLayout2.storeImg = cursor.getString(storeImgIndex);
                boolean downloaded = false;
                // Any non-zero stored value reads as true: 1 gives true and 0 gives false.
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
                // downloaded starts false and flips only when the stored value is non-zero, the
                // same test applied to needPay above.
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
     * Returning the query to Room's pool here ties its release to garbage collection of this
     * callable, not to any single call.
     */
    public final void finalize() {
        query.release();
    }
}
