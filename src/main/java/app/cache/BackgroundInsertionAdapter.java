package app.cache;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import background.CollageBackground;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class BackgroundInsertionAdapter extends EntityInsertionAdapter {
    public BackgroundInsertionAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        // An entity whose _id already exists replaces that row, so its null fields overwrite any
        // stored values.
        return "INSERT OR REPLACE INTO `Background` (`_id`,`name`,`icon`,`highRes`,`groupName`,`type`,`localPath`) VALUES (?,?,?,?,?,?,?)";
    }

    /**
     * Placeholders are 1-based and follow the column order in createQuery. Null strings are bound
     * explicitly as NULL.
     */
    @Override
    public void bind(SupportSQLiteStatement statement, Object value) {
        final CollageBackground entity = (CollageBackground) value;
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.name);
        }
        if (entity.icon == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.icon);
        }
        if (entity.highRes == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, entity.highRes);
        }
        if (entity.groupName == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, entity.groupName);
        }
        if (entity.type == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, entity.type);
        }
        if (entity.localPath == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, entity.localPath);
        }
    }
}
