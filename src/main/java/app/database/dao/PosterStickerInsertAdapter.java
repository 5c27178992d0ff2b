package app.database.dao;

import app.db.query.t_2;
import app.database.entity.BackgroundLayout;

/**
 * Inserts a BackgroundLayout into PosterSticker. A constraint violation aborts the statement.
 */
public final class PosterStickerInsertAdapter extends d1.g_2 {
  public PosterStickerInsertAdapter(t_2 __db) {
    super(__db);
  }

  @Override
  public final String c() {
    return "INSERT OR ABORT INTO `PosterSticker` (`posterType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Indexes 1 to 15 must match the column order in c(). The six leading numeric columns come
   * before id, which is at 7.
   */
  @Override
  public final void e(i1.f_2 stmt, Object value) {
    BackgroundLayout entity = (BackgroundLayout) value;
    stmt.w(1, entity.kind);
    stmt.w(2, entity.sortOrder);
    stmt.w(3, entity.visible ? 1 : 0);
    stmt.w(4, entity.offsetX);
    stmt.w(5, entity.offsetY);
    // locked7, like visible and locked, is stored as 1 or 0.
    stmt.w(6, entity.locked7 ? 1 : 0);
    stmt.w(7, entity.id);
    if (entity.path == null) {
      stmt.P(8);
    } else {
      stmt.j(8, entity.path);
    }
    if (entity.category == null) {
      stmt.P(9);
    } else {
      stmt.j(9, entity.category);
    }
    stmt.w(10, entity.locked ? 1 : 0);
    if (entity.thumbnail == null) {
      stmt.P(11);
    } else {
      stmt.j(11, entity.thumbnail);
    }
    if (entity.preview == null) {
      stmt.P(12);
    } else {
      stmt.j(12, entity.preview);
    }
    if (entity.name == null) {
      stmt.P(13);
    } else {
      stmt.j(13, entity.name);
    }
    if (entity.source == null) {
      stmt.P(14);
    } else {
      stmt.j(14, entity.source);
    }
    if (entity.extra == null) {
      stmt.P(15);
    } else {
      stmt.j(15, entity.extra);
    }
  }
}
