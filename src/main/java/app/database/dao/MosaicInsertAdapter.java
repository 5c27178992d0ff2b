/*
 * Inserts one entity as a 17-column row of the Mosaic table. Room compiles createQuery's SQL once
 * and reuses it. bind fills the placeholders for each entity in column order, mapping null strings
 * to SQL NULL and booleans to 1 or 0. Both mosaicId and id are written, as two separate integer
 * columns.
 */
package app.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.FrameLayout2;

public final class MosaicInsertAdapter extends EntityInsertionAdapter {
   public MosaicInsertAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      // OR ABORT makes a constraint failure, such as a repeated id, throw and roll back this
      // statement alone.
      return "INSERT OR ABORT INTO `Mosaic` (`mosaicType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`mosaicHeightThumb`,`mosaicId`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      FrameLayout2 item = (FrameLayout2)entity;
      statement.bindLong(1, item.mosaicType);
      statement.bindLong(2, item.position);
      // trueValue holds 1 for the isHot branch; needPay and downloaded write the literal 1, which
      // stores the same value.
      long trueValue = 1L;
      long flag;
      if (item.needPay) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(3, flag);
      statement.bindLong(4, item.progress);
      statement.bindLong(5, item.downloadState);
      if (item.isHot) {
         flag = trueValue;
      } else {
         flag = 0L;
      }

      statement.bindLong(6, flag);
      // mosaicHeightThumb is a nullable string; null is written as SQL NULL at column 7.
      if (item.mosaicHeightThumb == null) {
         statement.bindNull(7);
      } else {
         statement.bindString(7, item.mosaicHeightThumb);
      }

      // mosaicId at 8 and id at 9 are bound independently, so equal or different values are both
      // stored as given.
      statement.bindLong(8, item.mosaicId);
      statement.bindLong(9, item.id);
      if (item.fileName == null) {
         statement.bindNull(10);
      } else {
         statement.bindString(10, item.fileName);
      }

      if (item.downloadPath == null) {
         statement.bindNull(11);
      } else {
         statement.bindString(11, item.downloadPath);
      }

      if (item.downloaded) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(12, flag);
      if (item.localPath == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, item.localPath);
      }

      if (item.groupName == null) {
         statement.bindNull(14);
      } else {
         statement.bindString(14, item.groupName);
      }

      if (item.downloadType == null) {
         statement.bindNull(15);
      } else {
         statement.bindString(15, item.downloadType);
      }

      if (item.thumbPath == null) {
         statement.bindNull(16);
      } else {
         statement.bindString(16, item.thumbPath);
      }

      if (item.versionCode == null) {
         statement.bindNull(17);
      } else {
         statement.bindString(17, item.versionCode);
      }

   }
}
