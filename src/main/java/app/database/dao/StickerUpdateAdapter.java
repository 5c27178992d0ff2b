/*
 * Rewrites a Sticker row from a GroupLayout entity: fourteen SET placeholders carry the fields,
 * and a fifteenth in the WHERE clause picks the row by id. Room compiles the statement from
 * createQuery and runs bind for each entity, so the indices must stay in query order.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.GroupLayout;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StickerUpdateAdapter extends EntityDeletionOrUpdateAdapter {
  public StickerUpdateAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // OR ABORT makes a constraint conflict abort just this update with an exception.
    return "UPDATE OR ABORT `Sticker` SET `type` = ?,`position` = ?,`lastClickTime` = ?,`clickCount` = ?,`isSvg` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    GroupLayout entity = (GroupLayout) value;
    stmt.bindLong(1, entity.type);
    stmt.bindLong(2, entity.position);
    // lastClickTime and clickCount are stored as integers; isSvg and downloaded are stored as 1 or
    // 0.
    stmt.bindLong(3, entity.lastClickTime);
    stmt.bindLong(4, entity.clickCount);
    stmt.bindLong(5, entity.isSvg ? 1 : 0);
    stmt.bindLong(6, entity.id);
    // Null strings here and below are written as SQL NULL.
    if (entity.fileName == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, entity.fileName);
    }
    if (entity.downloadPath == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, entity.downloadPath);
    }
    stmt.bindLong(9, entity.downloaded ? 1 : 0);
    if (entity.localPath == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, entity.localPath);
    }
    if (entity.groupName == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, entity.groupName);
    }
    if (entity.downloadType == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, entity.downloadType);
    }
    if (entity.thumbPath == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, entity.thumbPath);
    }
    if (entity.versionCode == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, entity.versionCode);
    }
    // Binding id again for the WHERE clause means the update matches only the row with the
    // entity's current id; if no such row exists, nothing changes.
    stmt.bindLong(15, entity.id);
  }
}
