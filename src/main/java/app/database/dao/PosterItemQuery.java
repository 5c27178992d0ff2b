/*
 * Runs a prepared Room query and maps at most one row to a BackgroundLayout, returning null when
 * the query yields nothing. call() opens a cursor on the DAO's database, resolves the column
 * indexes by name, and reads only the first row into posterType, the position, payment and
 * download fields, and the group, thumbnail and version fields. The query is released in finalize
 * once the object is collected.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.room.RoomSQLiteQuery;

import app.database.entity.BackgroundLayout;

import java.util.concurrent.Callable;

/**
 * Single-result form of the poster queries: it reads the same columns as PosterItemsQuery into one
 * BackgroundLayout instead of a list.
 */
public final class PosterItemQuery implements Callable {
    public final RoomSQLiteQuery query;
    public final MaterialDaoImpl database;

    public PosterItemQuery(MaterialDaoImpl materialdaoimpl, RoomSQLiteQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * Releasing on collection instead of after call() keeps the query bound for repeated calls.
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // Indexes are resolved even when the result turns out empty, so a missing column
            // throws regardless of the row count.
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
            BackgroundLayout _result;
            // moveToFirst is false only for an empty result; when several rows come back, only the
            // first is read and the rest are ignored.
            if (cursor.moveToFirst()) {
                // The constructor gets id, downloadType and fileName; the other fields are filled
                // below from the same row.
                _result = new BackgroundLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                _result.posterType = cursor.getInt(type);
                _result.position = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                // 0 gives false and any other integer gives true.
                _tmpIsNeedPay = tmpIsNeedPay != 0;
                _result.needPay = _tmpIsNeedPay;
                _result.progress = cursor.getInt(isSelected);
                _result.downloadState = cursor.getInt(state);
                int tmpIsNew = cursor.getInt(isNew);
                boolean _tmpIsNew;
                _tmpIsNew = tmpIsNew != 0;
                _result.isHot = _tmpIsNew;
                _result.downloadPath = cursor.getString(category);
                int tmpIsDownloaded = cursor.getInt(isDownloaded);
                boolean _tmpIsDownloaded;
                _tmpIsDownloaded = tmpIsDownloaded != 0;
                _result.downloaded = _tmpIsDownloaded;
                _result.localPath = cursor.getString(localPath);
                _result.groupName = cursor.getString(groupName);
                _result.thumbPath = cursor.getString(thumbPath);
                _result.versionCode = cursor.getString(version);
            } else {
                // Callers receive null rather than an exception when no row matched, so they must
                // check for it.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed on both the found and not-found paths, and on any exception.
            cursor.close();
        }
    }
}
