/*
 * Updates the SplicingGroup row matching a LogoLayout's id, through Room's update adapter.
 * createQuery gives Room the UPDATE text to compile; bind then fills sixteen placeholders for each
 * entity: fifteen SET values in column order, then the id for WHERE. The index in each bind call
 * is tied to the column's place in that SQL list.
 */
package app.database.dao;

import app.database.entity.LogoLayout;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SplicingGroupUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public SplicingGroupUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object item) {
      // An item that is not a LogoLayout throws ClassCastException at this cast.
      LogoLayout layout = (LogoLayout) item;
      String value = layout.storeImg;
      if (value == null) {
         // Null values are stored as SQL NULL; others are bound as strings.
         statement.bindNull(1);
      } else {
         statement.bindString(1, value);
      }

      // needPay and downloaded are saved as 1 for true and 0 for false.
      statement.bindLong(2, (long)(layout.needPay ? 1 : 0));
      statement.bindLong(3, layout.splicingType);
      statement.bindLong(4, layout.position);
      value = layout.bgColor;
      if (value == null) {
         statement.bindNull(5);
      } else {
         statement.bindString(5, value);
      }

      value = layout.enName;
      if (value == null) {
         statement.bindNull(6);
      } else {
         statement.bindString(6, value);
      }

      // id is written to itself in SET at 7 and matched in WHERE at 16.
      statement.bindLong(7, layout.id);
      value = layout.fileName;
      if (value == null) {
         statement.bindNull(8);
      } else {
         statement.bindString(8, value);
      }

      value = layout.downloadPath;
      if (value == null) {
         statement.bindNull(9);
      } else {
         statement.bindString(9, value);
      }

      statement.bindLong(10, (long)(layout.downloaded ? 1 : 0));
      value = layout.localPath;
      if (value == null) {
         statement.bindNull(11);
      } else {
         statement.bindString(11, value);
      }

      value = layout.groupName;
      if (value == null) {
         statement.bindNull(12);
      } else {
         statement.bindString(12, value);
      }

      value = layout.downloadType;
      if (value == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, value);
      }

      value = layout.thumbPath;
      if (value == null) {
         statement.bindNull(14);
      } else {
         statement.bindString(14, value);
      }

      value = layout.versionCode;
      if (value == null) {
         statement.bindNull(15);
      } else {
         statement.bindString(15, value);
      }

      // WHERE `id` = ?
      statement.bindLong(16, layout.id);
   }

   @Override
   public final String createQuery() {
      // On a constraint clash OR ABORT aborts and undoes this statement with an error; an id with
      // no row updates nothing.
      return "UPDATE OR ABORT `SplicingGroup` SET `storeImg` = ?,`needPay` = ?,`splicingType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
