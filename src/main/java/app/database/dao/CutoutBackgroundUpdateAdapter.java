/*
 * Saves a TextLayout into its existing CutoutBackground row through Room's update adapter. Room
 * prepares the statement from createQuery, and bind fills its twenty placeholders for each entity:
 * nineteen column values in the order of the SET list, then the id once more for the WHERE clause.
 * Any column added to or removed from the SQL needs the matching bind change at the same position,
 * or later indexes land on the wrong columns.
 */
package app.database.dao;

import app.database.entity.TextLayout;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CutoutBackgroundUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public CutoutBackgroundUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object item) {
      // Passing anything but a TextLayout throws ClassCastException here.
      TextLayout layout = (TextLayout) item;
      statement.bindLong(1, layout.cutoutBackgroundType);
      statement.bindLong(2, layout.position);
      // needPay, isHot and later downloaded are stored as 1 for true and 0 for false.
      statement.bindLong(3, (long)(layout.needPay ? 1 : 0));
      statement.bindLong(4, layout.progress);
      statement.bindLong(5, layout.downloadState);
      statement.bindLong(6, (long)(layout.isHot ? 1 : 0));
      String value = layout.cutoutGroupName;
      // Null strings become SQL NULL through bindNull rather than going to bindString.
      if (value == null) {
         statement.bindNull(7);
      } else {
         statement.bindString(7, value);
      }

      value = layout.thumbHigh;
      if (value == null) {
         statement.bindNull(8);
      } else {
         statement.bindString(8, value);
      }

      statement.bindLong(9, layout.width);
      statement.bindLong(10, layout.height);
      // id fills position 11 of the SET list; position 20 binds it again to pick the row, so both
      // always carry the same value.
      statement.bindLong(11, layout.id);
      value = layout.fileName;
      if (value == null) {
         statement.bindNull(12);
      } else {
         statement.bindString(12, value);
      }

      value = layout.downloadPath;
      if (value == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, value);
      }

      statement.bindLong(14, (long)(layout.downloaded ? 1 : 0));
      value = layout.localPath;
      if (value == null) {
         statement.bindNull(15);
      } else {
         statement.bindString(15, value);
      }

      value = layout.groupName;
      if (value == null) {
         statement.bindNull(16);
      } else {
         statement.bindString(16, value);
      }

      value = layout.downloadType;
      if (value == null) {
         statement.bindNull(17);
      } else {
         statement.bindString(17, value);
      }

      value = layout.thumbPath;
      if (value == null) {
         statement.bindNull(18);
      } else {
         statement.bindString(18, value);
      }

      value = layout.versionCode;
      if (value == null) {
         statement.bindNull(19);
      } else {
         statement.bindString(19, value);
      }

      // WHERE `id` = ?
      statement.bindLong(20, layout.id);
   }

   @Override
   public final String createQuery() {
      // OR ABORT rolls back this statement and reports an error on a constraint clash; an id with
      // no matching row leaves the table untouched.
      return "UPDATE OR ABORT `CutoutBackground` SET `cutoutBackgroundType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`cutoutGroupName` = ?,`thumbHigh` = ?,`width` = ?,`height` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
