/*
 * Stores a CollageLayout into the PosterGroup row with the same id through Room's update adapter.
 * Room compiles createQuery's UPDATE, then bind fills sixteen slots for each entity: fifteen SET
 * values in column order, then the id for the WHERE clause. A column change in the SQL needs the
 * same change in bind, or later values bind to the wrong columns.
 */
package app.database.dao;

import app.database.entity.CollageLayout;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PosterGroupUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public PosterGroupUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object item) {
      // The item must be a CollageLayout, or this cast throws ClassCastException.
      CollageLayout layout = (CollageLayout) item;
      String value = layout.storeImg;
      if (value == null) {
         // A null field becomes SQL NULL; a present one is bound as text.
         statement.bindNull(1);
      } else {
         statement.bindString(1, value);
      }

      // needPay and later downloaded become integers: 1 for true, 0 for false.
      statement.bindLong(2, (long)(layout.needPay ? 1 : 0));
      statement.bindLong(3, layout.posterType);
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

      // id is set to its own value here, and index 16 reuses it to find the row.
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
      // Under OR ABORT a constraint failure stops and undoes this update with an error; a missing
      // id affects zero rows.
      return "UPDATE OR ABORT `PosterGroup` SET `storeImg` = ?,`needPay` = ?,`posterType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
