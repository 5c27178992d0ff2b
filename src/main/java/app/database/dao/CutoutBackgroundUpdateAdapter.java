package app.database.dao;

import app.database.entity.TextLayout;
import app.db.query.t_2;

/**
 * Binds a TextLayout into the CutoutBackground update. Four extra columns between `isHot` and `id`
 * push the shared tail to slots 11 to 19 and the WHERE id to 20.
 */
public final class CutoutBackgroundUpdateAdapter extends d1.f_2 {
   public CutoutBackgroundUpdateAdapter(t_2 database) {
      super(database);
   }

   @Override
   public final void e(i1.f_2 statement, Object item) {
      TextLayout layout = (TextLayout) item;
      statement.w(1, layout.kind);
      statement.w(2, layout.sortOrder);
      statement.w(3, (long)(layout.visible ? 1 : 0));
      statement.w(4, layout.offsetX);
      statement.w(5, layout.offsetY);
      statement.w(6, (long)(layout.hot ? 1 : 0));
      // text is written to `cutoutGroupName` and fontName to `thumbHigh`; position alone decides
      // the column.
      String value = layout.text;
      if (value == null) {
         statement.P(7);
      } else {
         statement.j(7, value);
      }

      value = layout.fontName;
      if (value == null) {
         statement.P(8);
      } else {
         statement.j(8, value);
      }

      // fontSize fills `width` and lineSpacing fills `height`.
      statement.w(9, layout.fontSize);
      statement.w(10, layout.lineSpacing);
      // Matches slot 20, so `id` is set to its own value.
      statement.w(11, layout.id);
      value = layout.path;
      if (value == null) {
         statement.P(12);
      } else {
         statement.j(12, value);
      }

      value = layout.category;
      if (value == null) {
         statement.P(13);
      } else {
         statement.j(13, value);
      }

      // Stored as 1 or 0.
      statement.w(14, (long)(layout.locked ? 1 : 0));
      value = layout.thumbnail;
      if (value == null) {
         statement.P(15);
      } else {
         statement.j(15, value);
      }

      value = layout.preview;
      if (value == null) {
         statement.P(16);
      } else {
         statement.j(16, value);
      }

      value = layout.name;
      if (value == null) {
         statement.P(17);
      } else {
         statement.j(17, value);
      }

      value = layout.source;
      if (value == null) {
         statement.P(18);
      } else {
         statement.j(18, value);
      }

      value = layout.extra;
      if (value == null) {
         statement.P(19);
      } else {
         statement.j(19, value);
      }

      // WHERE `id` = ?
      statement.w(20, layout.id);
   }

   @Override
   public final String c() {
      return "UPDATE OR ABORT `CutoutBackground` SET `cutoutBackgroundType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`cutoutGroupName` = ?,`thumbHigh` = ?,`width` = ?,`height` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
   }
}
