/*
 * Implements the download source queries directly against Room's database object. Inserts bind
 * each field into a fixed INSERT OR IGNORE through an insertion adapter. Single-URL updates reuse
 * one shared prepared statement, while multi-URL updates build a statement with one placeholder
 * per URL. The lookup binds the type, reads only the first row and maps its columns back to a
 * DownloadSource. Each write runs in its own transaction after checking that the caller is not
 * inside a suspending transaction. Dates pass through HaremTypeConverters as epoch milliseconds.
 */
package com.dravatix.lovebird.api.harem;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadSourceDaoImpl extends DownloadSourceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DownloadSource> __insertionAdapterOfDownloadSource;

  // Acquired and released around each markSourceDown call, so the compiled UPDATE is reused
  // between calls.
  private final SharedSQLiteStatement __preparedStmtOfMarkSourceDown;

  public DownloadSourceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadSource = new EntityInsertionAdapter<DownloadSource>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE leaves an existing row for the same url untouched, including its is_down
        // value.
        return "INSERT OR IGNORE INTO `download_sources` (`url`,`is_down`,`type`,`timestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadSource value) {
        // Placeholders are 1-based and follow the column order in the query: url, is_down, type,
        // timestamp.
        if (value.url == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.url);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The lookup reads any
        // nonzero value back as true.
        _tmp = value.isDownloaded ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        // A null date is stored as NULL. Any other date is stored as milliseconds since the epoch.
        final Long _tmp_1 = HaremTypeConverters.dateToTimestamp(value.timestamp);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfMarkSourceDown = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_sources SET `is_down` = 1 WHERE url = ?";
        return _query;
      }
    };
  }

  @Override
  void insertSources(DownloadSource... downloadSources) {
    __db.assertNotSuspendingTransaction();
    // All sources in the varargs are written in one transaction. If an insert throws,
    // setTransactionSuccessful is skipped and none of them are kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadSource.insert(downloadSources);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void markSourceDown(String url) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound fresh on each call. The finally block returns it for reuse
    // even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSourceDown.acquire();
    int _argIndex = 1;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkSourceDown.release(_stmt);
    }
  }

  @Override
  void markSourcesDown(String[] URLs) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE download_sources SET `is_down` = 1 WHERE url in (");
    // The IN list length depends on the array, so the SQL is built per call: three URLs give url
    // in (?,?,?), and an empty array adds no placeholders.
    final int _inputSize = URLs.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // URLs bind in array order to placeholders 1 through n, matching the placeholders appended
    // above.
    for (String _item : URLs) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  DownloadSource getAvailableDownloadSourcesWithType(String type) {
    final String _sql = "SELECT * FROM download_sources WHERE `type` = ? AND `is_down` = 0 ORDER BY `timestamp` ASC;";
    // A pooled query with one argument slot for the type, released in the finally block after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type binds NULL, and type = NULL matches no row in SQL, so the lookup then returns
    // null.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before reading, and the lookup throws if a
      // column is absent from the result.
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_down");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final DownloadSource _result;
      // Only the first row is mapped. The ORDER BY makes it the oldest available source, and an
      // empty result gives null.
      if (_cursor.moveToFirst()) {
        _result = new DownloadSource();
        _result.url = _cursor.getString(_cursorIndexOfUrl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _result.isDownloaded = _tmp != 0;
        _result.type = _cursor.getString(_cursorIndexOfType);
        final Long _tmp_1;
        // A NULL timestamp column yields a null Date rather than the epoch start that getLong
        // would read.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _result.timestamp = HaremTypeConverters.timestampToDate(_tmp_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
