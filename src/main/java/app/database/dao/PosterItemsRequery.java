package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.u_2;

import com.google.android.play.core.assetpacks.u0_2;

import app.db.query.SqlQuery;

import app.database.entity.BackgroundLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs the bound query and maps each row to a BackgroundLayout. Its column-to-field mapping
 * matches PosterItemsQuery line for line, so a change to one pairing there needs the same change
 * here.
 */
public final class PosterItemsRequery implements Callable {
    public final SqlQuery query;
    public final MaterialDaoImpl database;

    public PosterItemsRequery(MaterialDaoImpl materialdaoimpl, SqlQuery sqlquery) {
        database = materialdaoimpl;
        query = sqlquery;
    }

    /**
     * Release waits for garbage collection of this object, so the bound query outlives any single
     * call().
     */
    @Override
    public final void finalize() {
        query.release();
    }

    @Override
    public final Object call() {
        Cursor cursor = u_2.u(database.database, query, false);
        try {
            // Each position is found once and then used for every row in the loop.
            int type = u0_2.g(cursor, "posterType");
            int order = u0_2.g(cursor, "position");
            int isNeedPay = u0_2.g(cursor, "needPay");
            int isSelected = u0_2.g(cursor, "progress");
            int state = u0_2.g(cursor, "downloadState");
            int isNew = u0_2.g(cursor, "isHot");
            int id = u0_2.g(cursor, "id");
            int name = u0_2.g(cursor, "fileName");
            int category = u0_2.g(cursor, "downloadPath");
            int isDownloaded = u0_2.g(cursor, "downloaded");
            int localPath = u0_2.g(cursor, "localPath");
            int groupName = u0_2.g(cursor, "groupName");
            int downloadType = u0_2.g(cursor, "downloadType");
            int thumbPath = u0_2.g(cursor, "thumbPath");
            int version = u0_2.g(cursor, "versionCode");
            // An empty cursor leaves this list empty, and the list itself is still returned.
            ArrayList<BackgroundLayout> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Arguments are id, downloadType, fileName. The compiler cannot catch a swap of
                // the two strings.
                BackgroundLayout item = new BackgroundLayout(cursor.getLong(id), cursor.getString(downloadType), cursor.getString(name));
                item.kind = cursor.getInt(type);
                item.sortOrder = cursor.getInt(order);
                int tmpIsNeedPay = cursor.getInt(isNeedPay);
                boolean _tmpIsNeedPay;
                // Stored integers become booleans: zero is false and anything else is true.
                _tmpIsNeedPay = tmpIsNeedPay != 0;
                item.visible = _tmpIsNeedPay;
                item.offsetX = cursor.getInt(isSelected);
                item.offsetY = cursor.getInt(state);
                int tmpIsNew = cursor.getInt(isNew);
                boolean _tmpIsNew;
                _tmpIsNew = tmpIsNew != 0;
                item.hot = _tmpIsNew;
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
            // Closing here covers both normal return and an exception thrown partway through the
            // rows.
            cursor.close();
        }
    }
}
