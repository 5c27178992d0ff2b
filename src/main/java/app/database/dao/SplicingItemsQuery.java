/*
 * Runs a prepared Room query and maps every row to a WatermarkLayout, filling splicingType, the
 * isSvg flag and the shared position, payment, progress, download, hot, path, group, thumbnail and
 * version fields. call() opens a cursor on the DAO's database, resolves 16 column indexes once,
 * then builds a list in cursor order. The query is released only in finalize, so one instance can
 * be called repeatedly.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.room.RoomSQLiteQuery;

import app.database.entity.WatermarkLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * call() returns an ArrayList of WatermarkLayout typed as Object.
 */
public final class SplicingItemsQuery implements Callable {
    public final RoomSQLiteQuery query;
    public final MaterialDaoImpl database;

    public SplicingItemsQuery(MaterialDaoImpl materialdaoimpl, RoomSQLiteQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * Keeps the bound query usable until the object is collected, since call() never releases it.
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // Resolved once so the loop reads by position. Any column name missing from the result
            // throws here, before the list is built.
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
            // Sized from the row count; zero rows yields an empty list rather than null.
            ArrayList<WatermarkLayout> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor receives id, downloadType and fileName; every other column is
                // copied into a field afterward.
                WatermarkLayout item = new WatermarkLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                item.splicingType = cursor.getInt(type);
                item.position = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                _tmpIsNeedPay = tmpIsNeedPay != 0;
                item.needPay = _tmpIsNeedPay;
                item.progress = cursor.getInt(isSelected);
                item.downloadState = cursor.getInt(state);
                int tmpIsNew = cursor.getInt(isNew);
                boolean _tmpIsNew;
                _tmpIsNew = tmpIsNew != 0;
                item.isHot = _tmpIsNew;
                int tmpIsVectorized = cursor.getInt(isVectorized);
                boolean _tmpIsVectorized;
                // Like the other flags, isSvg is true for any non-zero integer, such as 1, and
                // false for 0.
                _tmpIsVectorized = tmpIsVectorized != 0;
                item.isSvg = _tmpIsVectorized;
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
            // The list preserves cursor order.
            return items;
        } finally {
            // The finally block closes the cursor whether mapping finished or threw.
            cursor.close();
        }
    }
}
