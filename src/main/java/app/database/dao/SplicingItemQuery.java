/*
 * Runs a prepared Room query and maps at most one row to a WatermarkLayout, including its
 * splicingType and isSvg flag, or returns null when no row exists. call() opens a cursor on the
 * DAO's database, resolves 16 column indexes by name, then reads only the first row. The query is
 * released in finalize, which leaves it bound for repeated calls until the object is collected.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.room.RoomSQLiteQuery;

import app.database.entity.WatermarkLayout;

import java.util.concurrent.Callable;

/**
 * Single-result form of SplicingItemsQuery, reading the same 16 columns into one WatermarkLayout.
 */
public final class SplicingItemQuery implements Callable {
    public final RoomSQLiteQuery query;
    public final MaterialDaoImpl database;

    public SplicingItemQuery(MaterialDaoImpl materialdaoimpl, RoomSQLiteQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * Ties release to garbage collection instead of to the end of call().
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // Indexes are looked up even for an empty result, so a missing column throws no matter
            // how many rows came back.
            int type = CursorUtil.getColumnIndexOrThrow(cursor, "splicingType");
            int order = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int isNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int isSelected = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int state = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
            int isNew = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
            int isVectorized = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg");
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int category = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int isDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int version = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            WatermarkLayout _result;
            // false only when the result has no rows; if there are several, only the first is
            // mapped.
            if (cursor.moveToFirst()) {
                // id, downloadType and fileName are passed to the constructor; the other columns
                // are assigned after it.
                _result = new WatermarkLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                _result.splicingType = cursor.getInt(type);
                _result.position = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                _tmpIsNeedPay = tmpIsNeedPay != 0;
                _result.needPay = _tmpIsNeedPay;
                _result.progress = cursor.getInt(isSelected);
                _result.downloadState = cursor.getInt(state);
                int tmpIsNew = cursor.getInt(isNew);
                boolean _tmpIsNew;
                _tmpIsNew = tmpIsNew != 0;
                _result.isHot = _tmpIsNew;
                int tmpIsVectorized = cursor.getInt(isVectorized);
                boolean _tmpIsVectorized;
                // isSvg uses the same non-zero test as the other flags: 0 gives false and 1 gives
                // true.
                _tmpIsVectorized = tmpIsVectorized != 0;
                _result.isSvg = _tmpIsVectorized;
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
                // A missing row is reported as null, not as an exception, so callers must test for
                // it.
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor on the found path, on the null path and on any exception.
            cursor.close();
        }
    }
}
