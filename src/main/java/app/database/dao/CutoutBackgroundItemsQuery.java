/*
 * Runs a prepared Room query and maps each result row to a TextLayout, filling its cutout
 * background fields and the download, group, thumbnail and version fields held in the same row.
 * The owning MaterialDaoImpl and the query are fixed at construction. call() opens a cursor on the
 * DAO's database, resolves all column indexes by name once, then walks the rows in order. The
 * query is released only in finalize, so the same instance can run call() more than once before it
 * is collected.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.room.RoomSQLiteQuery;

import app.database.entity.TextLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Run through call(), which returns an ArrayList of TextLayout typed as a plain Object.
 */
public final class CutoutBackgroundItemsQuery implements Callable {
    public final RoomSQLiteQuery query;
    public final MaterialDaoImpl database;

    public CutoutBackgroundItemsQuery(MaterialDaoImpl materialdaoimpl, RoomSQLiteQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * Returns the query to Room when this object is garbage collected rather than at the end of
     * call(), which keeps the bound query usable for every call made before then.
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(database.database, query, false);
        try {
            // All indexes are resolved before the loop so each row is read by position. If the
            // result lacks any named column, getColumnIndexOrThrow throws before a row is read.
            int type = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundType");
            int order = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int isNeedPay = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
            int isSelected = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int state = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
            int isNew = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
            int text = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
            int fontName = CursorUtil.getColumnIndexOrThrow(cursor, "thumbHigh");
            int fontSize = CursorUtil.getColumnIndexOrThrow(cursor, "width");
            int lineSpacing = CursorUtil.getColumnIndexOrThrow(cursor, "height");
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
            int category = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
            int isDownloaded = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int localPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
            int groupName = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
            int downloadType = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
            int thumbPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
            int version = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
            // Sized to the row count up front; a query with no rows yields an empty list, not
            // null.
            ArrayList<TextLayout> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Only id, downloadType and fileName pass through the constructor; all other
                // fields are assigned from the same row afterward.
                TextLayout item = new TextLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                item.cutoutBackgroundType = cursor.getInt(type);
                item.position = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                // SQLite holds booleans as integers: 0 maps to false and any other value, for
                // example 1 or 2, maps to true.
                _tmpIsNeedPay = tmpIsNeedPay != 0;
                item.needPay = _tmpIsNeedPay;
                item.progress = cursor.getInt(isSelected);
                item.downloadState = cursor.getInt(state);
                int tmpIsNew = cursor.getInt(isNew);
                boolean _tmpIsNew;
                _tmpIsNew = tmpIsNew != 0;
                item.isHot = _tmpIsNew;
                item.cutoutGroupName = cursor.getString(text);
                item.thumbHigh = cursor.getString(fontName);
                item.width = cursor.getInt(fontSize);
                item.height = cursor.getInt(lineSpacing);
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
            return items;
        } finally {
            // Reached on a normal return and on any exception thrown while mapping, so the cursor
            // is closed in both cases.
            cursor.close();
        }
    }
}
