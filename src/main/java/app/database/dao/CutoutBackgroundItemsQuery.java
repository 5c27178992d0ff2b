package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.u_2;

import com.google.android.play.core.assetpacks.u0_2;

import app.db.query.SqlQuery;

import app.database.entity.TextLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row to a TextLayout, with cutoutBackgroundType going into kind. Four extra columns
 * fill the text fields, and an empty result returns an empty list rather than null.
 */
public final class CutoutBackgroundItemsQuery implements Callable {
    public final SqlQuery query;
    public final MaterialDaoImpl database;

    public CutoutBackgroundItemsQuery(MaterialDaoImpl materialdaoimpl, SqlQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * The query is released only when this object is garbage-collected, so call() can run again on
     * the same bound query.
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = u_2.u(database.database, query, false);
        try {
            // All positions are looked up once before the loop and then reused for each row.
            int type = u0_2.g(cursor, "cutoutBackgroundType");
            int order = u0_2.g(cursor, "position");
            int isNeedPay = u0_2.g(cursor, "needPay");
            int isSelected = u0_2.g(cursor, "progress");
            int state = u0_2.g(cursor, "downloadState");
            int isNew = u0_2.g(cursor, "isHot");
            // Extra columns map as follows: cutoutGroupName to text, thumbHigh to fontName, width
            // to fontSize, and height to lineSpacing.
            int text = u0_2.g(cursor, "cutoutGroupName");
            int fontName = u0_2.g(cursor, "thumbHigh");
            int fontSize = u0_2.g(cursor, "width");
            int lineSpacing = u0_2.g(cursor, "height");
            int id = u0_2.g(cursor, "id");
            int name = u0_2.g(cursor, "fileName");
            int category = u0_2.g(cursor, "downloadPath");
            int isDownloaded = u0_2.g(cursor, "downloaded");
            int localPath = u0_2.g(cursor, "localPath");
            int groupName = u0_2.g(cursor, "groupName");
            int downloadType = u0_2.g(cursor, "downloadType");
            int thumbPath = u0_2.g(cursor, "thumbPath");
            int version = u0_2.g(cursor, "versionCode");
            ArrayList<TextLayout> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor takes id, downloadType, fileName in that order, and a swap of
                // the strings would compile.
                TextLayout item = new TextLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                item.kind = cursor.getInt(type);
                item.sortOrder = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                // Integer flags become booleans: zero is false, anything else true.
                _tmpIsNeedPay = tmpIsNeedPay != 0;
                item.visible = _tmpIsNeedPay;
                item.offsetX = cursor.getInt(isSelected);
                item.offsetY = cursor.getInt(state);
                int tmpIsNew = cursor.getInt(isNew);
                boolean _tmpIsNew;
                _tmpIsNew = tmpIsNew != 0;
                item.hot = _tmpIsNew;
                item.text = cursor.getString(text);
                item.fontName = cursor.getString(fontName);
                item.fontSize = cursor.getInt(fontSize);
                item.lineSpacing = cursor.getInt(lineSpacing);
                item.category = cursor.getString(category);
                int tmpIsDownloaded = cursor.getInt(isDownloaded);
                boolean _tmpIsDownloaded;
                _tmpIsDownloaded = tmpIsDownloaded != 0;
                item.locked = _tmpIsDownloaded;
                item.thumbnail = cursor.getString(localPath);
                item.preview = cursor.getString(groupName);
                item.source = cursor.getString(thumbPath);
                item.extra = cursor.getString(version);
                items.add(item);
            }
            return items;
        } finally {
            // Closing in finally frees the cursor even when a row throws during mapping.
            cursor.close();
        }
    }
}
