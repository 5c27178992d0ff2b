/*
 * Inserts one entity as a 14-column row of the Sticker table, the table the two DELETE statements
 * here remove rows from. Room compiles createQuery's SQL once and reuses it, calling bind per
 * entity, so bind's indices must follow the column order. Null strings become SQL NULL and
 * booleans 1 or 0.
 */
package app.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.GroupLayout;

public final class StickerInsertAdapter extends EntityInsertionAdapter {
   public StickerInsertAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      // OR ABORT throws and undoes this statement when a constraint fails, such as an id already
      // present.
      return "INSERT OR ABORT INTO `Sticker` (`type`,`position`,`lastClickTime`,`clickCount`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      GroupLayout item = (GroupLayout)entity;
      statement.bindLong(1, item.type);
      statement.bindLong(2, item.position);
      // lastClickTime and clickCount are stored as given; a count of 3 is written as 3, with no
      // increment here.
      statement.bindLong(3, item.lastClickTime);
      statement.bindLong(4, item.clickCount);
      // trueValue holds 1 for the downloaded branch, while isSvg uses a literal 1; both store 1
      // for true.
      long trueValue = 1L;
      long flag;
      if (item.isSvg) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(5, flag);
      statement.bindLong(6, item.id);
      if (item.fileName == null) {
         statement.bindNull(7);
      } else {
         statement.bindString(7, item.fileName);
      }

      if (item.downloadPath == null) {
         statement.bindNull(8);
      } else {
         statement.bindString(8, item.downloadPath);
      }

      if (item.downloaded) {
         flag = trueValue;
      } else {
         flag = 0L;
      }

      statement.bindLong(9, flag);
      if (item.localPath == null) {
         statement.bindNull(10);
      } else {
         statement.bindString(10, item.localPath);
      }

      if (item.groupName == null) {
         statement.bindNull(11);
      } else {
         statement.bindString(11, item.groupName);
      }

      if (item.downloadType == null) {
         statement.bindNull(12);
      } else {
         statement.bindString(12, item.downloadType);
      }

      if (item.thumbPath == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, item.thumbPath);
      }

      if (item.versionCode == null) {
         statement.bindNull(14);
      } else {
         statement.bindString(14, item.versionCode);
      }

   }
}
