package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.u_2;

import com.google.android.play.core.assetpacks.u0_2;

import app.db.query.SqlQuery;

import app.database.entity.StickerLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps every row of the bound query to a StickerLayout. The query is released only in finalize,
 * never at the end of call, so call can run more than once on one instance and reuse the same
 * bound query each time.
 */
public final class CutoutStickerQuery implements Callable {
    public final SqlQuery query;
    public final StickerRepository_Intermediate database;

    public CutoutStickerQuery(StickerRepository_Intermediate stickerRepositoryIntermediate, SqlQuery query) {
        this.database = stickerRepositoryIntermediate;
        this.query = query;
    }

    public final Object call() {
        // This cursor is closed in the finally below, so it is released even if reading a row
        // throws.
        Cursor cursor = u_2.u(this.database.database, this.query, false);
        try {
            // Column positions are resolved once, before any row is read, so the loop reads each
            // row by index with no name lookups.
            int cutoutStencilTypeIndex = u0_2.g(cursor, "cutoutStencilType");
            int positionIndex = u0_2.g(cursor, "position");
            int needPayIndex = u0_2.g(cursor, "needPay");
            int progressIndex = u0_2.g(cursor, "progress");
            int downloadStateIndex = u0_2.g(cursor, "downloadState");
            int isHotIndex = u0_2.g(cursor, "isHot");
            int cutoutGroupNameIndex = u0_2.g(cursor, "cutoutGroupName");
            int cutoutThumbPathIndex = u0_2.g(cursor, "cutoutThumbPath");
            int cutoutThumbHighIndex = u0_2.g(cursor, "cutoutThumbHigh");
            int cutoutCoverPathIndex = u0_2.g(cursor, "cutoutCoverPath");
            int cutoutBackgroundPathIndex = u0_2.g(cursor, "cutoutBackgroundPath");
            int cutoutXIndex = u0_2.g(cursor, "cutoutX");
            int cutoutYIndex = u0_2.g(cursor, "cutoutY");
            int isCutoutTransparentIndex = u0_2.g(cursor, "isCutoutTransparent");
            int isBackgroundColorIndex = u0_2.g(cursor, "isBackgroundColor");
            int cutoutBackgroundColorIndex = u0_2.g(cursor, "cutoutBackgroundColor");
            int cutoutWidthIndex = u0_2.g(cursor, "cutoutWidth");
            int cutoutHeightIndex = u0_2.g(cursor, "cutoutHeight");
            int cutoutScaleIndex = u0_2.g(cursor, "cutoutScale");
            int cutoutFilterNameIndex = u0_2.g(cursor, "cutoutFilterName");
            int cutoutStrokePositionIndex = u0_2.g(cursor, "cutoutStrokePosition");
            int cutoutCoverLocalPathIndex = u0_2.g(cursor, "cutoutCoverLocalPath");
            int cutoutBackgroundLocalPathIndex = u0_2.g(cursor, "cutoutBackgroundLocalPath");
            int cutoutCoverNameIndex = u0_2.g(cursor, "cutoutCoverName");
            int cutoutBackgroundNameIndex = u0_2.g(cursor, "cutoutBackgroundName");
            int cutoutThumbNameIndex = u0_2.g(cursor, "cutoutThumbName");
            int cutoutThumbLocalPathIndex = u0_2.g(cursor, "cutoutThumbLocalPath");
            int isCutoutCenterIndex = u0_2.g(cursor, "isCutoutCenter");
            int cutoutStrokeColorPositionIndex = u0_2.g(cursor, "cutoutStrokeColorPosition");
            int cutoutStrokeColorIndex = u0_2.g(cursor, "cutoutStrokeColor");
            int cutoutRotateIndex = u0_2.g(cursor, "cutoutRotate");
            int isCutoutShowIndex = u0_2.g(cursor, "isCutoutShow");
            int idIndex = u0_2.g(cursor, "id");
            int fileNameIndex = u0_2.g(cursor, "fileName");
            int downloadPathIndex = u0_2.g(cursor, "downloadPath");
            int downloadedIndex = u0_2.g(cursor, "downloaded");
            int localPathIndex = u0_2.g(cursor, "localPath");
            int groupNameIndex = u0_2.g(cursor, "groupName");
            int downloadTypeIndex = u0_2.g(cursor, "downloadType");
            int thumbPathIndex = u0_2.g(cursor, "thumbPath");
            int versionCodeIndex = u0_2.g(cursor, "versionCode");
            // Sized from the row count. An empty result gives an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String fileName = cursor.getString(fileNameIndex);
                String downloadType = cursor.getString(downloadTypeIndex);
                // Only id, downloadType and fileName go through the constructor. Every other
                // column is assigned as a field afterwards.
                StickerLayout layout = new StickerLayout(id, downloadType, fileName);
                layout.cutoutStencilType = cursor.getInt(cutoutStencilTypeIndex);
                layout.position = cursor.getInt(positionIndex);
                // Flag columns are stored as integers, and any nonzero value reads as true. With
                // SQLite, a NULL in an integer column reads as 0, so it reads as false here.
                layout.needPay = cursor.getInt(needPayIndex) != 0;
                layout.progress = cursor.getInt(progressIndex);
                layout.downloadState = cursor.getInt(downloadStateIndex);
                // layout, stickerLayout and entity all refer to one StickerLayout. Only the one
                // object is added to the list.
                StickerLayout stickerLayout = layout;
                stickerLayout.isHot = cursor.getInt(isHotIndex) != 0;
                stickerLayout.cutoutGroupName = cursor.getString(cutoutGroupNameIndex);
                stickerLayout.cutoutThumbPath = cursor.getString(cutoutThumbPathIndex);
                stickerLayout.cutoutThumbHigh = cursor.getString(cutoutThumbHighIndex);
                stickerLayout.cutoutCoverPath = cursor.getString(cutoutCoverPathIndex);
                stickerLayout.cutoutBackgroundPath = cursor.getString(cutoutBackgroundPathIndex);
                stickerLayout.cutoutX = cursor.getInt(cutoutXIndex);
                stickerLayout.cutoutY = cursor.getInt(cutoutYIndex);
                stickerLayout.isCutoutTransparent = cursor.getInt(isCutoutTransparentIndex) != 0;
                stickerLayout.isBackgroundColor = cursor.getInt(isBackgroundColorIndex) != 0;
                // Colors are kept as strings, unlike the integer geometry fields around them.
                stickerLayout.cutoutBackgroundColor = cursor.getString(cutoutBackgroundColorIndex);
                stickerLayout.cutoutWidth = cursor.getInt(cutoutWidthIndex);
                stickerLayout.cutoutHeight = cursor.getInt(cutoutHeightIndex);
                stickerLayout.cutoutScale = cursor.getInt(cutoutScaleIndex);
                stickerLayout.cutoutFilterName = cursor.getString(cutoutFilterNameIndex);
                stickerLayout.cutoutStrokePosition = cursor.getInt(cutoutStrokePositionIndex);
                stickerLayout.cutoutCoverLocalPath = cursor.getString(cutoutCoverLocalPathIndex);
                stickerLayout.cutoutBackgroundLocalPath = cursor.getString(cutoutBackgroundLocalPathIndex);
                stickerLayout.cutoutCoverName = cursor.getString(cutoutCoverNameIndex);
                stickerLayout.cutoutBackgroundName = cursor.getString(cutoutBackgroundNameIndex);
                stickerLayout.cutoutThumbName = cursor.getString(cutoutThumbNameIndex);
                stickerLayout.cutoutThumbLocalPath = cursor.getString(cutoutThumbLocalPathIndex);
                stickerLayout.isCutoutCenter = cursor.getInt(isCutoutCenterIndex) != 0;
                stickerLayout.cutoutStrokeColorPosition = cursor.getInt(cutoutStrokeColorPositionIndex);
                stickerLayout.cutoutStrokeColor = cursor.getString(cutoutStrokeColorIndex);
                stickerLayout.cutoutRotate = cursor.getInt(cutoutRotateIndex);
                stickerLayout.isCutoutShow = cursor.getInt(isCutoutShowIndex) != 0;
                StickerLayout entity = stickerLayout;
                entity.downloadPath = cursor.getString(downloadPathIndex);
                entity.downloaded = cursor.getInt(downloadedIndex) != 0;
                entity.localPath = cursor.getString(localPathIndex);
                entity.groupName = cursor.getString(groupNameIndex);
                entity.thumbPath = cursor.getString(thumbPathIndex);
                entity.versionCode = cursor.getString(versionCodeIndex);
                arrayList.add(entity);
            }
            ArrayList result = arrayList;
            return result;
        } finally {
            // Runs on both the normal return and any exception thrown while mapping rows.
            cursor.close();
        }
    }

    /**
     * Release is tied to garbage collection of this callable, so it cannot happen before a later
     * call on the same instance.
     */
    public final void finalize() {
        this.query.release();
    }
}
