/*
 * Implements ProfileViewDao against a RoomDatabase. Inserts run through one INSERT OR REPLACE
 * adapter inside a transaction. Each read binds its arguments, runs the query and turns every
 * cursor row into a ProfileView, converting `at` between Date and Long with HaremTypeConverters in
 * both directions. Cursors and pooled queries are released in finally blocks, so a failure while
 * mapping does not leak them.
 */
package com.dravatix.lovebird.api.harem;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;

public final class ProfileViewDaoImpl implements ProfileViewDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProfileView> __insertionAdapterOfProfileView;

  public ProfileViewDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds viewer, viewed, time and extra data to slots 1 to 4 in the query's column order. A row
    // with the same viewer, viewed and at key is replaced.
    this.__insertionAdapterOfProfileView = new EntityInsertionAdapter<ProfileView>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `profile_views` (`viewer_id`,`viewed_id`,`at`,`extra_data`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileView value) {
        if (value.viewerID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.viewerID);
        }
        if (value.viewedID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.viewedID);
        }
        final Long _tmp;
        // If the converter returns null, the time is bound as NULL.
        _tmp = HaremTypeConverters.dateToTimestamp(value.viewAt);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.extraData == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.extraData);
        }
      }
    };
  }

  @Override
  public ProfileView[] getViewsBetweenUsers(final String normalUserID, final String otherUserID) {
    // The SQL repeats both ids with their roles swapped, so it takes four arguments.
    final String _sql = "SELECT * FROM profile_views WHERE ((viewed_id = ? and viewer_id = ?) OR(viewed_id = ? and viewer_id = ?)) ORDER BY `at` DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (normalUserID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, normalUserID);
    }
    // Slots must follow the SQL order normal, other, other, normal. For normal "a" and other "b",
    // this matches views of a by b and views of b by a. Swapping the bindings of slots 3 and 4
    // would match only one direction, in both clauses.
    _argIndex = 2;
    if (otherUserID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, otherUserID);
    }
    _argIndex = 3;
    if (otherUserID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, otherUserID);
    }
    _argIndex = 4;
    if (normalUserID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, normalUserID);
    }
    // Room check that this blocking read is not made from inside a suspending transaction; the
    // same check precedes every query and insert here.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfViewerID = CursorUtil.getColumnIndexOrThrow(_cursor, "viewer_id");
      final int _cursorIndexOfViewedID = CursorUtil.getColumnIndexOrThrow(_cursor, "viewed_id");
      final int _cursorIndexOfViewAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      // Sized from the row count, so no match gives an empty array.
      final ProfileView[] _result = new ProfileView[_cursor.getCount()];
      int _index =0;
      while(_cursor.moveToNext()) {
        final ProfileView _item;
        final String _tmpViewerID;
        _tmpViewerID = _cursor.getString(_cursorIndexOfViewerID);
        final String _tmpViewedID;
        _tmpViewedID = _cursor.getString(_cursorIndexOfViewedID);
        final String _tmpExtraData;
        _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        // The constructor stamps viewAt with the current time, so the stored value must be
        // assigned after it. Dropping that assignment would report the read time instead of the
        // view time.
        _item = new ProfileView(_tmpViewerID,_tmpViewedID,_tmpExtraData);
        final Date _tmpViewAt;
        final Long _tmp;
        // A NULL `at` reaches the converter as null instead of being read with getLong.
        if (_cursor.isNull(_cursorIndexOfViewAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfViewAt);
        }
        _tmpViewAt = HaremTypeConverters.timestampToDate(_tmp);
        _item.viewAt = _tmpViewAt;
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProfileView[] getViewsOfUser(final String viewedID, final int limit) {
    // Views of one user, newest first and capped at limit; SQLite treats a negative limit as no
    // cap.
    final String _sql = "SELECT * FROM profile_views WHERE viewed_id = ? ORDER BY `at` DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (viewedID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, viewedID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfViewerID = CursorUtil.getColumnIndexOrThrow(_cursor, "viewer_id");
      final int _cursorIndexOfViewedID = CursorUtil.getColumnIndexOrThrow(_cursor, "viewed_id");
      final int _cursorIndexOfViewAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final ProfileView[] _result = new ProfileView[_cursor.getCount()];
      int _index =0;
      while(_cursor.moveToNext()) {
        final ProfileView _item;
        final String _tmpViewerID;
        _tmpViewerID = _cursor.getString(_cursorIndexOfViewerID);
        final String _tmpViewedID;
        _tmpViewedID = _cursor.getString(_cursorIndexOfViewedID);
        final String _tmpExtraData;
        _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        _item = new ProfileView(_tmpViewerID,_tmpViewedID,_tmpExtraData);
        final Date _tmpViewAt;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfViewAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfViewAt);
        }
        _tmpViewAt = HaremTypeConverters.timestampToDate(_tmp);
        _item.viewAt = _tmpViewAt;
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProfileView[] getViewsOfUserBefore(final String viewedID, final int limit,
      final Date date) {
    // Same as getViewsOfUser, but only views strictly older than date. Passing the oldest `at` of
    // the previous page continues without repeats. Any unreturned view sharing that exact
    // timestamp is skipped.
    final String _sql = "SELECT * FROM profile_views WHERE viewed_id = ? and `at` < ? ORDER BY `at` DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (viewedID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, viewedID);
    }
    _argIndex = 2;
    final Long _tmp;
    // If the converter maps the date to null, it is bound as NULL. Since `at` < NULL is never
    // true, the result is then empty.
    _tmp = HaremTypeConverters.dateToTimestamp(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfViewerID = CursorUtil.getColumnIndexOrThrow(_cursor, "viewer_id");
      final int _cursorIndexOfViewedID = CursorUtil.getColumnIndexOrThrow(_cursor, "viewed_id");
      final int _cursorIndexOfViewAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final ProfileView[] _result = new ProfileView[_cursor.getCount()];
      int _index =0;
      while(_cursor.moveToNext()) {
        final ProfileView _item;
        final String _tmpViewerID;
        _tmpViewerID = _cursor.getString(_cursorIndexOfViewerID);
        final String _tmpViewedID;
        _tmpViewedID = _cursor.getString(_cursorIndexOfViewedID);
        final String _tmpExtraData;
        _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        _item = new ProfileView(_tmpViewerID,_tmpViewedID,_tmpExtraData);
        final Date _tmpViewAt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfViewAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfViewAt);
        }
        _tmpViewAt = HaremTypeConverters.timestampToDate(_tmp_1);
        _item.viewAt = _tmpViewAt;
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertViews(final ProfileView... views) {
    // All views are inserted in one transaction, so one failure rolls back the whole batch.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProfileView.insert(views);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int viewsOfUserAfterDateCount(final String viewedID, final Date dateLastSeen) {
    final String _sql = "SELECT COUNT(*) FROM profile_views WHERE viewed_id = ? and `at` > ?;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null viewedID is bound as NULL, which matches no row, so the count is 0.
    if (viewedID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, viewedID);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = HaremTypeConverters.dateToTimestamp(dateLastSeen);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row even when nothing matches, so a miss reads 0 from that row. The
      // else branch covers only a cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
