package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.u_2;

import app.database.entity.GroupLayout;
import app.db.query.SqlQuery;

import com.google.android.play.core.assetpacks.u0_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row of the query's result to a GroupLayout in cursor order. An empty result gives an
 * empty list, never null.
 */
public final class RecentClickListCallable
        implements Callable {
    public final MaterialDaoImpl database;
    public final SqlQuery query;

    /**
     * The query stays usable across calls because it is released only in finalize.
     */
    public RecentClickListCallable(MaterialDaoImpl database, SqlQuery query) {
        this.database = database;
        this.query = query;
    }

    public final Object call() {
        ArrayList list;
        Cursor cursor = u_2.u(database.database, query, false);
        // finally closes the cursor. If a read throws, the exception propagates and no list is
        // returned.
        try {
            int typeIndex = u0_2.g(cursor, "type");
            int positionIndex = u0_2.g(cursor, "position");
            int lastClickTimeIndex = u0_2.g(cursor, "lastClickTime");

            int clickCountIndex = u0_2.g(cursor, "clickCount");

            int isSvgIndex = u0_2.g(cursor, "isSvg");
            int idIndex = u0_2.g(cursor, "id");
            int fileNameIndex = u0_2.g(cursor, "fileName");
            int downloadPathIndex = u0_2.g(cursor, "downloadPath");
            int downloadedIndex = u0_2.g(cursor, "downloaded");
            int localPathIndex = u0_2.g(cursor, "localPath");
            int groupNameIndex = u0_2.g(cursor, "groupName");
            int downloadTypeIndex = u0_2.g(cursor, "downloadType");
            int thumbPathIndex = u0_2.g(cursor, "thumbPath");
            int versionCodeIndex = u0_2.g(cursor, "versionCode");

            // The list is presized to the row count, since each row adds exactly one GroupLayout.
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                // The constructor order is id, downloadType, fileName.
                GroupLayout groupLayout = new GroupLayout(id, cursor.getString(downloadTypeIndex), fileName);
                groupLayout.kind = cursor.getInt(typeIndex);
                groupLayout.startTime = cursor.getLong(positionIndex);
                // `lastClickTime` fills endTime and `clickCount` fills duration. A nonzero `isSvg`
                // sets looping.
                groupLayout.endTime = cursor.getLong(lastClickTimeIndex);
                groupLayout.duration = cursor.getLong(clickCountIndex);
                groupLayout.looping = cursor.getInt(isSvgIndex) != 0;
                groupLayout.category = cursor.getString(downloadPathIndex);
                groupLayout.locked = cursor.getInt(downloadedIndex) != 0;
                groupLayout.thumbnail = cursor.getString(localPathIndex);
                groupLayout.preview = cursor.getString(groupNameIndex);
                groupLayout.source = cursor.getString(thumbPathIndex);
                groupLayout.extra = cursor.getString(versionCodeIndex);
                list.add(groupLayout);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The query is released only when this callable is collected.
     */
    public final void finalize() {
        query.release();
    }
}
