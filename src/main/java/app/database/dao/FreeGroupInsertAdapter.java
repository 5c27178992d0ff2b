package app.database.dao;

import app.db.query.t_2;
import app.database.entity.VideoLayout;

/**
 * Inserts a VideoLayout into FreeGroup. Under INSERT OR ABORT, a constraint violation aborts this
 * statement.
 */
public final class FreeGroupInsertAdapter extends d1.g_2 {
  public FreeGroupInsertAdapter(t_2 __db) {
    super(__db);
  }

  @Override
  public final String c() {
    return "INSERT OR ABORT INTO `FreeGroup` (`storeImg`,`needPay`,`freeType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Fields are bound by position. Index N fills the Nth column named in c(), so reordering either
   * side puts values under the wrong columns.
   */
  @Override
  public final void e(i1.f_2 stmt, Object value) {
    VideoLayout entity = (VideoLayout) value;
    if (entity.videoUrl == null) {
      stmt.P(1);
    } else {
      stmt.j(1, entity.videoUrl);
    }
    // Booleans are stored as 1 or 0, here and at index 10.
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
