/*
 * Inserts one FreeSticker row from a MaskLayout entity, binding fifteen placeholders in the order
 * of the column list in createQuery. Room compiles that SQL and invokes bind for every entity it
 * inserts. Adding or moving a column means changing both the query and every later bind index.
 */
package app.database.dao;

import androidx.room.RoomDatabase;
import app.database.entity.MaskLayout;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FreeStickerInsertAdapter extends EntityInsertionAdapter {
  public FreeStickerInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public final String createQuery() {
    // OR ABORT turns a constraint conflict into an aborted statement and an exception from the
    // insert, without changing stored rows.
    return "INSERT OR ABORT INTO `FreeSticker` (`freeType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object value) {
    MaskLayout entity = (MaskLayout) value;
    stmt.bindLong(1, entity.freeType);
    stmt.bindLong(2, entity.position);
    // needPay and isHot are booleans written as 1 or 0; progress and downloadState are plain
    // integers.
    stmt.bindLong(3, entity.needPay ? 1 : 0);
    stmt.bindLong(4, entity.progress);
    stmt.bindLong(5, entity.downloadState);
    stmt.bindLong(6, entity.isHot ? 1 : 0);
    stmt.bindLong(7, entity.id);
    // String columns from fileName onward accept null, which is written via bindNull.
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
