/*
 * Turns one entity object into a row insert for the CutoutBackgroundGroup table. Room compiles the
 * SQL from createQuery once and reuses it. It then calls bind for each entity before executing, so
 * the column list order and the 1-based bind indices must match. Null strings become SQL NULL and
 * booleans become 1 or 0.
 */
package app.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.ImageLayout;

public final class CutoutBackgroundGroupInsertAdapter extends EntityInsertionAdapter {
   public CutoutBackgroundGroupInsertAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      // OR ABORT makes a constraint violation, such as an id that already exists, throw and undo
      // this statement's changes instead of replacing or skipping the row.
      return "INSERT OR ABORT INTO `CutoutBackgroundGroup` (`storeImg`,`needPay`,`cutoutBackgroundType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      // The cast fails with ClassCastException if any other entity type reaches this adapter.
      ImageLayout item = (ImageLayout)entity;
      if (item.storeImg == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, item.storeImg);
      }

      // SQLite has no boolean type, so needPay and later downloaded go in as 1 or 0 through this
      // reused local.
      long flag;
      if (item.needPay) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(2, flag);
      statement.bindLong(3, item.cutoutBackgroundType);
      statement.bindLong(4, item.position);
      if (item.bgColor == null) {
         statement.bindNull(5);
      } else {
         statement.bindString(5, item.bgColor);
      }

      if (item.enName == null) {
         statement.bindNull(6);
      } else {
         statement.bindString(6, item.enName);
      }

      // id is bound as is, so an id of 0 is stored as 0 rather than left for SQLite to assign.
      statement.bindLong(7, item.id);
      if (item.fileName == null) {
         statement.bindNull(8);
      } else {
         statement.bindString(8, item.fileName);
      }

      if (item.downloadPath == null) {
         statement.bindNull(9);
      } else {
         statement.bindString(9, item.downloadPath);
      }

      if (item.downloaded) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(10, flag);
      if (item.localPath == null) {
         statement.bindNull(11);
      } else {
         statement.bindString(11, item.localPath);
      }

      if (item.groupName == null) {
         statement.bindNull(12);
      } else {
         statement.bindString(12, item.groupName);
      }

      if (item.downloadType == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, item.downloadType);
      }

      if (item.thumbPath == null) {
         statement.bindNull(14);
      } else {
         statement.bindString(14, item.thumbPath);
      }

      if (item.versionCode == null) {
         statement.bindNull(15);
      } else {
         statement.bindString(15, item.versionCode);
      }

   }
}
