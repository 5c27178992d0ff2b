/*
 * Binds one entity as a 19-column row insert into the CutoutBackground table. createQuery supplies
 * the SQL that Room compiles once and reuses. bind then fills the placeholders in the same order
 * as the column list, turning null strings into SQL NULL and booleans into 1 or 0. Reordering
 * either side alone would put values in the wrong columns.
 */
package app.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.TextLayout;

public final class CutoutBackgroundInsertAdapter extends EntityInsertionAdapter {
   public CutoutBackgroundInsertAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      // With OR ABORT, inserting an id that already exists or breaking another constraint throws
      // and rolls back only this statement.
      return "INSERT OR ABORT INTO `CutoutBackground` (`cutoutBackgroundType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`cutoutGroupName`,`thumbHigh`,`width`,`height`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      TextLayout item = (TextLayout)entity;
      statement.bindLong(1, item.cutoutBackgroundType);
      statement.bindLong(2, item.position);
      // trueValue holds 1, the stored value for true in the isHot and downloaded branches;
      // needPay's branch writes the literal 1, which stores the same.
      long trueValue = 1L;
      long flag;
      if (item.needPay) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(3, flag);
      // progress and downloadState are bound as plain numbers with no range check.
      statement.bindLong(4, item.progress);
      statement.bindLong(5, item.downloadState);
      if (item.isHot) {
         flag = trueValue;
      } else {
         flag = 0L;
      }

      statement.bindLong(6, flag);
      if (item.cutoutGroupName == null) {
         statement.bindNull(7);
      } else {
         statement.bindString(7, item.cutoutGroupName);
      }

      if (item.thumbHigh == null) {
         statement.bindNull(8);
      } else {
         statement.bindString(8, item.thumbHigh);
      }

      // width and height go in unchanged; for example a 1080 by 1920 item stores 1080 and 1920 in
      // columns 9 and 10.
      statement.bindLong(9, item.width);
      statement.bindLong(10, item.height);
      statement.bindLong(11, item.id);
      if (item.fileName == null) {
         statement.bindNull(12);
      } else {
         statement.bindString(12, item.fileName);
      }

      if (item.downloadPath == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, item.downloadPath);
      }

      if (item.downloaded) {
         flag = trueValue;
      } else {
         flag = 0L;
      }

      statement.bindLong(14, flag);
      if (item.localPath == null) {
         statement.bindNull(15);
      } else {
         statement.bindString(15, item.localPath);
      }

      if (item.groupName == null) {
         statement.bindNull(16);
      } else {
         statement.bindString(16, item.groupName);
      }

      if (item.downloadType == null) {
         statement.bindNull(17);
      } else {
         statement.bindString(17, item.downloadType);
      }

      if (item.thumbPath == null) {
         statement.bindNull(18);
      } else {
         statement.bindString(18, item.thumbPath);
      }

      if (item.versionCode == null) {
         statement.bindNull(19);
      } else {
         statement.bindString(19, item.versionCode);
      }

   }
}
