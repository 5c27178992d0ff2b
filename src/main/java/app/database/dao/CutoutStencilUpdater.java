/*
 * Writes every column of a StickerLayout over the `CutoutStencil` row with the same id. Room's
 * EntityDeletionOrUpdateAdapter compiles the SQL returned by createQuery and calls bind for each
 * entity to fill the placeholders before it runs the update. bind and createQuery share one
 * contract, the numbered parameter order, so a column added, removed or moved in one must be
 * mirrored in the other. Null strings are stored as SQL NULL and booleans as 1 or 0.
 */
package app.database.dao;

import app.database.entity.StickerLayout;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Keeps no state of its own. The entity arrives as a plain Object and is cast, so it must be a
 * StickerLayout, or bind throws ClassCastException.
 */
public final class CutoutStencilUpdater extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, final Object entity) {
        StickerLayout entityStickerLayout = (StickerLayout) entity;

        statement.bindLong(1, entityStickerLayout.cutoutStencilType);
        statement.bindLong(2, entityStickerLayout.position);
        // SQLite has no boolean type, so true binds 1 and false binds 0; the same mapping is used
        // for every boolean column below.
        statement.bindLong(3, entityStickerLayout.needPay ? 1L : 0L);
        statement.bindLong(4, entityStickerLayout.progress);
        statement.bindLong(5, entityStickerLayout.downloadState);
        statement.bindLong(6, entityStickerLayout.isHot ? 1L : 0L);
        // One scratch variable is reused for each nullable String column, and each value is
        // checked first so that a null field is written as SQL NULL instead of being passed to
        // bindString.
        String temp;
        temp = entityStickerLayout.cutoutGroupName;

        if (temp == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, temp);
        }
        temp = entityStickerLayout.cutoutThumbPath;

        if (temp == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, temp);
        }
        temp = entityStickerLayout.cutoutThumbHigh;

        if (temp == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, temp);
        }
        temp = entityStickerLayout.cutoutCoverPath;

        if (temp == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, temp);
        }
        temp = entityStickerLayout.cutoutBackgroundPath;

        if (temp == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, temp);
        }
        statement.bindLong(12, entityStickerLayout.cutoutX);
        statement.bindLong(13, entityStickerLayout.cutoutY);
        statement.bindLong(14, entityStickerLayout.isCutoutTransparent ? 1L : 0L);
        statement.bindLong(15, entityStickerLayout.isBackgroundColor ? 1L : 0L);
        temp = entityStickerLayout.cutoutBackgroundColor;

        if (temp == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, temp);
        }
        statement.bindLong(17, entityStickerLayout.cutoutWidth);
        statement.bindLong(18, entityStickerLayout.cutoutHeight);
        statement.bindLong(19, entityStickerLayout.cutoutScale);
        temp = entityStickerLayout.cutoutFilterName;

        if (temp == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, temp);
        }
        statement.bindLong(21, entityStickerLayout.cutoutStrokePosition);
        temp = entityStickerLayout.cutoutCoverLocalPath;

        if (temp == null) {
            statement.bindNull(22);
        } else {
            statement.bindString(22, temp);
        }
        temp = entityStickerLayout.cutoutBackgroundLocalPath;

        if (temp == null) {
            statement.bindNull(23);
        } else {
            statement.bindString(23, temp);
        }
        temp = entityStickerLayout.cutoutCoverName;

        if (temp == null) {
            statement.bindNull(24);
        } else {
            statement.bindString(24, temp);
        }
        temp = entityStickerLayout.cutoutBackgroundName;

        if (temp == null) {
            statement.bindNull(25);
        } else {
            statement.bindString(25, temp);
        }
        temp = entityStickerLayout.cutoutThumbName;

        if (temp == null) {
            statement.bindNull(26);
        } else {
            statement.bindString(26, temp);
        }
        temp = entityStickerLayout.cutoutThumbLocalPath;

        if (temp == null) {
            statement.bindNull(27);
        } else {
            statement.bindString(27, temp);
        }
        statement.bindLong(28, entityStickerLayout.isCutoutCenter ? 1L : 0L);
        statement.bindLong(29, entityStickerLayout.cutoutStrokeColorPosition);
        temp = entityStickerLayout.cutoutStrokeColor;

        if (temp == null) {
            statement.bindNull(30);
        } else {
            statement.bindString(30, temp);
        }
        statement.bindLong(31, entityStickerLayout.cutoutRotate);
        statement.bindLong(32, entityStickerLayout.isCutoutShow ? 1L : 0L);
        // The id is written as an ordinary SET column at 33 and again for the WHERE clause at 42.
        // Both take the same value, so the key is rewritten to itself and the row keeps its
        // identity.
        statement.bindLong(33, entityStickerLayout.id);
        temp = entityStickerLayout.fileName;

        if (temp == null) {
            statement.bindNull(34);
        } else {
            statement.bindString(34, temp);
        }
        temp = entityStickerLayout.downloadPath;

        if (temp == null) {
            statement.bindNull(35);
        } else {
            statement.bindString(35, temp);
        }
        statement.bindLong(36, entityStickerLayout.downloaded ? 1L : 0L);
        temp = entityStickerLayout.localPath;

        if (temp == null) {
            statement.bindNull(37);
        } else {
            statement.bindString(37, temp);
        }
        temp = entityStickerLayout.groupName;

        if (temp == null) {
            statement.bindNull(38);
        } else {
            statement.bindString(38, temp);
        }
        temp = entityStickerLayout.downloadType;

        if (temp == null) {
            statement.bindNull(39);
        } else {
            statement.bindString(39, temp);
        }
        temp = entityStickerLayout.thumbPath;

        if (temp == null) {
            statement.bindNull(40);
        } else {
            statement.bindString(40, temp);
        }
        temp = entityStickerLayout.versionCode;

        if (temp == null) {
            statement.bindNull(41);
        } else {
            statement.bindString(41, temp);
        }

        // Id for the WHERE clause
        statement.bindLong(42, entityStickerLayout.id);
    }

    /**
     * The database is handed to the base adapter, which uses it to compile and run the statement.
     */
    public CutoutStencilUpdater(RoomDatabase database) {
        super(database);
    }

    /**
     * UPDATE OR ABORT makes SQLite abort this statement and undo its own changes if a constraint
     * is violated, and the error reaches the caller. A WHERE id that matches no row updates
     * nothing and raises no error. The SET list names 41 columns; with the WHERE id that makes 42
     * parameters, which must equal the highest index bound in bind.
     */
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `CutoutStencil` SET `cutoutStencilType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`cutoutGroupName` = ?,`cutoutThumbPath` = ?,`cutoutThumbHigh` = ?,`cutoutCoverPath` = ?,`cutoutBackgroundPath` = ?,`cutoutX` = ?,`cutoutY` = ?,`isCutoutTransparent` = ?,`isBackgroundColor` = ?,`cutoutBackgroundColor` = ?,`cutoutWidth` = ?,`cutoutHeight` = ?,`cutoutScale` = ?,`cutoutFilterName` = ?,`cutoutStrokePosition` = ?,`cutoutCoverLocalPath` = ?,`cutoutBackgroundLocalPath` = ?,`cutoutCoverName` = ?,`cutoutBackgroundName` = ?,`cutoutThumbName` = ?,`cutoutThumbLocalPath` = ?,`isCutoutCenter` = ?,`cutoutStrokeColorPosition` = ?,`cutoutStrokeColor` = ?,`cutoutRotate` = ?,`isCutoutShow` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
