package app.database.dao;

import app.db.query.t_2;
import app.database.entity.GroupLayout;

/**
 * Updates the Sticker row matched by id. There are 14 SET parameters plus one for the WHERE
 * clause.
 */
public final class StickerUpdateAdapter extends d1.f_2 {
  public StickerUpdateAdapter(t_2 __db) {
    super(__db);
  }

  @Override
  public final String c() {
    return "UPDATE OR ABORT `Sticker` SET `type` = ?,`position` = ?,`lastClickTime` = ?,`clickCount` = ?,`isSvg` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }

  /**
   * The first 14 bindings follow the SET list in c(). id is bound at 6 as the new value and again
   * at 15 to find the row.
   */
  @Override
  public final void e(i1.f_2 stmt, Object value) {
    GroupLayout entity = (GroupLayout) value;
    stmt.w(1, entity.kind);
    stmt.w(2, entity.startTime);
    stmt.w(3, entity.endTime);
    stmt.w(4, entity.duration);
    stmt.w(5, entity.looping ? 1 : 0);
    stmt.w(6, entity.id);
    if (entity.path == null) {
      stmt.P(7);
    } else {
      stmt.j(7, entity.path);
    }
    if (entity.category == null) {
      stmt.P(8);
    } else {
      stmt.j(8, entity.category);
    }
    stmt.w(9, entity.locked ? 1 : 0);
    if (entity.thumbnail == null) {
      stmt.P(10);
    } else {
      stmt.j(10, entity.thumbnail);
    }
    if (entity.preview == null) {
      stmt.P(11);
    } else {
      stmt.j(11, entity.preview);
    }
    if (entity.name == null) {
      stmt.P(12);
    } else {
      stmt.j(12, entity.name);
    }
    if (entity.source == null) {
      stmt.P(13);
    } else {
      stmt.j(13, entity.source);
    }
    if (entity.extra == null) {
      stmt.P(14);
    } else {
      stmt.j(14, entity.extra);
    }
    // Both id bindings read the same field, so this update never changes a row's id.
    stmt.w(15, entity.id);
  }
}
