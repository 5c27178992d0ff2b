/*
 * Writes a GifLayout's fields over the `MosaicGroup` row that has the same id. Room's update
 * adapter compiles the SQL from createQuery and calls bind for each entity to fill its sixteen
 * placeholders. The 1-based indexes in bind must track the order of the `?` marks in the SQL.
 */
package app.database.dao;

import app.database.entity.GifLayout;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class MosaicGroupUpdater
        extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, final Object entity) {
        // The entity must be a GifLayout; any other type fails the cast with ClassCastException.
        GifLayout entityGifLayout = (GifLayout) entity;

        // The scratch variable is reused for each nullable String, and a null value is written as
        // SQL NULL instead of being passed to bindString.
        String temp;
        temp = entityGifLayout.storeImg;

        if (temp == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, temp);
        }
        // needPay, like downloaded at 10, is stored as 1 for true and 0 for false.
        statement.bindLong(2, entityGifLayout.needPay ? 1L : 0L);
        statement.bindLong(3, entityGifLayout.mosaicType);
        statement.bindLong(4, entityGifLayout.position);
        temp = entityGifLayout.bgColor;

        if (temp == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, temp);
        }
        temp = entityGifLayout.enName;

        if (temp == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, temp);
        }
        // The id is set as an ordinary column at 7 and bound again at 16 for the WHERE clause.
        // Both use the same value, so the key never changes.
        statement.bindLong(7, entityGifLayout.id);
        temp = entityGifLayout.fileName;

        if (temp == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, temp);
        }
        temp = entityGifLayout.downloadPath;

        if (temp == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, temp);
        }
        statement.bindLong(10, entityGifLayout.downloaded ? 1L : 0L);
        temp = entityGifLayout.localPath;

        if (temp == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, temp);
        }
        temp = entityGifLayout.groupName;

        if (temp == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, temp);
        }
        temp = entityGifLayout.downloadType;

        if (temp == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, temp);
        }
        temp = entityGifLayout.thumbPath;

        if (temp == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, temp);
        }
        temp = entityGifLayout.versionCode;

        if (temp == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, temp);
        }

        // Id for the WHERE clause
        statement.bindLong(16, entityGifLayout.id);
    }

    /**
     * The base adapter uses this database to compile and execute the statement.
     */
    public MosaicGroupUpdater(RoomDatabase database) {
        super(database);
    }

    /**
     * The SET list has 15 columns, plus the WHERE id, for 16 parameters. UPDATE OR ABORT stops and
     * undoes only this statement on a constraint violation, and an id with no matching row updates
     * nothing without error.
     */
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `MosaicGroup` SET `storeImg` = ?,`needPay` = ?,`mosaicType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
