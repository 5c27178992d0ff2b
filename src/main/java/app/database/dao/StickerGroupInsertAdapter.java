/*
 * Inserts one StickerGroup row from a SpliceLayout entity, filling twenty placeholders. Room
 * compiles the INSERT from createQuery and then calls bind for each entity, so the bind indices
 * have to track the column list exactly. StickerGroupUpdateAdapter binds the same twenty columns
 * in the same order, so a column change here needs the matching change there.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.SpliceLayout;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StickerGroupInsertAdapter extends EntityInsertionAdapter {
  public StickerGroupInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // With OR ABORT, a constraint conflict stops this insert and surfaces as an exception, leaving
    // any existing row unchanged.
    return "INSERT OR ABORT INTO `StickerGroup` (`storeImg`,`needPay`,`type`,`position`,`bgColor`,`enName`,`downloadTime`,`shopPosition`,`displayImg`,`modelImg`,`stickerSize`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    SpliceLayout entity = (SpliceLayout) value;
    if (entity.storeImg == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, entity.storeImg);
    }
    // needPay and downloaded are stored as 1 for true and 0 for false.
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
    // downloadTime, shopPosition and stickerSize are written as integers via bindLong.
    stmt.bindLong(7, entity.downloadTime);
    stmt.bindLong(8, entity.shopPosition);
    // displayImg and modelImg, like the other string columns, become SQL NULL when the field is
    // null.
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
    // id lands at 12 because the eleven group columns come first; fileName follows at 13 and
    // versionCode ends at 20.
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
  }
}
