package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.u_2;

import app.database.entity.SpliceLayout;
import app.db.query.SqlQuery;

import com.google.android.play.core.assetpacks.u0_2;

import java.util.concurrent.Callable;

/**
 * Reads at most one SpliceLayout from the query's result. It returns null when the result has no
 * rows.
 */
public final class GroupLookupOneCallable
        implements Callable {
    public final MaterialDaoImpl database;
    public final SqlQuery query;

    /**
     * The query is released only in finalize, so call() can run again with the same query.
     */
    public GroupLookupOneCallable(MaterialDaoImpl database, SqlQuery query) {
        this.database = database;
        this.query = query;
    }

    public final Object call() {
        Cursor cursor = u_2.u(database.database, query, false);

        // The finally block closes the cursor whether the row is read or a read throws.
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
            // Only the first row is read and any further rows are ignored. An empty result leaves
            // spliceLayout2 null.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                // fileName is read before downloadType but is passed last. The constructor takes
                // id, downloadType, fileName in that order.
                spliceLayout2 = new SpliceLayout(id, cursor.getString(downloadTypeIndex), fileName);
                // Columns map to differently named fields. For example, `storeImg` goes to kind,
                // `downloadPath` to category and `groupName` to preview.
                spliceLayout2.kind = cursor.getString(storeImgIndex);
                // Any nonzero `needPay` reads as true, and likewise `downloaded` for locked.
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
     * The query is released only when the callable is collected, never after a call.
     */
    public final void finalize() {
        query.release();
    }
}
