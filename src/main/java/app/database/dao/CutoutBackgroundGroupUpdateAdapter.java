/*
 * Writes an ImageLayout back over its existing row in the CutoutBackgroundGroup table through
 * Room's update adapter. Room builds the statement from createQuery, then calls bind for each
 * entity to fill the sixteen placeholders, and runs it. The bind order must match the column order
 * in createQuery: fifteen SET values, then the id again for the WHERE clause. A column added to
 * the SQL without a bind call at the same index shifts every later value onto the wrong column.
 */
package app.database.dao;

import app.database.entity.ImageLayout;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CutoutBackgroundGroupUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public CutoutBackgroundGroupUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object item) {
      // An item of any other type makes this cast throw ClassCastException before anything is
      // bound.
      ImageLayout layout = (ImageLayout) item;
      String value = layout.storeImg;
      if (value == null) {
         // A null field is bound with bindNull so the column is stored as SQL NULL, and bindString
         // only ever gets a real string.
         statement.bindNull(1);
      } else {
         statement.bindString(1, value);
      }

      // Booleans are stored as integers, so needPay true binds 1 and false binds 0; downloaded
      // below follows the same rule.
      statement.bindLong(2, (long)(layout.needPay ? 1 : 0));
      statement.bindLong(3, layout.cutoutBackgroundType);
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

      // The SET list also writes id, so the key is rewritten with the value it was matched on at
      // index 16.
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
      // With OR ABORT, a constraint clash undoes this statement's change and raises an error; a
      // layout whose id matches no row changes nothing.
      return "UPDATE OR ABORT `CutoutBackgroundGroup` SET `storeImg` = ?,`needPay` = ?,`cutoutBackgroundType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
