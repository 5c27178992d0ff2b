package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.CollageLayout;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Inserts a CollageLayout into PosterGroup. A constraint violation aborts this statement.
 */
public final class PosterGroupInsertAdapter extends EntityInsertionAdapter {
  public PosterGroupInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    return "INSERT OR ABORT INTO `PosterGroup` (`storeImg`,`needPay`,`posterType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * The fifteen parameters are bound in the same order as the columns in c(). Moving a binding
   * without moving its column writes values under the wrong names.
   */
  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    CollageLayout entity = (CollageLayout) value;
    if (entity.collageUrl == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, entity.collageUrl);
    }
    // selected and locked are written as 1 or 0.
    stmt.bindLong(2, entity.selected ? 1 : 0);
    stmt.bindLong(3, entity.width);
    stmt.bindLong(4, entity.height);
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
    stmt.bindLong(7, entity.id);
    if (entity.path == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, entity.path);
    }
    if (entity.category == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, entity.category);
    }
    stmt.bindLong(10, entity.locked ? 1 : 0);
    if (entity.thumbnail == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, entity.thumbnail);
    }
    if (entity.preview == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, entity.preview);
    }
    if (entity.name == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, entity.name);
    }
    if (entity.source == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, entity.source);
    }
    if (entity.extra == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, entity.extra);
    }
  }
}
