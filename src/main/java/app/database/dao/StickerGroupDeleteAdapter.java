/*
 * Removes the StickerGroup row matching a SpliceLayout entity's id, which is the only field the
 * single placeholder needs.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.SpliceLayout;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StickerGroupDeleteAdapter extends EntityDeletionOrUpdateAdapter {
  public StickerGroupDeleteAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM `StickerGroup` WHERE `id` = ?";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    // If no row has this id, the statement affects zero rows and Room reports a count of 0 rather
    // than failing.
    stmt.bindLong(1, ((SpliceLayout) value).id);
  }
}
