package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.u_2;

import app.database.entity.SpliceLayout;
import app.db.query.SqlQuery;

import com.google.android.play.core.assetpacks.u0_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row of the query's result to a SpliceLayout in cursor order. No rows gives an empty
 * list, not null.
 */
public final class GroupListCallable
        implements Callable {
    public final MaterialDaoImpl database;
    public final SqlQuery query;

    /**
     * The query is released only in finalize, so call() can run more than once.
     */
    public GroupListCallable(MaterialDaoImpl database, SqlQuery query) {
        this.database = database;
        this.query = query;
    }

    public final Object call() {
        ArrayList list;
        Cursor cursor = u_2.u(database.database, query, false);

        // The cursor is closed in finally whether the loop completes or a read throws. In the
        // throwing case the exception propagates.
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

            // The list is presized to the row count, one element per row.
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // fileName is read first but passed last, matching the constructor's id,
                // downloadType, fileName order.
                SpliceLayout spliceLayout2 = new SpliceLayout(id, downloadType, fileName);
                spliceLayout2.kind = cursor.getString(storeImgIndex);
                // downloaded is declared inside the loop, so each row starts false. Only a nonzero
                // `downloaded` column sets it, and it ends up in locked.
                boolean downloaded = false;
                // Any nonzero `needPay` makes selected true.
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
                // `downloadPath` goes to category and `groupName` to preview.
                spliceLayout2.category = cursor.getString(downloadPathIndex);
                if (cursor.getInt(downloadedIndex) != 0) {
                    downloaded = true;
                }
                spliceLayout2.locked = downloaded;
                spliceLayout2.thumbnail = cursor.getString(localPathIndex);
                spliceLayout2.preview = cursor.getString(groupNameIndex);
                spliceLayout2.source = cursor.getString(thumbPathIndex);
                spliceLayout2.extra = cursor.getString(versionCodeIndex);
                list.add(spliceLayout2);
            }

        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Release happens when the callable is collected, never after a call.
     */
    public final void finalize() {
        query.release();
    }
}
