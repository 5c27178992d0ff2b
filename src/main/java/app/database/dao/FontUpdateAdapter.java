/*
 * Rewrites the Font row whose id matches an entity, replacing all 17 data columns. Room compiles
 * the UPDATE once, then for each entity calls bind and executes it, counting affected rows. bind
 * fills placeholders 1 to 17 in column order and binds id again at 18 for the WHERE clause, so the
 * SET id equals the key being matched.
 */
package app.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.ShapeLayout;

public final class FontUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public FontUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      // OR ABORT makes a constraint failure throw and undo this statement; if no row has the id,
      // zero rows change and no error is raised.
      return "UPDATE OR ABORT `Font` SET `fontType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`fontName` = ?,`shopPosition` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      ShapeLayout item = (ShapeLayout)entity;
      statement.bindLong(1, item.fontType);
      statement.bindLong(2, item.position);
      // trueValue holds 1, written for true by the isHot and downloaded branches; needPay uses a
      // literal 1 to the same effect.
      long trueValue = 1L;
      long flag;
      if (item.needPay) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(3, flag);
      statement.bindLong(4, item.progress);
      statement.bindLong(5, item.downloadState);
      if (item.isHot) {
         flag = trueValue;
      } else {
         flag = 0L;
      }

      statement.bindLong(6, flag);
      if (item.fontName == null) {
         statement.bindNull(7);
      } else {
         statement.bindString(7, item.fontName);
      }

      // shopPosition is a separate integer from position, bound at column 8 rather than 2.
      statement.bindLong(8, item.shopPosition);
      statement.bindLong(9, item.id);
      if (item.fileName == null) {
         statement.bindNull(10);
      } else {
         statement.bindString(10, item.fileName);
      }

      if (item.downloadPath == null) {
         statement.bindNull(11);
      } else {
         statement.bindString(11, item.downloadPath);
      }

      if (item.downloaded) {
         flag = trueValue;
      } else {
         flag = 0L;
      }

      statement.bindLong(12, flag);
      if (item.localPath == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, item.localPath);
      }

      if (item.groupName == null) {
         statement.bindNull(14);
      } else {
         statement.bindString(14, item.groupName);
      }

      if (item.downloadType == null) {
         statement.bindNull(15);
      } else {
         statement.bindString(15, item.downloadType);
      }

      if (item.thumbPath == null) {
         statement.bindNull(16);
      } else {
         statement.bindString(16, item.thumbPath);
      }

      if (item.versionCode == null) {
         statement.bindNull(17);
      } else {
         statement.bindString(17, item.versionCode);
      }

      // Placeholder 18 is the WHERE key, so for id 7 the statement updates only row 7.
      statement.bindLong(18, item.id);
   }
}
