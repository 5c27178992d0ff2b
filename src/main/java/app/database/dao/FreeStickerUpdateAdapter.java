/*
 * Writes a MaskLayout over its FreeSticker row via Room's update adapter. bind fills the statement
 * that createQuery describes, in the same column order: fifteen SET values, then index 16 for the
 * id in the WHERE clause. Index positions must stay aligned with the SQL, or values land in the
 * wrong columns.
 */
package app.database.dao;

import app.database.entity.MaskLayout;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FreeStickerUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public FreeStickerUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object item) {
      // A wrong item type throws ClassCastException at this cast.
      MaskLayout layout = (MaskLayout) item;
      statement.bindLong(1, layout.freeType);
      statement.bindLong(2, layout.position);
      // needPay, isHot and downloaded are stored as 1 for true and 0 for false.
      statement.bindLong(3, (long)(layout.needPay ? 1 : 0));
      statement.bindLong(4, layout.progress);
      statement.bindLong(5, layout.downloadState);
      statement.bindLong(6, (long)(layout.isHot ? 1 : 0));
      // The SET list's id comes from the same field as the WHERE id, so the key keeps its value.
      statement.bindLong(7, layout.id);
      String value = layout.fileName;
      if (value == null) {
         // Nulls are bound as SQL NULL; only non-null strings go through bindString.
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
      // OR ABORT raises an error and undoes this statement on a constraint clash; an unknown id
      // updates no row.
      return "UPDATE OR ABORT `FreeSticker` SET `freeType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
