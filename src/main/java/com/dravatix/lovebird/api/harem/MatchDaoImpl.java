/*
 * Runs MatchDao's statements against the `matches` table through Room. The constructor builds one
 * insert-or-replace adapter that binds a MatchEntity's id, converted date and extra data. Each
 * read method binds its Date argument as a Long through HaremTypeConverters and walks the cursor
 * into MatchEntity objects. It then closes the cursor and releases the pooled statement in
 * finally. Because otherUserID is the table's primary key, the table holds at most one match per
 * other user.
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

public final class MatchDaoImpl extends MatchDao {
  /**
   * Database that every statement and the insert adapter run against.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MatchEntity> __insertionAdapterOfMatchEntity;

  public MatchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMatchEntity = new EntityInsertionAdapter<MatchEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders follow this column order: 1 otherUserID, 2 at, 3 extra_data. Since
        // otherUserID is the primary key, inserting a match for a user already present replaces
        // that row, updating its date and extra data.
        return "INSERT OR REPLACE INTO `matches` (`otherUserID`,`at`,`extra_data`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MatchEntity value) {
        if (value.otherUserID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.otherUserID);
        }
        final Long _tmp;
        // matchAt goes through the same converter that the queries use, so comparisons on `at`
        // line up with these stored values.
        _tmp = HaremTypeConverters.dateToTimestamp(value.matchAt);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.extraData == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.extraData);
        }
      }
    };
  }

  @Override
  public void insertMatch(MatchEntity match) {
    __db.assertNotSuspendingTransaction();
    // The single insert runs inside a transaction, so if it throws, the transaction ends without
    // success and nothing is written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMatchEntity.insert(match);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MatchEntity[] getMatchesOfUserAfter(Date after) {
    // Returns matches strictly later than after, newest first, with no limit. A null after binds
    // NULL, so no row matches and an empty array is returned.
    final String _sql = "SELECT * FROM matches WHERE `at` > ? ORDER BY `at` DESC;";
    // The statement is pooled, so it is released in finally and can then be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = HaremTypeConverters.dateToTimestamp(after);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once, and a missing column throws before any row is
      // read.
      final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserID");
      final int _cursorIndexOfMatchAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      // One slot per row; zero rows gives an empty array rather than null.
      final MatchEntity[] _result = new MatchEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final MatchEntity _item;
        final String _tmpOtherUserID;
        _tmpOtherUserID = _cursor.getString(_cursorIndexOfOtherUserID);
        final String _tmpExtraData;
        _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        // The constructor stamps matchAt with the current time. The stored value assigned below
        // then overwrites it, so a loaded match keeps its recorded date.
        _item = new MatchEntity(_tmpOtherUserID,_tmpExtraData);
        final Date _tmpMatchAt;
        final Long _tmp_1;
        // isNull is checked first so that a NULL `at` reaches the converter as null instead of as
        // a number.
        if (_cursor.isNull(_cursorIndexOfMatchAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfMatchAt);
        }
        _tmpMatchAt = HaremTypeConverters.timestampToDate(_tmp_1);
        _item.matchAt = _tmpMatchAt;
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

    @Override
    public MatchEntity[] getMatchesOfUser() {
        final String _sql = "SELECT * FROM matches ORDER BY `at` DESC;";
        // The query has no placeholders, so the pooled statement is acquired with zero arguments
        // and nothing is bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserID");
            final int _cursorIndexOfMatchAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final MatchEntity[] _result = new MatchEntity[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
                final MatchEntity _item;
                final String _tmpOtherUserID;
                _tmpOtherUserID = _cursor.getString(_cursorIndexOfOtherUserID);
                final String _tmpExtraData;
                _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
                _item = new MatchEntity(_tmpOtherUserID,_tmpExtraData);
                final Date _tmpMatchAt;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfMatchAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfMatchAt);
                }
                _tmpMatchAt = HaremTypeConverters.timestampToDate(_tmp);
                _item.matchAt = _tmpMatchAt;
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public MatchEntity[] getMatchesOfUserBefore(Date date) {
        // Returns every match strictly older than date, newest first, with no LIMIT; a match whose
        // `at` equals date is excluded.
        final String _sql = "SELECT * FROM matches WHERE `at` < ? ORDER BY `at` DESC;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final Long _tmp;
        _tmp = HaremTypeConverters.dateToTimestamp(date);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserID");
            final int _cursorIndexOfMatchAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final MatchEntity[] _result = new MatchEntity[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
                final MatchEntity _item;
                final String _tmpOtherUserID;
                _tmpOtherUserID = _cursor.getString(_cursorIndexOfOtherUserID);
                final String _tmpExtraData;
                _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
                _item = new MatchEntity(_tmpOtherUserID,_tmpExtraData);
                final Date _tmpMatchAt;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfMatchAt)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfMatchAt);
                }
                _tmpMatchAt = HaremTypeConverters.timestampToDate(_tmp_1);
                _item.matchAt = _tmpMatchAt;
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

  @Override
  public int matchesAfterDateCount(Date dateLastSeen) {
    // Counts matches strictly after dateLastSeen. For example, with stored `at` values 5, 10 and
    // 15 and a dateLastSeen that converts to 10, the result is 1.
    final String _sql = "SELECT COUNT(*) FROM matches WHERE `at` > ?;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
      // COUNT(*) always returns one row; 0 is only a fallback for an empty cursor.
      if (_cursor.moveToFirst()) {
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
