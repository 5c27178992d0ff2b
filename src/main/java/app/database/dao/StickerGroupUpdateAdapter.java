package app.database.dao;

import app.db.query.t_2;
import app.database.entity.SpliceLayout;

/**
 * Updates StickerGroup by id. The 20 SET parameters mirror StickerGroupInsertAdapter's bindings,
 * and a 21st fills the WHERE clause.
 */
public final class StickerGroupUpdateAdapter extends d1.f_2 {
  public StickerGroupUpdateAdapter(t_2 __db) {
    super(__db);
  }

  @Override
  public final String c() {
    return "UPDATE OR ABORT `StickerGroup` SET `storeImg` = ?,`needPay` = ?,`type` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`downloadTime` = ?,`shopPosition` = ?,`displayImg` = ?,`modelImg` = ?,`stickerSize` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }

  /**
   * Bindings 1 to 20 must match the SET list in c(). They write the same columns from the same
   * fields as StickerGroupInsertAdapter.
   */
  @Override
  public final void e(i1.f_2 stmt, Object value) {
    SpliceLayout entity = (SpliceLayout) value;
    if (entity.kind == null) {
      stmt.P(1);
    } else {
      stmt.j(1, entity.kind);
    }
    stmt.w(2, entity.selected ? 1 : 0);
    stmt.w(3, entity.width);
    stmt.w(4, entity.startTime);
    if (entity.tag == null) {
      stmt.P(5);
    } else {
      stmt.j(5, entity.tag);
    }
    if (entity.label == null) {
      stmt.P(6);
    } else {
      stmt.j(6, entity.label);
    }
    stmt.w(7, entity.endTime);
    stmt.w(8, entity.height);
    if (entity.spliceName == null) {
      stmt.P(9);
    } else {
      stmt.j(9, entity.spliceName);
    }
    if (entity.splicePath == null) {
      stmt.P(10);
    } else {
      stmt.j(10, entity.splicePath);
    }
    stmt.w(11, entity.spliceCount);
    stmt.w(12, entity.id);
    if (entity.path == null) {
      stmt.P(13);
    } else {
      stmt.j(13, entity.path);
    }
    if (entity.category == null) {
      stmt.P(14);
    } else {
      stmt.j(14, entity.category);
    }
    stmt.w(15, entity.locked ? 1 : 0);
    if (entity.thumbnail == null) {
      stmt.P(16);
    } else {
      stmt.j(16, entity.thumbnail);
    }
    if (entity.preview == null) {
      stmt.P(17);
    } else {
      stmt.j(17, entity.preview);
    }
    if (entity.name == null) {
      stmt.P(18);
    } else {
      stmt.j(18, entity.name);
    }
    if (entity.source == null) {
      stmt.P(19);
    } else {
      stmt.j(19, entity.source);
    }
    if (entity.extra == null) {
      stmt.P(20);
    } else {
      stmt.j(20, entity.extra);
    }
    // This reads the same id as index 12, so the WHERE clause looks up the row by the id being
    // written back.
    stmt.w(21, entity.id);
  }
}
