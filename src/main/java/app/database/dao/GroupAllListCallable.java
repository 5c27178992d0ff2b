package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.u_2;

import app.database.entity.SpliceLayout;
import app.db.query.SqlQuery;

import com.google.android.play.core.assetpacks.u0_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Converts each row of the query's result into a SpliceLayout, keeping cursor order. An empty
 * result returns an empty list rather than null.
 */
public final class GroupAllListCallable
        implements Callable {
    public final MaterialDaoImpl database;
    public final SqlQuery query;

    /**
     * The query is kept until finalize, so it remains valid for repeated call() invocations.
     */
    public GroupAllListCallable(MaterialDaoImpl database, SqlQuery query) {
        this.database = database;
        this.query = query;
    }

    public final Object call() {
        ArrayList list;
        Cursor cursor = u_2.u(database.database, query, false);
        // finally guarantees the cursor is closed, including when a column read throws and the
        // exception propagates.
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

            // The list is presized to the row count because every row adds one element.
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // The constructor expects id, downloadType, fileName, not the order they are read.
                SpliceLayout spliceLayout2 = new SpliceLayout(id, downloadType, fileName);
                spliceLayout2.kind = cursor.getString(storeImgIndex);
                // This is reset to false for each row. It becomes true only for a nonzero
                // `downloaded` and is stored in locked.
                boolean downloaded = false;
                // A nonzero `needPay` reads as selected.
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
                // `downloadPath` maps to category and `thumbPath` to source.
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
     * The query is released only on collection of this callable.
     */
    public final void finalize() {
        query.release();
    }
}
