/*
 * Inserts one PosterSticker row from a BackgroundLayout entity using fifteen placeholders. Room
 * compiles the SQL from createQuery and calls bind for each entity. The bind indices must stay
 * aligned with the column list: six sticker fields, then id at 7, followed by the download
 * columns.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.BackgroundLayout;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PosterStickerInsertAdapter extends EntityInsertionAdapter {
  public PosterStickerInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // OR ABORT makes a conflicting insert fail with an exception rather than overwrite or skip the
    // existing row.
    return "INSERT OR ABORT INTO `PosterSticker` (`posterType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    BackgroundLayout entity = (BackgroundLayout) value;
    stmt.bindLong(1, entity.posterType);
    stmt.bindLong(2, entity.position);
    // needPay, isHot and downloaded are stored as 1 for true and 0 for false.
    stmt.bindLong(3, entity.needPay ? 1 : 0);
    stmt.bindLong(4, entity.progress);
    stmt.bindLong(5, entity.downloadState);
    stmt.bindLong(6, entity.isHot ? 1 : 0);
    stmt.bindLong(7, entity.id);
    // Each nullable string from here on is written as SQL NULL when absent.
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
