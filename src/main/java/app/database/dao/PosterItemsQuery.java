/*
 * Runs a prepared Room query and maps every row to a BackgroundLayout with its posterType and its
 * position, payment, progress, download, hot, path, group, thumbnail and version fields. call()
 * opens a cursor on the DAO's database, resolves the 15 column indexes once, then builds a list in
 * cursor order. The query is released in finalize, so the instance can be called again until it is
 * collected.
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
 * call() yields an ArrayList of BackgroundLayout as Object.
 */
public final class PosterItemsQuery implements Callable {
    public final RoomSQLiteQuery query;
    public final MaterialDaoImpl database;

    public PosterItemsQuery(MaterialDaoImpl materialdaoimpl, RoomSQLiteQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * Ties the query's release to garbage collection, leaving it bound across repeated calls.
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // Resolving names once turns each later read into a positional lookup. A column
            // missing from the result throws here, before the list exists.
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
            // Pre-sized from the row count; no rows means an empty list, never null.
            ArrayList<BackgroundLayout> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // id, downloadType and fileName are constructor arguments; the rest are plain
                // field assignments.
                BackgroundLayout item = new BackgroundLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                item.posterType = cursor.getInt(type);
                item.position = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                // Stored 0 maps to false, while 1 or any other non-zero value maps to true.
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
            // Rows keep the order the query returned.
            return items;
        } finally {
            // The finally block closes the cursor on success and on failure.
            cursor.close();
        }
    }
}
