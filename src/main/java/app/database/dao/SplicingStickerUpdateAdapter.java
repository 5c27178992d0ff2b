/*
 * Saves a WatermarkLayout into its SplicingSticker row through Room's update adapter. This table
 * has sixteen SET columns, one more than the other sticker tables because of isSvg. Because of
 * that, the WHERE id moves to index 17, and fileName through versionCode each sit one index
 * higher. bind must follow the exact order of the column list in createQuery.
 */
package app.database.dao;

import app.database.entity.WatermarkLayout;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SplicingStickerUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public SplicingStickerUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object item) {
      // A non-WatermarkLayout item throws ClassCastException at this cast.
      WatermarkLayout layout = (WatermarkLayout) item;
      statement.bindLong(1, layout.splicingType);
      statement.bindLong(2, layout.position);
      // needPay, isHot, isSvg and downloaded are stored as 1 for true and 0 for false.
      statement.bindLong(3, (long)(layout.needPay ? 1 : 0));
      statement.bindLong(4, layout.progress);
      statement.bindLong(5, layout.downloadState);
      statement.bindLong(6, (long)(layout.isHot ? 1 : 0));
      statement.bindLong(7, (long)(layout.isSvg ? 1 : 0));
      // id at 8 in SET and at 17 in WHERE come from the same field, so the key is kept.
      statement.bindLong(8, layout.id);
      String value = layout.fileName;
      if (value == null) {
         // Null strings go to bindNull and are stored as SQL NULL.
         statement.bindNull(9);
      } else {
         statement.bindString(9, value);
      }

      value = layout.downloadPath;
      if (value == null) {
         statement.bindNull(10);
      } else {
         statement.bindString(10, value);
      }

      statement.bindLong(11, (long)(layout.downloaded ? 1 : 0));
      value = layout.localPath;
      if (value == null) {
         statement.bindNull(12);
      } else {
         statement.bindString(12, value);
      }

      value = layout.groupName;
      if (value == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, value);
      }

      value = layout.downloadType;
      if (value == null) {
         statement.bindNull(14);
      } else {
         statement.bindString(14, value);
      }

      value = layout.thumbPath;
      if (value == null) {
         statement.bindNull(15);
      } else {
         statement.bindString(15, value);
      }

      value = layout.versionCode;
      if (value == null) {
         statement.bindNull(16);
      } else {
         statement.bindString(16, value);
      }

      // WHERE `id` = ?
      statement.bindLong(17, layout.id);
   }

   @Override
   public final String createQuery() {
      // OR ABORT undoes this statement and raises an error on a constraint clash; an unmatched id
      // changes nothing.
      return "UPDATE OR ABORT `SplicingSticker` SET `splicingType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`isSvg` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
