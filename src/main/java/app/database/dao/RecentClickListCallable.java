/*
 * Runs a prepared Room query and maps every row into a GroupLayout, returning them in an ArrayList
 * in cursor order. Click data such as lastClickTime, clickCount and isSvg is read alongside the
 * shared download fields. Column indexes are resolved once by name, the cursor is closed in a
 * finally block, and the query is released to Room only from finalize, which keeps it reusable
 * across calls.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import app.database.entity.GroupLayout;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class RecentClickListCallable
        implements Callable {
    /**
     * Only its database field is used, as the database argument of DBUtil.query.
     */
    public final MaterialDaoImpl database;
    public final RoomSQLiteQuery query;

    public RecentClickListCallable(MaterialDaoImpl database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    public final Object call() {
        ArrayList list;
        // With the copy flag false, rows come from a live cursor that the finally block closes.
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // A missing column name makes getColumnIndexOrThrow throw IllegalArgumentException
            // before any row is read. The cursor is still closed.
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int lastClickTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastClickTime");

            int clickCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clickCount");

            int isSvgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");

            // The count only presizes the list, so an empty result returns an empty list, not
            // null.
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                // The constructor is given id, downloadType, fileName in that order, and the other
                // fields are set afterwards.
                GroupLayout groupLayout = new GroupLayout(id, cursor.getString(downloadTypeIndex), fileName);
                groupLayout.type = cursor.getInt(typeIndex);
                groupLayout.position = cursor.getLong(positionIndex);
                groupLayout.lastClickTime = cursor.getLong(lastClickTimeIndex);
                // lastClickTime and clickCount are both read as long values.
                groupLayout.clickCount = cursor.getLong(clickCountIndex);
                // isSvg and downloaded turn stored integers into booleans: a non-zero value gives
                // true and 0 gives false.
                groupLayout.isSvg = cursor.getInt(isSvgIndex) != 0;
                groupLayout.downloadPath = cursor.getString(downloadPathIndex);
                groupLayout.downloaded = cursor.getInt(downloadedIndex) != 0;
                groupLayout.localPath = cursor.getString(localPathIndex);
                groupLayout.groupName = cursor.getString(groupNameIndex);
                groupLayout.thumbPath = cursor.getString(thumbPathIndex);
                groupLayout.versionCode = cursor.getString(versionCodeIndex);
                list.add(groupLayout);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The query returns to Room's pool only when this callable is collected, not at the end of
     * each call.
     */
    public final void finalize() {
        query.release();
    }
}
