/*
 * Runs a prepared Room query and maps each row to a MaskLayout, setting its freeType and its
 * position, payment, progress, download, hot, path, group, thumbnail and version fields. call()
 * opens a cursor on the DAO's database, resolves the 15 column indexes once, then builds one
 * object per row in cursor order. The query is released in finalize, not after each call.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.room.RoomSQLiteQuery;

import app.database.entity.MaskLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * call() returns an ArrayList of MaskLayout typed as Object.
 */
public final class FreeItemsQuery implements Callable {
    public final RoomSQLiteQuery query;
    public final MaterialDaoImpl database;

    public FreeItemsQuery(MaterialDaoImpl materialdaoimpl, RoomSQLiteQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * Release waits for garbage collection, so repeated calls on one instance share the same bound
     * query.
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // Looked up once before iterating; a missing column makes getColumnIndexOrThrow throw,
            // and no list is built.
            int type = CursorUtil.getColumnIndexOrThrow(cursor, "freeType");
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
            // With zero rows the loop never runs and an empty list is returned.
            ArrayList<MaskLayout> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // id, downloadType and fileName reach the constructor; the remaining columns are
                // assigned below.
                MaskLayout item = new MaskLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                item.freeType = cursor.getInt(type);
                item.position = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                // A non-zero stored value means true, so 1 gives true and 0 gives false.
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
            // The list holds rows in cursor order.
            return items;
        } finally {
            // Closes the cursor whether mapping succeeded or threw.
            cursor.close();
        }
    }
}
