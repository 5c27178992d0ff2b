/*
 * Inserts one PosterGroup row from a CollageLayout entity. Room calls createQuery to get the
 * fifteen-column INSERT, then calls bind for each entity. bind walks the fields in exactly the
 * query's column order: nullable strings via bindNull or bindString, booleans as 1 or 0, and
 * integers with bindLong. The column set matches FontGroup and FreeGroup apart from the posterType
 * column.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.CollageLayout;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PosterGroupInsertAdapter extends EntityInsertionAdapter {
  public PosterGroupInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // With OR ABORT, a constraint conflict aborts this insert and the call throws.
    return "INSERT OR ABORT INTO `PosterGroup` (`storeImg`,`needPay`,`posterType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    CollageLayout entity = (CollageLayout) value;
    // A null storeImg becomes SQL NULL; bindString is only reached with a non-null value.
    if (entity.storeImg == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, entity.storeImg);
    }
    stmt.bindLong(2, entity.needPay ? 1 : 0);
    // posterType is at index 3, between needPay and position; any change to this order must be
    // mirrored in the query string.
    stmt.bindLong(3, entity.posterType);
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
    // The shared tail puts id at 7, fileName at 8 and versionCode last at 15.
    stmt.bindLong(7, entity.id);
    if (entity.fileName == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, entity.fileName);
    }
    if (entity.downloadPath == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, entity.downloadPath);
    }
    stmt.bindLong(10, entity.downloaded ? 1 : 0);
    if (entity.localPath == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, entity.localPath);
    }
    if (entity.groupName == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, entity.groupName);
    }
    if (entity.downloadType == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, entity.downloadType);
    }
    if (entity.thumbPath == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, entity.thumbPath);
    }
    if (entity.versionCode == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, entity.versionCode);
    }
  }
}
