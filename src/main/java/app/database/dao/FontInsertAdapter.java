/*
 * Inserts one Font row by binding seventeen placeholders from a ShapeLayout entity. Room compiles
 * the SQL from createQuery and calls bind for each inserted entity. The n-th bind index must match
 * the n-th column listed in the query, so index 1 is fontType and index 17 is versionCode.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.ShapeLayout;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FontInsertAdapter extends EntityInsertionAdapter {
  public FontInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // With OR ABORT, a constraint conflict fails only this statement and the insert call throws,
    // leaving existing rows untouched.
    return "INSERT OR ABORT INTO `Font` (`fontType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`fontName`,`shopPosition`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    ShapeLayout entity = (ShapeLayout) value;
    stmt.bindLong(1, entity.fontType);
    stmt.bindLong(2, entity.position);
    // needPay, isHot and, further down, downloaded are stored as 1 for true and 0 for false.
    stmt.bindLong(3, entity.needPay ? 1 : 0);
    stmt.bindLong(4, entity.progress);
    stmt.bindLong(5, entity.downloadState);
    stmt.bindLong(6, entity.isHot ? 1 : 0);
    // fontName and every string column after it may be null; a null value is written with bindNull
    // rather than passed to bindString.
    if (entity.fontName == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, entity.fontName);
    }
    stmt.bindLong(8, entity.shopPosition);
    // id sits at position 9, after the eight Font-specific columns, so inserting a column before
    // it shifts every later index.
    stmt.bindLong(9, entity.id);
    if (entity.fileName == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, entity.fileName);
    }
    if (entity.downloadPath == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, entity.downloadPath);
    }
    stmt.bindLong(12, entity.downloaded ? 1 : 0);
    if (entity.localPath == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, entity.localPath);
    }
    if (entity.groupName == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, entity.groupName);
    }
    if (entity.downloadType == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, entity.downloadType);
    }
    if (entity.thumbPath == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, entity.thumbPath);
    }
    if (entity.versionCode == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindString(17, entity.versionCode);
    }
  }
}
