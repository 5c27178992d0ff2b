/*
 * Runs a prepared Room query and maps every row to a BackgroundLayout, reading the same 15 columns
 * as PosterItemsQuery: posterType, position, payment, progress, download state and path, hot flag,
 * group, thumbnail and version. call() opens a cursor on the DAO's database, resolves the indexes
 * once, then builds the list in cursor order. The query is released in finalize rather than after
 * each call.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.room.RoomSQLiteQuery;

import app.database.entity.BackgroundLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * call() returns an ArrayList of BackgroundLayout typed as Object.
 */
public final class PosterItemsRequery implements Callable {
    public final RoomSQLiteQuery query;
    public final MaterialDaoImpl database;

    public PosterItemsRequery(MaterialDaoImpl materialdaoimpl, RoomSQLiteQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * Keeps the bound query alive until this object is collected, so call() can run more than
     * once.
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // Each index is found by column name before the loop. An absent column makes
            // getColumnIndexOrThrow throw, and the cursor is still closed by the finally block.
            int type = CursorUtil.getColumnIndexOrThrow(cursor, "posterType");
            int order = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int isNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int isSelected = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int state = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
            int isNew = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int category = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int isDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int version = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            // Capacity matches the row count; an empty result produces an empty list.
            ArrayList<BackgroundLayout> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Only id, downloadType and fileName go through the constructor; the loop body
                // sets every other field.
                BackgroundLayout item = new BackgroundLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                item.posterType = cursor.getInt(type);
                item.position = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                // Integer flag to boolean: 0 is false, and non-zero values such as 1 are true.
                _tmpIsNeedPay = tmpIsNeedPay != 0;
                item.needPay = _tmpIsNeedPay;
                item.progress = cursor.getInt(isSelected);
                item.downloadState = cursor.getInt(state);
                int tmpIsNew = cursor.getInt(isNew);
                boolean _tmpIsNew;
                _tmpIsNew = tmpIsNew != 0;
                item.isHot = _tmpIsNew;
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
            // Order follows the cursor, so any sorting has to be expressed in the query.
            return items;
        } finally {
            // Closes the cursor whether the loop completed or an exception escaped.
            cursor.close();
        }
    }
}
