package app.cache;

import app.db.query.BaseDatabase;
import app.db.query.InsertAdapter;

import background.CollageBackgroundHead;

import sqlite.SqlStatement;

public final class BackgroundGroupInsertionAdapter extends InsertAdapter {
    public BackgroundGroupInsertionAdapter(BaseDatabase __db) {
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
    public void bind(SqlStatement statement, Object value) {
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
