/*
 * Stores and reads like records in the `likes` table through Room. The constructor builds two
 * adapters once. One turns a Like into bound parameters for insert-or-replace, and the other turns
 * it into parameters for delete by the liker and liked id pair. Each query method binds its
 * arguments into a pooled RoomSQLiteQuery, runs it and maps cursor rows back into Like objects. It
 * then closes the cursor and releases the statement in a finally block. Dates cross the database
 * boundary only as Long values through HaremTypeConverters, and every write runs inside a
 * transaction so that a batch commits or rolls back as a whole.
 */
package com.dravatix.lovebird.api.harem;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;

public final class LikeDaoImpl extends LikeDao {
  /**
   * Database that every statement, cursor and adapter in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert statement; its bind method fills the placeholders once for each Like passed to
   * insertLikes.
   */
  private final EntityInsertionAdapter<Like> __insertionAdapterOfLike;

  /**
   * Reusable delete statement that matches rows only by liker and liked id, so the other fields of
   * the passed Like play no part.
   */
  private final EntityDeletionOrUpdateAdapter<Like> __deletionAdapterOfLike;

  public LikeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLike = new EntityInsertionAdapter<Like>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind: 1 liker_id, 2
        // liked_id, 3 at, 4 extra_data. OR REPLACE makes an insert that hits a unique constraint
        // overwrite the existing row instead of failing.
        return "INSERT OR REPLACE INTO `likes` (`liker_id`,`liked_id`,`at`,`extra_data`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Like value) {
        if (value.likerID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.likerID);
        }
        if (value.likedID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.likedID);
        }
        final Long _tmp;
        // The Date is stored as the Long that HaremTypeConverters returns, and a null return is
        // written as NULL. The ordering and comparison queries below therefore depend on that
        // converter's numbering.
        _tmp = HaremTypeConverters.dateToTimestamp(value.sentAt);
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
    this.__deletionAdapterOfLike = new EntityDeletionOrUpdateAdapter<Like>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `likes` WHERE `liker_id` = ? AND `liked_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Like value) {
        if (value.likerID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.likerID);
        }
        if (value.likedID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.likedID);
        }
      }
    };
  }

  @Override
  public void insertLikes(Like... likes) {
    // Room check that this blocking call is not made inside a coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    // All rows go in one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls the batch back, so either every Like is stored or none is.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLike.insert(likes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void Delete(Like[] likes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once per array element. A Like whose pair has no row deletes nothing, and
      // the removed-row count that handleMultiple returns is discarded.
      __deletionAdapterOfLike.handleMultiple(likes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Like[] getLikesOfUser(String ID, int limit) {
    // Returns the likes received by ID, newest first. With limit 20 at most 20 rows come back, and
    // SQLite treats a negative LIMIT as no limit.
    final String _sql = "SELECT * FROM likes WHERE liked_id = ? ORDER BY `at` DESC LIMIT ?";
    // The statement comes from a shared pool and must be released after use, which the finally
    // block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null ID binds NULL, and `liked_id = NULL` is never true in SQL, so the result is then an
    // empty array.
    if (ID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once before the loop; getColumnIndexOrThrow throws if the
      // result lacks one of them.
      final int _cursorIndexOfLikerID = CursorUtil.getColumnIndexOrThrow(_cursor, "liker_id");
      final int _cursorIndexOfLikedID = CursorUtil.getColumnIndexOrThrow(_cursor, "liked_id");
      final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      // The array is sized from the row count so that each row fills one slot; no rows yields a
      // zero-length array, never null.
      final Like[] _result = new Like[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Like _item;
        final String _tmpLikerID;
        _tmpLikerID = _cursor.getString(_cursorIndexOfLikerID);
        final String _tmpLikedID;
        _tmpLikedID = _cursor.getString(_cursorIndexOfLikedID);
        _item = new Like(_tmpLikerID,_tmpLikedID);
        final Date _tmpSentAt;
        final Long _tmp;
        // Checking isNull first keeps a NULL `at` from being read as a number, so the converter
        // receives null in that case.
        if (_cursor.isNull(_cursorIndexOfSentAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfSentAt);
        }
        _tmpSentAt = HaremTypeConverters.timestampToDate(_tmp);
        _item.sentAt = _tmpSentAt;
        _item.extraData = _cursor.getString(_cursorIndexOfExtraData);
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
  public int likerAfterDateCount(String userID, Date date) {
    // The comparison is strict, so a like whose `at` equals date is not counted. A null date binds
    // NULL, which makes the comparison never true and the count 0.
    final String _sql = "SELECT COUNT(*) FROM likes WHERE liked_id = ? and `at` > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userID);
    }
    _argIndex = 2;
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
      final int _result;
      // COUNT(*) always yields one row; the 0 fallback only covers a cursor that has no rows.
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

  @Override
  public int totalLikerCount(String ID) {
    // Counts every like received by ID with no date filter, so for the same user it is never below
    // likerAfterDateCount.
    final String _sql = "SELECT COUNT(*) FROM likes WHERE liked_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  @Override
  public Like getLike(String likerID, String likedID) {
    // Looks up the like from likerID to likedID. Only the first row is mapped, and null is
    // returned when there is none.
    final String _sql = "SELECT * FROM likes WHERE liker_id = ? and liked_id = ?;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (likerID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, likerID);
    }
    _argIndex = 2;
    if (likedID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, likedID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLikerID = CursorUtil.getColumnIndexOrThrow(_cursor, "liker_id");
      final int _cursorIndexOfLikedID = CursorUtil.getColumnIndexOrThrow(_cursor, "liked_id");
      final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final Like _result;
      if(_cursor.moveToFirst()) {
        final String _tmpLikerID;
        _tmpLikerID = _cursor.getString(_cursorIndexOfLikerID);
        final String _tmpLikedID;
        _tmpLikedID = _cursor.getString(_cursorIndexOfLikedID);
        _result = new Like(_tmpLikerID,_tmpLikedID);
        final Date _tmpSentAt;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfSentAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfSentAt);
        }
        _tmpSentAt = HaremTypeConverters.timestampToDate(_tmp);
        _result.sentAt = _tmpSentAt;
        _result.extraData = _cursor.getString(_cursorIndexOfExtraData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Like[] getLikesBetweenUsers(String lId, String likedId) {
    // Returns likes in both directions between the two users, newest first. Bindings 1 and 2 give
    // liked_id = lId and liker_id = likedId, and bindings 3 and 4 give the reverse. With lId "a"
    // and likedId "b", both a row where b liked a and a row where a liked b match.
    final String _sql = "SELECT * FROM likes WHERE(liked_id = ? AND liker_id = ?) OR (liked_id = ? AND liker_id = ?)ORDER BY `at` DESC;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (lId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lId);
    }
    _argIndex = 2;
    if (likedId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, likedId);
    }
    _argIndex = 3;
    if (likedId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, likedId);
    }
    _argIndex = 4;
    if (lId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLikerID = CursorUtil.getColumnIndexOrThrow(_cursor, "liker_id");
      final int _cursorIndexOfLikedID = CursorUtil.getColumnIndexOrThrow(_cursor, "liked_id");
      final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final Like[] _result = new Like[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Like _item;
        final String _tmpLikerID;
        _tmpLikerID = _cursor.getString(_cursorIndexOfLikerID);
        final String _tmpLikedID;
        _tmpLikedID = _cursor.getString(_cursorIndexOfLikedID);
        _item = new Like(_tmpLikerID,_tmpLikedID);
        final Date _tmpSentAt;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfSentAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfSentAt);
        }
        _tmpSentAt = HaremTypeConverters.timestampToDate(_tmp);
        _item.sentAt = _tmpSentAt;
        _item.extraData = _cursor.getString(_cursorIndexOfExtraData);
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
  public Like[] getLikesOfUserBefore(String userId, int limit, Date date) {
    // Pages backwards in time: rows strictly older than date, newest first, up to limit. Passing
    // the oldest `at` of one page as date fetches the next page, but any further row with exactly
    // that timestamp is skipped.
    final String _sql = "SELECT * FROM likes WHERE liked_id = ? and `at` < ? ORDER BY `at` DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    final Long _tmp;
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
      final int _cursorIndexOfLikerID = CursorUtil.getColumnIndexOrThrow(_cursor, "liker_id");
      final int _cursorIndexOfLikedID = CursorUtil.getColumnIndexOrThrow(_cursor, "liked_id");
      final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final Like[] _result = new Like[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final Like _item;
        final String _tmpLikerID;
        _tmpLikerID = _cursor.getString(_cursorIndexOfLikerID);
        final String _tmpLikedID;
        _tmpLikedID = _cursor.getString(_cursorIndexOfLikedID);
        _item = new Like(_tmpLikerID,_tmpLikedID);
        final Date _tmpSentAt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSentAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfSentAt);
        }
        _tmpSentAt = HaremTypeConverters.timestampToDate(_tmp_1);
        _item.sentAt = _tmpSentAt;
        _item.extraData = _cursor.getString(_cursorIndexOfExtraData);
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
  public void userLikeTransaction(String likerID, String likedID, LikeCallback callback) {
    // Runs the inherited LikeDao implementation inside one transaction. Its database work commits
    // only if it returns normally and is rolled back if it throws.
    __db.beginTransaction();
    try {
      super.userLikeTransaction(likerID, likedID, callback);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
