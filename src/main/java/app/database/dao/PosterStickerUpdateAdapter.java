/*
 * Writes a BackgroundLayout back to its PosterSticker row through Room's update adapter. Room
 * prepares createQuery's UPDATE, and bind fills parameters 1 to 15 in the order of the SET
 * columns, then parameter 16 with the id for the WHERE clause. Any change to the column list must
 * be mirrored in the bind indexes.
 */
package app.database.dao;

import app.database.entity.BackgroundLayout;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PosterStickerUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public PosterStickerUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object item) {
      // Passing an item of another type throws ClassCastException here.
      BackgroundLayout layout = (BackgroundLayout) item;
      statement.bindLong(1, layout.posterType);
      statement.bindLong(2, layout.position);
      // needPay, isHot and downloaded are stored as 1 when true and 0 when false.
      statement.bindLong(3, (long)(layout.needPay ? 1 : 0));
      statement.bindLong(4, layout.progress);
      statement.bindLong(5, layout.downloadState);
      statement.bindLong(6, (long)(layout.isHot ? 1 : 0));
      // This SET value and the WHERE value at 16 both come from layout.id, so the key is rewritten
      // unchanged.
      statement.bindLong(7, layout.id);
      String value = layout.fileName;
      // Null strings are bound as SQL NULL, which keeps null out of bindString.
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
      // OR ABORT undoes this statement and raises an error if a constraint is broken; no matching
      // id means no change.
      return "UPDATE OR ABORT `PosterSticker` SET `posterType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
