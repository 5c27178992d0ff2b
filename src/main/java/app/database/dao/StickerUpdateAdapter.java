package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.GroupLayout;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Updates the Sticker row matched by id. There are 14 SET parameters plus one for the WHERE
 * clause.
 */
public final class StickerUpdateAdapter extends EntityDeletionOrUpdateAdapter {
  public StickerUpdateAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    return "UPDATE OR ABORT `Sticker` SET `type` = ?,`position` = ?,`lastClickTime` = ?,`clickCount` = ?,`isSvg` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }

  /**
   * The first 14 bindings follow the SET list in c(). id is bound at 6 as the new value and again
   * at 15 to find the row.
   */
  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    GroupLayout entity = (GroupLayout) value;
    stmt.bindLong(1, entity.kind);
    stmt.bindLong(2, entity.startTime);
    stmt.bindLong(3, entity.endTime);
    stmt.bindLong(4, entity.duration);
    stmt.bindLong(5, entity.looping ? 1 : 0);
    stmt.bindLong(6, entity.id);
    if (entity.path == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, entity.path);
    }
    if (entity.category == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, entity.category);
    }
    stmt.bindLong(9, entity.locked ? 1 : 0);
    if (entity.thumbnail == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, entity.thumbnail);
    }
    if (entity.preview == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, entity.preview);
    }
    if (entity.name == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, entity.name);
    }
    if (entity.source == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, entity.source);
    }
    if (entity.extra == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, entity.extra);
    }
    // Both id bindings read the same field, so this update never changes a row's id.
    stmt.bindLong(15, entity.id);
  }
}
