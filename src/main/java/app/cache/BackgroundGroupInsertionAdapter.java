package app.cache;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import background.CollageBackgroundHead;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class BackgroundGroupInsertionAdapter extends EntityInsertionAdapter {
    public BackgroundGroupInsertionAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        // Replaces any existing group that has the same _id.
        return "INSERT OR REPLACE INTO `BackgroundGroup` (`_id`,`name`,`icon`) VALUES (?,?,?)";
    }

    /**
     * Indexes 1 to 3 match _id, name and icon in createQuery. Null strings bind as NULL.
     */
    @Override
    public void bind(SupportSQLiteStatement statement, Object value) {
        final CollageBackgroundHead entity = (CollageBackgroundHead) value;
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
    }
}
