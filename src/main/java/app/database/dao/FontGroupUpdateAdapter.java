/*
 * Rewrites one FontGroup row, chosen by id, from an entity object. Room compiles the UPDATE once
 * and reuses it, calling bind per entity. The id is bound twice: once into the SET list and once
 * into the WHERE clause. The first six columns get fixed values whatever the entity holds.
 */
package app.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.EmptyLayout;

import java.util.Objects;

public final class FontGroupUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public FontGroupUpdateAdapter(RoomDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      // OR ABORT makes a constraint failure throw and undo this statement; an id with no matching
      // row changes nothing.
      return "UPDATE OR ABORT `FontGroup` SET `storeImg` = ?,`needPay` = ?,`fontType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      EmptyLayout item = (EmptyLayout)entity;
      // A null entity passes the cast, so this check throws NullPointerException before any value
      // is bound.
      Objects.requireNonNull(item);
      // storeImg, bgColor and enName are set to NULL, and needPay, fontType and position to 0, on
      // every update, since none is read from the entity.
      statement.bindNull(1);
      statement.bindLong(2, 0L);
      statement.bindLong(3, 0L);
      statement.bindLong(4, 0L);
      statement.bindNull(5);
      statement.bindNull(6);
      statement.bindLong(7, item.id);
      if (item.fileName == null) {
         statement.bindNull(8);
      } else {
         statement.bindString(8, item.fileName);
      }

      if (item.downloadPath == null) {
         statement.bindNull(9);
      } else {
         statement.bindString(9, item.downloadPath);
      }

      long flag;
      if (item.downloaded) {
         flag = 1L;
      } else {
         flag = 0L;
      }

      statement.bindLong(10, flag);
      if (item.localPath == null) {
         statement.bindNull(11);
      } else {
         statement.bindString(11, item.localPath);
      }

      if (item.groupName == null) {
         statement.bindNull(12);
      } else {
         statement.bindString(12, item.groupName);
      }

      if (item.downloadType == null) {
         statement.bindNull(13);
      } else {
         statement.bindString(13, item.downloadType);
      }

      if (item.thumbPath == null) {
         statement.bindNull(14);
      } else {
         statement.bindString(14, item.thumbPath);
      }

      if (item.versionCode == null) {
         statement.bindNull(15);
      } else {
         statement.bindString(15, item.versionCode);
      }

      statement.bindLong(16, item.id);
   }
}
