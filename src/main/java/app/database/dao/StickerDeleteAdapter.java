/*
 * Deletes the Sticker row whose id equals that of a GroupLayout entity; Room binds the single
 * placeholder and executes the DELETE for each entity.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.GroupLayout;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StickerDeleteAdapter extends EntityDeletionOrUpdateAdapter {
  public StickerDeleteAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM `Sticker` WHERE `id` = ?";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    // Only id is read, so the entity's other fields do not affect which row is removed; if no row
    // matches, nothing is deleted.
    stmt.bindLong(1, ((GroupLayout) value).id);
  }
}
