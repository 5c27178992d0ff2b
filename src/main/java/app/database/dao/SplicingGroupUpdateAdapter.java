package app.database.dao;

import app.database.entity.LogoLayout;
import app.db.query.t_2;

/**
 * Binds a LogoLayout into the SplicingGroup update. Column order is fixed by c(): logoUrl fills
 * `storeImg`, width fills `splicingType` and height fills `position`. Adding a column means
 * shifting every later index.
 */
public final class SplicingGroupUpdateAdapter extends d1.f_2 {
   public SplicingGroupUpdateAdapter(t_2 database) {
      super(database);
   }

   @Override
   public final void e(i1.f_2 statement, Object item) {
      LogoLayout layout = (LogoLayout) item;
      String value = layout.logoUrl;
      if (value == null) {
         statement.P(1);
      } else {
         statement.j(1, value);
      }

      // selected becomes 1 or 0.
      statement.w(2, (long)(layout.selected ? 1 : 0));
      statement.w(3, layout.width);
      statement.w(4, layout.height);
      value = layout.tag;
      if (value == null) {
         statement.P(5);
      } else {
         statement.j(5, value);
      }

      value = layout.label;
      if (value == null) {
         statement.P(6);
      } else {
         statement.j(6, value);
      }

      // Same value as the WHERE key at 16, so the update cannot move the row to another id.
      statement.w(7, layout.id);
      value = layout.path;
      if (value == null) {
         statement.P(8);
      } else {
         statement.j(8, value);
      }

      value = layout.category;
      if (value == null) {
         statement.P(9);
      } else {
         statement.j(9, value);
      }

      statement.w(10, (long)(layout.locked ? 1 : 0));
      value = layout.thumbnail;
      if (value == null) {
         statement.P(11);
      } else {
         statement.j(11, value);
      }

      value = layout.preview;
      if (value == null) {
         statement.P(12);
      } else {
         statement.j(12, value);
      }

      value = layout.name;
      if (value == null) {
         statement.P(13);
      } else {
         statement.j(13, value);
      }

      value = layout.source;
      if (value == null) {
         statement.P(14);
      } else {
         statement.j(14, value);
      }

      value = layout.extra;
      if (value == null) {
         statement.P(15);
      } else {
         statement.j(15, value);
      }

      // WHERE `id` = ?
      statement.w(16, layout.id);
   }

   @Override
   public final String c() {
      // 16 placeholders in total: 15 SET plus the WHERE.
      return "UPDATE OR ABORT `SplicingGroup` SET `storeImg` = ?,`needPay` = ?,`splicingType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
