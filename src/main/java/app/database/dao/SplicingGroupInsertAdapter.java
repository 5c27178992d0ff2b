package app.database.dao;

import app.db.query.t_2;
import app.database.entity.LogoLayout;

/**
 * Inserts a LogoLayout into SplicingGroup. A constraint violation aborts the statement.
 */
public final class SplicingGroupInsertAdapter extends d1.g_2 {
  public SplicingGroupInsertAdapter(t_2 __db) {
    super(__db);
  }

  @Override
  public final String c() {
    return "INSERT OR ABORT INTO `SplicingGroup` (`storeImg`,`needPay`,`splicingType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Each index must match a position in the column list of c(). With 15 columns, index 7 is id,
   * and 8 to 15 run from fileName to versionCode.
   */
  @Override
  public final void e(i1.f_2 stmt, Object value) {
    LogoLayout entity = (LogoLayout) value;
    if (entity.logoUrl == null) {
      stmt.P(1);
    } else {
      stmt.j(1, entity.logoUrl);
    }
    // Booleans become 1 or 0.
    stmt.w(2, entity.selected ? 1 : 0);
    stmt.w(3, entity.width);
    stmt.w(4, entity.height);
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
