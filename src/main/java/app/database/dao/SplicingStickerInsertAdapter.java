/*
 * Inserts one SplicingSticker row from a WatermarkLayout entity, binding sixteen placeholders.
 * Room compiles the SQL from createQuery and calls bind for each entity before executing, so bind
 * indices must follow the query's column order. The extra isSvg column at 7 moves id to 8, and
 * every later column sits one place further right than in the other sticker tables.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.WatermarkLayout;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SplicingStickerInsertAdapter extends EntityInsertionAdapter {
  public SplicingStickerInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // With OR ABORT, any constraint conflict fails this insert with an exception and leaves the
    // table as it was.
    return "INSERT OR ABORT INTO `SplicingSticker` (`splicingType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    WatermarkLayout entity = (WatermarkLayout) value;
    stmt.bindLong(1, entity.splicingType);
    stmt.bindLong(2, entity.position);
    // The booleans needPay, isHot, isSvg and downloaded are each written as 1 or 0.
    stmt.bindLong(3, entity.needPay ? 1 : 0);
    stmt.bindLong(4, entity.progress);
    stmt.bindLong(5, entity.downloadState);
    stmt.bindLong(6, entity.isHot ? 1 : 0);
    stmt.bindLong(7, entity.isSvg ? 1 : 0);
    stmt.bindLong(8, entity.id);
    // From fileName onward, a null string is bound as SQL NULL.
    if (entity.fileName == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, entity.fileName);
    }
    if (entity.downloadPath == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, entity.downloadPath);
    }
    stmt.bindLong(11, entity.downloaded ? 1 : 0);
    if (entity.localPath == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, entity.localPath);
    }
    if (entity.groupName == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, entity.groupName);
    }
    if (entity.downloadType == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, entity.downloadType);
    }
    if (entity.thumbPath == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, entity.thumbPath);
    }
    if (entity.versionCode == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, entity.versionCode);
    }
  }
}
