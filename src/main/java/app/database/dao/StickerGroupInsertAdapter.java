package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.SpliceLayout;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Inserts a SpliceLayout into all 20 StickerGroup columns. A constraint violation aborts the
 * statement.
 */
public final class StickerGroupInsertAdapter extends EntityInsertionAdapter {
  public StickerGroupInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    return "INSERT OR ABORT INTO `StickerGroup` (`storeImg`,`needPay`,`type`,`position`,`bgColor`,`enName`,`downloadTime`,`shopPosition`,`displayImg`,`modelImg`,`stickerSize`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Bindings follow the column order in c(), not the field order of the entity. For example,
   * startTime goes to position at index 4, and endTime goes to downloadTime at index 7.
   */
  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    SpliceLayout entity = (SpliceLayout) value;
    if (entity.kind == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, entity.kind);
    }
    stmt.bindLong(2, entity.selected ? 1 : 0);
    stmt.bindLong(3, entity.width);
    stmt.bindLong(4, entity.startTime);
    if (entity.tag == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, entity.tag);
    }
    if (entity.label == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, entity.label);
    }
    stmt.bindLong(7, entity.endTime);
    stmt.bindLong(8, entity.height);
    if (entity.spliceName == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, entity.spliceName);
    }
    if (entity.splicePath == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, entity.splicePath);
    }
    stmt.bindLong(11, entity.spliceCount);
    // id is at 12 here because five extra columns come before it. The smaller group tables have id
    // at 7.
    stmt.bindLong(12, entity.id);
    if (entity.path == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, entity.path);
    }
    if (entity.category == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, entity.category);
    }
    stmt.bindLong(15, entity.locked ? 1 : 0);
    if (entity.thumbnail == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, entity.thumbnail);
    }
    if (entity.preview == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindString(17, entity.preview);
    }
    if (entity.name == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, entity.name);
    }
    if (entity.source == null) {
      stmt.bindNull(19);
    } else {
      stmt.bindString(19, entity.source);
    }
    if (entity.extra == null) {
      stmt.bindNull(20);
    } else {
      stmt.bindString(20, entity.extra);
    }
  }
}
