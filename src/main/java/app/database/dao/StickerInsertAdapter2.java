/*
 * Inserts a GroupLayout into the Sticker table through Room's insertion adapter. Room compiles
 * createQuery's INSERT once and calls bind for each entity to fill its fourteen values. The bind
 * indexes follow the column list order, with no WHERE parameter. Room's insert adapter then
 * executes the statement.
 */
package app.database.dao;

import app.database.entity.GroupLayout;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class StickerInsertAdapter2 extends EntityInsertionAdapter {
   public StickerInsertAdapter2(RoomDatabase database) {
      super(database);
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object item) {
      // Passing anything but a GroupLayout throws ClassCastException here.
      GroupLayout layout = (GroupLayout) item;
      statement.bindLong(1, layout.type);
      statement.bindLong(2, layout.position);
      // lastClickTime and clickCount are bound as integer columns at positions 3 and 4.
      statement.bindLong(3, layout.lastClickTime);
      statement.bindLong(4, layout.clickCount);
      // isSvg and, later, downloaded are stored as 1 for true and 0 for false.
      statement.bindLong(5, (long)(layout.isSvg ? 1 : 0));
      // The id is inserted as given, so the row keeps the caller's id.
      statement.bindLong(6, layout.id);
      String value = layout.fileName;
      if (value == null) {
         // A null string is bound as SQL NULL and never reaches bindString.
         statement.bindNull(7);
      } else {
         statement.bindString(7, value);
      }

      value = layout.downloadPath;
      if (value == null) {
         statement.bindNull(8);
      } else {
         statement.bindString(8, value);
      }

      statement.bindLong(9, (long)(layout.downloaded ? 1 : 0));
      value = layout.localPath;
      if (value == null) {
         statement.bindNull(10);
      } else {
         statement.bindString(10, value);
      }

      value = layout.groupName;
      if (value == null) {
         statement.bindNull(11);
      } else {
         statement.bindString(11, value);
      }

      value = layout.downloadType;
      if (value == null) {
         statement.bindNull(12);
      } else {
         statement.bindString(12, value);
      }

      value = layout.thumbPath;
      if (value == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, value);
      }

      value = layout.versionCode;
      if (value == null) {
         statement.bindNull(14);
      } else {
         statement.bindString(14, value);
      }

   }

   @Override
   public final String createQuery() {
      // OR REPLACE means that when the new row clashes with an existing one on a unique or
      // primary-key constraint, the old row is deleted and this one is inserted in its place, so
      // the insert does not fail.
      return "INSERT OR REPLACE INTO `Sticker` (`type`,`position`,`lastClickTime`,`clickCount`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }
}
