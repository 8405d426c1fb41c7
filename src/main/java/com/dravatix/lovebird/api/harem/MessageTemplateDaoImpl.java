/*
 * Implements the message_templates data access against one RoomDatabase. Inserts go through a
 * reusable INSERT OR REPLACE adapter, and marking a template used goes through one shared UPDATE
 * statement. Each read maps cursor rows into new MessageTemplate objects column by column,
 * converting cached_at with HaremTypeConverters. getAndUseMessage runs the superclass logic inside
 * a single database transaction.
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

import java.util.Date;

public final class MessageTemplateDaoImpl extends MessageTemplateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MessageTemplate> __insertionAdapterOfMessageTemplate;

  private final SharedSQLiteStatement __preparedStmtOfMarkMessageUsed;

  public MessageTemplateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the fields to slots 1 to 6 in the column order of the query below. Null strings become
    // SQL NULL and isUsed becomes 1 or 0. cachedAt is converted to a Long, which is bound as NULL
    // if the converter returns null. A row with an existing id is replaced instead of duplicated.
    this.__insertionAdapterOfMessageTemplate = new EntityInsertionAdapter<MessageTemplate>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `message_templates` (`id`,`text`,`_t`,`is_used`,`cached_at`,`extra_data`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageTemplate value) {
        if (value._id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value._id);
        }
        if (value.messageText == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.messageText);
        }
        if (value._type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._type);
        }
        final int _tmp;
        _tmp = value.isUsed ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final Long _tmp_1;
        _tmp_1 = HaremTypeConverters.dateToTimestamp(value.cachedAt);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.extraData == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.extraData);
        }
      }
    };
    // Shared, so repeated markMessageUsed calls reuse one compiled UPDATE; every acquire must be
    // paired with a release.
    this.__preparedStmtOfMarkMessageUsed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE message_templates SET `is_used` = 1 WHERE `id` = ?";
        return _query;
      }
    };
  }

  @Override
  public MessageUseResult getAndUseMessage(final String[] _t,
      final MessageConsumer consumer) {
    // If the superclass call throws, setTransactionSuccessful is skipped and endTransaction rolls
    // back every write it made. Only a normal return commits.
    __db.beginTransaction();
    try {
      final MessageUseResult _result = super.getAndUseMessage(_t, consumer);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MessageTemplate getTemplateByID(final String id) {
    final String _sql = "SELECT * FROM message_templates WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_t");
      final int _cursorIndexOfIsUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_used");
      final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      final MessageTemplate _result;
      // Only the first matching row is read. With no match the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new MessageTemplate();
        _result._id = _cursor.getString(_cursorIndexOfId);
        _result.messageText = _cursor.getString(_cursorIndexOfMessageText);
        _result._type = _cursor.getString(_cursorIndexOfType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUsed);
        // Any nonzero stored value reads back as true.
        _result.isUsed = _tmp != 0;
        final Date _tmp_1;
        final Long _tmp_2;
        // A NULL cached_at reaches the converter as null instead of being read with getLong.
        if (_cursor.isNull(_cursorIndexOfCachedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCachedAt);
        }
        _tmp_1 = HaremTypeConverters.timestampToDate(_tmp_2);
        _result.cachedAt = _tmp_1;
        _result.extraData = _cursor.getString(_cursorIndexOfExtraData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MessageTemplate[] getXUnusedMessagesOfType(final int amount, final String[] _t) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The SQL is built per call because the IN list needs one placeholder per entry of _t. For two
    // entries and amount 5, the text ends in (?,?) ORDER BY `cached_at` DESC LIMIT ?; and has
    // three arguments: the entries at slots 1 and 2, and amount at slot 3.
    _stringBuilder.append(" FROM message_templates WHERE `is_used` = 0  and `_t` in (");
    final int _inputSize = _t.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY `cached_at` DESC LIMIT ");
    _stringBuilder.append("?");
    _stringBuilder.append(";");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : _t) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The limit always takes the slot right after the last IN placeholder.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, amount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_t");
      final int _cursorIndexOfIsUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "is_used");
      final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
      // Sized from the row count, newest cached_at first. The count is capped by amount unless
      // amount is negative, which SQLite treats as no cap. No match gives an empty array, not
      // null.
      final MessageTemplate[] _result = new MessageTemplate[_cursor.getCount()];
      int _index =0;
      while(_cursor.moveToNext()) {
        final MessageTemplate _item_1;
        _item_1 = new MessageTemplate();
        _item_1._id = _cursor.getString(_cursorIndexOfId);
        _item_1.messageText = _cursor.getString(_cursorIndexOfMessageText);
        _item_1._type = _cursor.getString(_cursorIndexOfType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUsed);
        _item_1.isUsed = _tmp != 0;
        final Date _tmp_1;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCachedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCachedAt);
        }
        _tmp_1 = HaremTypeConverters.timestampToDate(_tmp_2);
        _item_1.cachedAt = _tmp_1;
        _item_1.extraData = _cursor.getString(_cursorIndexOfExtraData);
        _result[_index] = _item_1;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertMessageTemplates(final MessageTemplate... messages) {
    // All templates are inserted in one transaction, so a failure on any of them rolls back the
    // whole batch.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageTemplate.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markMessageUsed(final String messageId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkMessageUsed.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL. Since `id` = NULL is never true, nothing is updated.
    if (messageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement is returned for reuse even when the update
      // throws.
      __preparedStmtOfMarkMessageUsed.release(_stmt);
    }
  }
}
