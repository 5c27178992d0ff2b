/*
 * Overwrites a whole StickerGroup row from a SpliceLayout entity. The UPDATE sets twenty columns
 * with placeholders 1 to 20, bound in the same order as in StickerGroupInsertAdapter. Placeholder
 * 21 in the WHERE clause selects the row by id. Room compiles the query and calls bind per entity,
 * and its update call reports the number of rows changed.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.SpliceLayout;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StickerGroupUpdateAdapter extends EntityDeletionOrUpdateAdapter {
  public StickerGroupUpdateAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // With OR ABORT, a constraint conflict aborts this update and throws, and the statement's
    // changes are not kept.
    return "UPDATE OR ABORT `StickerGroup` SET `storeImg` = ?,`needPay` = ?,`type` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`downloadTime` = ?,`shopPosition` = ?,`displayImg` = ?,`modelImg` = ?,`stickerSize` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    SpliceLayout entity = (SpliceLayout) value;
    if (entity.storeImg == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, entity.storeImg);
    }
    // Booleans are bound as 1 or 0; null strings below use bindNull.
    stmt.bindLong(2, entity.needPay ? 1 : 0);
    stmt.bindLong(3, entity.type);
    stmt.bindLong(4, entity.position);
    if (entity.bgColor == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, entity.bgColor);
    }
    if (entity.enName == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, entity.enName);
    }
    stmt.bindLong(7, entity.downloadTime);
    stmt.bindLong(8, entity.shopPosition);
    if (entity.displayImg == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, entity.displayImg);
    }
    if (entity.modelImg == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, entity.modelImg);
    }
    stmt.bindLong(11, entity.stickerSize);
    // id is also written into the SET list at 12; since the WHERE clause uses the same value, the
    // row keeps its id.
    stmt.bindLong(12, entity.id);
    if (entity.fileName == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, entity.fileName);
    }
    if (entity.downloadPath == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, entity.downloadPath);
    }
    stmt.bindLong(15, entity.downloaded ? 1 : 0);
    if (entity.localPath == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, entity.localPath);
    }
    if (entity.groupName == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindString(17, entity.groupName);
    }
    if (entity.downloadType == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, entity.downloadType);
    }
    if (entity.thumbPath == null) {
      stmt.bindNull(19);
    } else {
      stmt.bindString(19, entity.thumbPath);
    }
    if (entity.versionCode == null) {
      stmt.bindNull(20);
    } else {
      stmt.bindString(20, entity.versionCode);
    }
    // The 21st placeholder is the WHERE id, so a row changes only if one already has this id;
    // otherwise nothing is updated.
    stmt.bindLong(21, entity.id);
  }
}
