/*
 * Writes a PhotoLayout over the CutoutStencilGroup row that has the same id, using Room's update
 * adapter. createQuery supplies the UPDATE text that Room compiles, and bind fills it for each
 * entity. Indexes 1 to 15 follow the SET column list in order, and index 16 repeats the id for the
 * WHERE clause. The two methods must be kept in step: reordering columns in one without the other
 * writes values into the wrong columns.
 */
package app.database.dao;

import app.database.entity.PhotoLayout;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CutoutStencilGroupUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public CutoutStencilGroupUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object item) {
      // A non-PhotoLayout item fails this cast with ClassCastException.
      PhotoLayout layout = (PhotoLayout) item;
      String value = layout.storeImg;
      if (value == null) {
         // Each nullable string takes this shape: null is bound as SQL NULL, any other value as
         // text.
         statement.bindNull(1);
      } else {
         statement.bindString(1, value);
      }

      // needPay is saved as an integer, 1 when true and 0 when false.
      statement.bindLong(2, (long)(layout.needPay ? 1 : 0));
      statement.bindLong(3, layout.cutoutStencilType);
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

      // Binding id in the SET list writes back the same key that index 16 matches.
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
      // OR ABORT means a constraint failure aborts this update and raises an error; a missing id
      // simply updates zero rows.
      return "UPDATE OR ABORT `CutoutStencilGroup` SET `storeImg` = ?,`needPay` = ?,`cutoutStencilType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
