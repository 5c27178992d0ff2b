package app.database.dao;

import app.db.query.t_2;
import app.database.entity.WatermarkLayout;

/**
 * Inserts a WatermarkLayout into the 16 columns of SplicingSticker, aborting the statement on a
 * constraint violation.
 */
public final class SplicingStickerInsertAdapter extends d1.g_2 {
  public SplicingStickerInsertAdapter(t_2 __db) {
    super(__db);
  }

  @Override
  public final String c() {
    return "INSERT OR ABORT INTO `SplicingSticker` (`splicingType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Index order must match c(). isSvg at 7 pushes id to 8, and every later column sits one place
   * past the FreeSticker layout.
   */
  @Override
  public final void e(i1.f_2 stmt, Object value) {
    WatermarkLayout entity = (WatermarkLayout) value;
    stmt.w(1, entity.kind);
    stmt.w(2, entity.sortOrder);
    stmt.w(3, entity.visible ? 1 : 0);
    stmt.w(4, entity.offsetX);
    stmt.w(5, entity.offsetY);
    stmt.w(6, entity.locked8 ? 1 : 0);
    // enabledFlag, like locked8 and locked, is written as 1 or 0.
    stmt.w(7, entity.enabledFlag ? 1 : 0);
    stmt.w(8, entity.id);
    if (entity.path == null) {
      stmt.P(9);
    } else {
      stmt.j(9, entity.path);
    }
    if (entity.category == null) {
      stmt.P(10);
    } else {
      stmt.j(10, entity.category);
    }
    stmt.w(11, entity.locked ? 1 : 0);
    if (entity.thumbnail == null) {
      stmt.P(12);
    } else {
      stmt.j(12, entity.thumbnail);
    }
    if (entity.preview == null) {
      stmt.P(13);
    } else {
      stmt.j(13, entity.preview);
    }
    if (entity.name == null) {
      stmt.P(14);
    } else {
      stmt.j(14, entity.name);
    }
    if (entity.source == null) {
      stmt.P(15);
    } else {
      stmt.j(15, entity.source);
    }
    if (entity.extra == null) {
      stmt.P(16);
    } else {
      stmt.j(16, entity.extra);
    }
  }
}
