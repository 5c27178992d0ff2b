package app.database.dao;

import app.db.query.t_2;
import app.database.entity.ShapeLayout;

/**
 * Inserts a ShapeLayout into Font. The table has 17 columns, two more than FreeSticker and
 * PosterSticker.
 */
public final class FontInsertAdapter extends d1.g_2 {
  public FontInsertAdapter(t_2 __db) {
    super(__db);
  }

  @Override
  public final String c() {
    return "INSERT OR ABORT INTO `Font` (`fontType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`fontName`,`shopPosition`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Indexes follow the column list in c(). fontName and shopPosition sit at 7 and 8, so every
   * later column shifts by two. For example, id is at 9 rather than 7.
   */
  @Override
  public final void e(i1.f_2 stmt, Object value) {
    ShapeLayout entity = (ShapeLayout) value;
    stmt.w(1, entity.kind);
    stmt.w(2, entity.sortOrder);
    // visible, locked4 and locked are all stored as 1 or 0.
    stmt.w(3, entity.visible ? 1 : 0);
    stmt.w(4, entity.offsetX);
    stmt.w(5, entity.offsetY);
    stmt.w(6, entity.locked4 ? 1 : 0);
    if (entity.color == null) {
      stmt.P(7);
    } else {
      stmt.j(7, entity.color);
    }
    stmt.w(8, entity.strokeWidth);
    stmt.w(9, entity.id);
    if (entity.path == null) {
      stmt.P(10);
    } else {
      stmt.j(10, entity.path);
    }
    if (entity.category == null) {
      stmt.P(11);
    } else {
      stmt.j(11, entity.category);
    }
    stmt.w(12, entity.locked ? 1 : 0);
    if (entity.thumbnail == null) {
      stmt.P(13);
    } else {
      stmt.j(13, entity.thumbnail);
    }
    if (entity.preview == null) {
      stmt.P(14);
    } else {
      stmt.j(14, entity.preview);
    }
    if (entity.name == null) {
      stmt.P(15);
    } else {
      stmt.j(15, entity.name);
    }
    if (entity.source == null) {
      stmt.P(16);
    } else {
      stmt.j(16, entity.source);
    }
    if (entity.extra == null) {
      stmt.P(17);
    } else {
      stmt.j(17, entity.extra);
    }
  }
}
