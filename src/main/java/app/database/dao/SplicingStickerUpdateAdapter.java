package app.database.dao;

import app.database.entity.WatermarkLayout;
import app.db.query.t_2;

/**
 * Binds a WatermarkLayout into the SplicingSticker update. The extra `isSvg` column at 7 shifts
 * every later slot up by one compared with the other sticker adapters, which puts the WHERE id at
 * 17.
 */
public final class SplicingStickerUpdateAdapter extends d1.f_2 {
   public SplicingStickerUpdateAdapter(t_2 database) {
      super(database);
   }

   @Override
   public final void e(i1.f_2 statement, Object item) {
      WatermarkLayout layout = (WatermarkLayout) item;
      statement.w(1, layout.kind);
      statement.w(2, layout.sortOrder);
      statement.w(3, (long)(layout.visible ? 1 : 0));
      statement.w(4, layout.offsetX);
      statement.w(5, layout.offsetY);
      statement.w(6, (long)(layout.hot ? 1 : 0));
      // enabledFlag goes into `isSvg` as 1 or 0.
      statement.w(7, (long)(layout.enabledFlag ? 1 : 0));
      // Same value as slot 17, so `id` keeps its value.
      statement.w(8, layout.id);
      String value = layout.path;
      if (value == null) {
         statement.P(9);
      } else {
         statement.j(9, value);
      }

      value = layout.category;
      if (value == null) {
         statement.P(10);
      } else {
         statement.j(10, value);
      }

      statement.w(11, (long)(layout.locked ? 1 : 0));
      value = layout.thumbnail;
      if (value == null) {
         statement.P(12);
      } else {
         statement.j(12, value);
      }

      value = layout.preview;
      if (value == null) {
         statement.P(13);
      } else {
         statement.j(13, value);
      }

      value = layout.name;
      if (value == null) {
         statement.P(14);
      } else {
         statement.j(14, value);
      }

      value = layout.source;
      if (value == null) {
         statement.P(15);
      } else {
         statement.j(15, value);
      }

      value = layout.extra;
      if (value == null) {
         statement.P(16);
      } else {
         statement.j(16, value);
      }

      // WHERE `id` = ?
      statement.w(17, layout.id);
   }

   @Override
   public final String c() {
      // 16 SET columns plus the WHERE id, 17 placeholders in all.
      return "UPDATE OR ABORT `SplicingSticker` SET `splicingType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`isSvg` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
