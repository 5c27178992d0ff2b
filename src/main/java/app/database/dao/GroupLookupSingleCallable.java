package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.u_2;

import app.database.entity.SpliceLayout;
import app.db.query.SqlQuery;

import com.google.android.play.core.assetpacks.u0_2;

import java.util.concurrent.Callable;

/**
 * Returns a SpliceLayout built from the first row of the query's result, or null when there is
 * none.
 */
public final class GroupLookupSingleCallable
        implements Callable {
    public final MaterialDaoImpl database;
    public final SqlQuery query;

    /**
     * The query is kept until finalize, so repeated call() invocations reuse it.
     */
    public GroupLookupSingleCallable(MaterialDaoImpl database, SqlQuery query) {
        this.database = database;
        this.query = query;
    }

    public final Object call() {
        Cursor cursor = u_2.u(database.database, query, false);
        // The cursor is closed in finally even if reading a column throws.
        try {
            int storeImgIndex = u0_2.g(cursor, "storeImg");
            int needPayIndex = u0_2.g(cursor, "needPay");
            int typeIndex = u0_2.g(cursor, "type");
            int positionIndex = u0_2.g(cursor, "position");
            int bgColorIndex = u0_2.g(cursor, "bgColor");
            int enNameIndex = u0_2.g(cursor, "enName");
            int downloadTimeIndex = u0_2.g(cursor, "downloadTime");
            int shopPositionIndex = u0_2.g(cursor, "shopPosition");
            int displayImgIndex = u0_2.g(cursor, "displayImg");
            int modelImgIndex = u0_2.g(cursor, "modelImg");
            int stickerSizeIndex = u0_2.g(cursor, "stickerSize");
            int idIndex = u0_2.g(cursor, "id");
            int fileNameIndex = u0_2.g(cursor, "fileName");
            int downloadPathIndex = u0_2.g(cursor, "downloadPath");
            int downloadedIndex = u0_2.g(cursor, "downloaded");
            int localPathIndex = u0_2.g(cursor, "localPath");
            int groupNameIndex = u0_2.g(cursor, "groupName");
            int downloadTypeIndex = u0_2.g(cursor, "downloadType");
            int thumbPathIndex = u0_2.g(cursor, "thumbPath");
            int versionCodeIndex = u0_2.g(cursor, "versionCode");

            SpliceLayout spliceLayout2 = null;
            // Rows after the first are ignored.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                // The constructor's order is id, downloadType, fileName, which differs from the
                // read order.
                spliceLayout2 = new SpliceLayout(id, cursor.getString(downloadTypeIndex), fileName);
                spliceLayout2.kind = cursor.getString(storeImgIndex);
                // A nonzero `needPay` gives selected true and a nonzero `downloaded` gives locked
                // true.
                spliceLayout2.selected = cursor.getInt(needPayIndex) != 0;
                spliceLayout2.width = cursor.getInt(typeIndex);
                spliceLayout2.startTime = cursor.getLong(positionIndex);
                spliceLayout2.tag = cursor.getString(bgColorIndex);
                spliceLayout2.label = cursor.getString(enNameIndex);
                spliceLayout2.endTime = cursor.getLong(downloadTimeIndex);
                spliceLayout2.height = cursor.getInt(shopPositionIndex);
                spliceLayout2.spliceName = cursor.getString(displayImgIndex);
                spliceLayout2.splicePath = cursor.getString(modelImgIndex);
                spliceLayout2.spliceCount = cursor.getInt(stickerSizeIndex);
                // `downloadPath` fills category, `localPath` fills thumbnail and `thumbPath` fills
                // source.
                spliceLayout2.category = cursor.getString(downloadPathIndex);
                spliceLayout2.locked = cursor.getInt(downloadedIndex) != 0;
                spliceLayout2.thumbnail = cursor.getString(localPathIndex);
                spliceLayout2.preview = cursor.getString(groupNameIndex);
                spliceLayout2.source = cursor.getString(thumbPathIndex);
                spliceLayout2.extra = cursor.getString(versionCodeIndex);
            }
            SpliceLayout result = spliceLayout2;
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Release is tied to collection of this callable, not to call().
     */
    public final void finalize() {
        query.release();
    }
}
