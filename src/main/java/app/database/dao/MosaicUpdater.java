/*
 * Writes a FrameLayout2's fields over the `Mosaic` row with the same id. Room's update adapter
 * compiles the SQL returned by createQuery and calls bind for each entity to fill its eighteen
 * placeholders. Each bind index must match the position of the `?` for that column, so the two
 * methods have to change together.
 */
package app.database.dao;

import app.database.entity.FrameLayout2;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class MosaicUpdater
        extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, final Object entity) {
        // A non-FrameLayout2 entity makes this cast throw ClassCastException.
        FrameLayout2 entityFrameLayout2 = (FrameLayout2) entity;

        statement.bindLong(1, entityFrameLayout2.mosaicType);
        statement.bindLong(2, entityFrameLayout2.position);
        // Booleans become 1 or 0; isHot at 6 and downloaded at 12 follow the same rule.
        statement.bindLong(3, entityFrameLayout2.needPay ? 1L : 0L);
        statement.bindLong(4, entityFrameLayout2.progress);
        statement.bindLong(5, entityFrameLayout2.downloadState);
        statement.bindLong(6, entityFrameLayout2.isHot ? 1L : 0L);
        // Each nullable String goes through this variable and is bound as SQL NULL when it is
        // null.
        String temp;
        temp = entityFrameLayout2.mosaicHeightThumb;

        if (temp == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, temp);
        }
        // mosaicId is a column separate from id: mosaicId binds at 8, and id binds at 9 in the SET
        // list and again at 18 for the WHERE, so the key is rewritten to itself.
        statement.bindLong(8, entityFrameLayout2.mosaicId);
        statement.bindLong(9, entityFrameLayout2.id);
        temp = entityFrameLayout2.fileName;

        if (temp == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, temp);
        }
        temp = entityFrameLayout2.downloadPath;

        if (temp == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, temp);
        }
        statement.bindLong(12, entityFrameLayout2.downloaded ? 1L : 0L);
        temp = entityFrameLayout2.localPath;

        if (temp == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, temp);
        }
        temp = entityFrameLayout2.groupName;

        if (temp == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, temp);
        }
        temp = entityFrameLayout2.downloadType;

        if (temp == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, temp);
        }
        temp = entityFrameLayout2.thumbPath;

        if (temp == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, temp);
        }
        temp = entityFrameLayout2.versionCode;

        if (temp == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, temp);
        }

        // Id for the WHERE clause
        statement.bindLong(18, entityFrameLayout2.id);
    }

    /**
     * The database lets the base adapter compile and run the update.
     */
    public MosaicUpdater(RoomDatabase database) {
        super(database);
    }

    /**
     * The statement has 17 SET columns and the WHERE id, for 18 parameters in total. UPDATE OR
     * ABORT undoes only this statement on a constraint violation, and an unmatched id leaves the
     * table untouched without an error.
     */
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `Mosaic` SET `mosaicType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`mosaicHeightThumb` = ?,`mosaicId` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
