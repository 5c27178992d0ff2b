/*
 * Builds the SQL insert for one FontGroup row and fills its fifteen placeholders from an entity
 * passed as Object. Room's EntityInsertionAdapter calls createQuery to compile the statement, then
 * calls bind for each entity before executing it. The placeholder indices in bind must therefore
 * follow the column order written in the query.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.EmptyLayout;
import app.database.entity.LayoutItem;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FontGroupInsertAdapter extends EntityInsertionAdapter {
  public FontGroupInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // OR ABORT makes a constraint conflict stop this statement and surface as an exception from
    // the insert call, rather than replacing the existing row.
    return "INSERT OR ABORT INTO `FontGroup` (`storeImg`,`needPay`,`fontType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    // The value must be an EmptyLayout or the cast throws ClassCastException; after that, only
    // fields visible through LayoutItem are read.
    LayoutItem entity = (EmptyLayout) value;
    // The first six columns are always bound as null or 0 for this entity
    stmt.bindNull(1);
    // needPay, fontType and position receive 0, and storeImg, bgColor and enName receive NULL,
    // whatever the entity holds.
    stmt.bindLong(2, 0);
    stmt.bindLong(3, 0);
    stmt.bindLong(4, 0);
    stmt.bindNull(5);
    stmt.bindNull(6);
    stmt.bindLong(7, entity.id);
    // Each nullable string column follows this pattern: a null field goes through bindNull so the
    // column stores SQL NULL, otherwise bindString.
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
    // Booleans are stored as integers, true as 1 and false as 0.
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
