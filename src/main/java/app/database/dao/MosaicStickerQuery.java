package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.u_2;

import com.google.android.play.core.assetpacks.u0_2;

import app.db.query.SqlQuery;

import app.database.entity.FrameLayout2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row of the bound query to a FrameLayout2. The query stays held until finalize, so
 * call can run repeatedly with the same binding.
 */
public final class MosaicStickerQuery implements Callable {
    public final SqlQuery query;
    public final StickerRepository_Intermediate database;

    public MosaicStickerQuery(StickerRepository_Intermediate stickerRepositoryIntermediate, SqlQuery query) {
        this.database = stickerRepositoryIntermediate;
        this.query = query;
    }

    public final Object call() {
        // Closed in the finally below, even if reading a row throws.
        Cursor cursor = u_2.u(this.database.database, this.query, false);
        try {
            int mosaicTypeIndex = u0_2.g(cursor, "mosaicType");
            int positionIndex = u0_2.g(cursor, "position");
            int needPayIndex = u0_2.g(cursor, "needPay");
            int progressIndex = u0_2.g(cursor, "progress");
            int downloadStateIndex = u0_2.g(cursor, "downloadState");
            int isHotIndex = u0_2.g(cursor, "isHot");
            int mosaicHeightThumbIndex = u0_2.g(cursor, "mosaicHeightThumb");
            int mosaicIdIndex = u0_2.g(cursor, "mosaicId");
            int idIndex = u0_2.g(cursor, "id");
            int fileNameIndex = u0_2.g(cursor, "fileName");
            int downloadPathIndex = u0_2.g(cursor, "downloadPath");
            int downloadedIndex = u0_2.g(cursor, "downloaded");
            int localPathIndex = u0_2.g(cursor, "localPath");
            int groupNameIndex = u0_2.g(cursor, "groupName");
            int downloadTypeIndex = u0_2.g(cursor, "downloadType");
            int thumbPathIndex = u0_2.g(cursor, "thumbPath");
            int versionCodeIndex = u0_2.g(cursor, "versionCode");
            // An empty result gives an empty list, not null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // id, downloadType and fileName go through the constructor, and the remaining
                // columns are set as fields afterwards.
                FrameLayout2 mosaic = new FrameLayout2(id, downloadType, fileName);
                mosaic.mosaicType = cursor.getInt(mosaicTypeIndex);
                mosaic.position = cursor.getInt(positionIndex);
                // Any nonzero integer reads as true.
                mosaic.needPay = cursor.getInt(needPayIndex) != 0;
                mosaic.progress = cursor.getInt(progressIndex);
                mosaic.downloadState = cursor.getInt(downloadStateIndex);
                // This is the same object as mosaic, not a copy.
                FrameLayout2 frameLayout2 = mosaic;
                frameLayout2.isHot = cursor.getInt(isHotIndex) != 0;
                frameLayout2.mosaicHeightThumb = cursor.getString(mosaicHeightThumbIndex);
                frameLayout2.mosaicId = cursor.getInt(mosaicIdIndex);
                frameLayout2.downloadPath = cursor.getString(downloadPathIndex);
                frameLayout2.downloaded = cursor.getInt(downloadedIndex) != 0;
                frameLayout2.localPath = cursor.getString(localPathIndex);
                frameLayout2.groupName = cursor.getString(groupNameIndex);
                frameLayout2.thumbPath = cursor.getString(thumbPathIndex);
                frameLayout2.versionCode = cursor.getString(versionCodeIndex);
                arrayList.add(frameLayout2);
            }
            ArrayList result = arrayList;
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Release waits for garbage collection of this callable, so it never precedes a call.
     */
    public final void finalize() {
        this.query.release();
    }
}
