/*
 * Updates the FreeGroup row matching a VideoLayout's id through Room's update adapter. Room
 * compiles the text from createQuery, and bind fills sixteen parameters for each entity: the
 * fifteen SET columns in listed order, then the id for the WHERE clause. bind's indexes depend on
 * the column order in createQuery, so both must change together.
 */
package app.database.dao;

import app.database.entity.VideoLayout;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FreeGroupUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public FreeGroupUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object item) {
      // Any item that is not a VideoLayout throws ClassCastException at this cast.
      VideoLayout layout = (VideoLayout) item;
      String value = layout.storeImg;
      if (value == null) {
         // Null text fields are written as SQL NULL; only non-null values reach bindString.
         statement.bindNull(1);
      } else {
         statement.bindString(1, value);
      }

      // Boolean fields map to integers here and for downloaded: true is 1, false is 0.
      statement.bindLong(2, (long)(layout.needPay ? 1 : 0));
      statement.bindLong(3, layout.freeType);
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

      // id appears twice, in the SET list at 7 and in the WHERE clause at 16, both from the same
      // field.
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
      // If a constraint fails, OR ABORT undoes this statement and raises an error; when no row has
      // the id, nothing is changed.
      return "UPDATE OR ABORT `FreeGroup` SET `storeImg` = ?,`needPay` = ?,`freeType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
