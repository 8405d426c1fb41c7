/*
 * Stores conversation messages and per-conversation statuses in two SQLite tables, conv_messages
 * and conv_statuses, through the Room database passed to the constructor. Writes go through
 * insertion adapters or shared prepared statements, and each write runs inside a transaction that
 * rolls back if the statement throws. Reads bind their parameters into pooled queries, walk the
 * cursor, and copy each column into new item objects, turning 0/1 integers into booleans and Long
 * values into Dates through HaremTypeConverters. Several public methods only wrap the parent's
 * logic in one transaction, so the parent's calls back into this object commit or roll back
 * together. Each acquired statement, query and cursor is released in a finally block.
 */
package com.dravatix.lovebird.api.harem;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;

@SuppressWarnings({"unchecked", "deprecation", "CanBeFinal"})
public final class ConversationDaoImpl extends ConversationDao {

    // Every statement, query and transaction in this class runs against this one database, so all
    // methods share its transaction state.
    private final RoomDatabase __db;
    // Writes ConvMessageItem rows. The bind order in its bind method must match the nine-column
    // list in its query.
    private final EntityInsertionAdapter<ConvMessageItem> __insertionAdapterOfAPIConversationMessageItem;
    // Writes ConversationStatusItem rows with the same pattern over six columns.
    private final EntityInsertionAdapter<ConversationStatusItem> __insertionAdapterOfAPIConversationStatusItem;
    // Compiled UPDATE statements reused across calls. Each acquire is paired with a release in a
    // finally block, which hands the statement back for the next call.
    private final SharedSQLiteStatement __preparedStmtOf_markConversationSeenHelper;
    private final SharedSQLiteStatement __preparedStmtOf_markConversationUnseenHelper;
    // Table-clearing statements. They take no parameters, so nothing is bound before they run.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllMessages;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllStatuses;

    // Builds the two insertion adapters and four shared statements up front against the given
    // database. Each one only supplies query text and binding logic for later calls.
    public ConversationDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAPIConversationMessageItem = new EntityInsertionAdapter<ConvMessageItem>(__db) {

            @Override
            public String createQuery() {
                // OR REPLACE means a row that conflicts on a uniqueness constraint is deleted and
                // replaced instead of failing the insert, so a repeated insert overwrites the
                // stored row.
                return "INSERT OR REPLACE INTO `conv_messages` (`id`,`from_server`,`timestamp`,`user_id`,`conv_id`,`owner`,`type`,`temp_id`,`rawData`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConvMessageItem value) {
                // Placeholder 1 is the id column. Each nullable String binds SQL NULL explicitly
                // because bindString rejects a null value.
                if (value.messageID == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.messageID);
                }

                final int _tmp;
                // The from_server boolean is stored as 1 or 0. The readers later treat any nonzero
                // value as true.
                _tmp = value.isFromServer ? 1 : 0;
                stmt.bindLong(2, _tmp);

                // The Date is converted through HaremTypeConverters. A null result is stored as
                // SQL NULL, which the readers' ordering and comparisons handle separately from
                // real values.
                final Long _tmp_1 = HaremTypeConverters.dateToTimestamp(value.timestamp);
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }

                if (value.otherUserID == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.otherUserID);
                }

                if (value.conversationID == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.conversationID);
                }

                // ownerType and messageType are ints widened to long. They have no NULL branch, so
                // the columns always receive a number from this adapter.
                stmt.bindLong(6, value.ownerType);

                stmt.bindLong(7, value.messageType);

                // temp_id is placeholder 8 because it is the eighth entry in the column list.
                // Placeholder numbers must follow that list, not the order of fields in the item.
                if (value.templateID == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.templateID);
                }

                if (value.rawData == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.rawData);
                }
            }
        };
        this.__insertionAdapterOfAPIConversationStatusItem = new EntityInsertionAdapter<ConversationStatusItem>(__db) {

            @Override
            public String createQuery() {
                // A conflicting row is replaced whole, so every column, including rawData, takes
                // the incoming values instead of being merged with the old row.
                return "INSERT OR REPLACE INTO `conv_statuses` (`id`,`timestamp`,`is_seen`,`from_server`,`last_message_id`,`rawData`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConversationStatusItem value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }

                final Long _tmp;
                // The status timestamp goes through the same converter as message timestamps and
                // binds NULL when the converter returns null.
                _tmp = HaremTypeConverters.dateToTimestamp(value.timestamp);
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }

                final int _tmp_1;
                // is_seen and from_server each become 1 or 0, which getUnseenStatusCount and the
                // seen/unseen updates rely on.
                _tmp_1 = value.isSeen ? 1 : 0;
                stmt.bindLong(3, _tmp_1);

                final int _tmp_2;
                _tmp_2 = value.isFromServer ? 1 : 0;
                stmt.bindLong(4, _tmp_2);

                // last_message_id and rawData may be null and are then stored as SQL NULL.
                if (value.lastMessageID == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.lastMessageID);
                }

                if (value.rawData == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.rawData);
                }
            }
        };
        this.__preparedStmtOf_markConversationSeenHelper = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets is_seen to 1 and overwrites rawData in one statement. The rawData
                // placeholder comes first, so callers bind the JSON at index 1 and the id at index
                // 2.
                final String _query = "UPDATE conv_statuses SET `is_seen` = 1, `rawData` = ? WHERE `id` = ?";
                return _query;
            }
        };
        this.__preparedStmtOf_markConversationUnseenHelper = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Same as the seen statement but writes 0. Both change only the row whose id
                // equals the bound value, so an unknown id changes nothing.
                final String _query = "UPDATE conv_statuses SET `is_seen` = 0, `rawData` = ? WHERE `id` = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllMessages = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause this removes every message row.
                final String _query = "DELETE FROM `conv_messages`;";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllStatuses = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Likewise removes every status row and leaves conv_messages as it is.
                final String _query = "DELETE FROM `conv_statuses`;";
                return _query;
            }
        };
    }

    @Override
    void _markConversationSeenHelper(final String id, final String newJSON) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOf_markConversationSeenHelper.acquire();
        int _argIndex = 1;
        // newJSON goes to index 1 because rawData's placeholder comes before id's in the SQL.
        // Swapping the two would write the id into rawData and match on the JSON.
        if (newJSON == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newJSON);
        }
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        // The update runs in its own transaction. If another transaction is already open it nests
        // inside it, and a failure here keeps the outer one from committing.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; an exception from the
            // update skips that call and rolls the change back. The statement is released after
            // the transaction ends, whether or not the update succeeded.
            __db.endTransaction();
            __preparedStmtOf_markConversationSeenHelper.release(_stmt);
        }
    }

    @Override
    void _markConversationUnseenHelper(final String id, final String newJSON) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOf_markConversationUnseenHelper.acquire();
        int _argIndex = 1;
        if (newJSON == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newJSON);
        }
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        // Same transaction and release pattern as the seen helper. A thrown update leaves the row
        // unchanged.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOf_markConversationUnseenHelper.release(_stmt);
        }
    }

    @Override
    public boolean addNewLocalMessage(final String messageID, final String toUserID,
                                      final String conversationID, final MessageNotifier notifier) {
        __db.beginTransaction();
        try {
            // The parent's boolean result is returned unchanged, but only after the transaction is
            // marked successful.
            final boolean _result = super.addNewLocalMessage(messageID, toUserID, conversationID, notifier);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllMessages() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMessages.acquire();
        __db.beginTransaction();
        try {
            // A failure here rolls back, leaving all messages in place rather than a partly
            // deleted table.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllMessages.release(_stmt);
        }
    }

    @Override
    public void deleteAllStatuses() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStatuses.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllStatuses.release(_stmt);
        }
    }

    @Override
    public ConvMessageItem[] getMessages(final String userID, final int offset) {
        // Under DESC, SQLite places rows with a NULL timestamp after all dated rows.
        final String _sql = "SELECT * FROM conv_messages WHERE `user_id` = ? ORDER BY `timestamp` DESC LIMIT ?;";
        // The 2 is the number of placeholders, user_id and the limit. The pooled query must be
        // released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null userID binds NULL, and user_id = NULL is never true in SQL, so a null user yields
        // an empty array rather than the rows that have no user.
        if (userID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userID);
        }
        _argIndex = 2;
        // SQLite treats a negative LIMIT as no limit, so offset -1 returns every message for the
        // user.
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        // The query runs on the calling thread. The cursor is closed and the query released in
        // finally even if mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws here rather than partway through the rows.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfIsFromServer = CursorUtil.getColumnIndexOrThrow(_cursor, "from_server");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfConversationID = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_id");
            final int _cursorIndexOfOwnerType = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTemplateID = CursorUtil.getColumnIndexOrThrow(_cursor, "temp_id");
            final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
            // The array is sized from the cursor's row count and filled in cursor order, so index
            // 0 holds the newest message.
            final ConvMessageItem[] _result = new ConvMessageItem[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final ConvMessageItem _item;
                _item = new ConvMessageItem();
                // Nullable text columns are checked with isNull first, so a NULL stays null
                // instead of being read as a String.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.messageID = null;
                } else {
                    _item.messageID = _cursor.getString(_cursorIndexOfId);
                }
                final boolean _tmpIsFromServer;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFromServer);
                // Any nonzero integer reads back as true. A stored 1 and a stored 2 both give
                // isFromServer true, and 0 gives false.
                _tmpIsFromServer = _tmp != 0;
                _item.isFromServer = _tmpIsFromServer;
                final Date _tmpTimestamp;
                final Long _tmp_1;
                // A NULL timestamp passes null to timestampToDate instead of going through
                // getLong.
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _tmpTimestamp = HaremTypeConverters.timestampToDate(_tmp_1);
                _item.timestamp = _tmpTimestamp;
                if (_cursor.isNull(_cursorIndexOfOtherUserID)) {
                    _item.otherUserID = null;
                } else {
                    _item.otherUserID = _cursor.getString(_cursorIndexOfOtherUserID);
                }
                if (_cursor.isNull(_cursorIndexOfConversationID)) {
                    _item.conversationID = null;
                } else {
                    _item.conversationID = _cursor.getString(_cursorIndexOfConversationID);
                }
                // owner and type are read without a NULL check, matching the plain ints they were
                // written from.
                _item.ownerType = _cursor.getInt(_cursorIndexOfOwnerType);
                _item.messageType = _cursor.getInt(_cursorIndexOfMessageType);
                if (_cursor.isNull(_cursorIndexOfTemplateID)) {
                    _item.templateID = null;
                } else {
                    _item.templateID = _cursor.getString(_cursorIndexOfTemplateID);
                }
                if (_cursor.isNull(_cursorIndexOfRawData)) {
                    _item.rawData = null;
                } else {
                    _item.rawData = _cursor.getString(_cursorIndexOfRawData);
                }
                // _index advances only after a row is stored, so it ends equal to the array
                // length.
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
    public ConvMessageItem[] getMessagesBefore(final String userID, final int offset,
                                               final Date before) {
        final String _sql = "SELECT * FROM conv_messages WHERE `user_id` = ? and `timestamp` < ? ORDER BY `timestamp` DESC LIMIT ?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (userID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userID);
        }
        _argIndex = 2;
        // before goes through the same converter used on insert, so it is compared in the stored
        // form. A null before binds NULL, and timestamp < NULL is never true, so the result is
        // empty.
        final Long _tmp = HaremTypeConverters.dateToTimestamp(before);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        // The third placeholder is again the row cap, not a skip count.
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfIsFromServer = CursorUtil.getColumnIndexOrThrow(_cursor, "from_server");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfConversationID = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_id");
            final int _cursorIndexOfOwnerType = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTemplateID = CursorUtil.getColumnIndexOrThrow(_cursor, "temp_id");
            final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
            // Rows arrive newest first, so index 0 is the message closest to before.
            final ConvMessageItem[] _result = new ConvMessageItem[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final ConvMessageItem _item;
                _item = new ConvMessageItem();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.messageID = null;
                } else {
                    _item.messageID = _cursor.getString(_cursorIndexOfId);
                }
                final boolean _tmpIsFromServer;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFromServer);
                _tmpIsFromServer = _tmp_1 != 0;
                _item.isFromServer = _tmpIsFromServer;
                final Date _tmpTimestamp;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _tmpTimestamp = HaremTypeConverters.timestampToDate(_tmp_2);
                _item.timestamp = _tmpTimestamp;
                if (_cursor.isNull(_cursorIndexOfOtherUserID)) {
                    _item.otherUserID = null;
                } else {
                    _item.otherUserID = _cursor.getString(_cursorIndexOfOtherUserID);
                }
                if (_cursor.isNull(_cursorIndexOfConversationID)) {
                    _item.conversationID = null;
                } else {
                    _item.conversationID = _cursor.getString(_cursorIndexOfConversationID);
                }
                _item.ownerType = _cursor.getInt(_cursorIndexOfOwnerType);
                _item.messageType = _cursor.getInt(_cursorIndexOfMessageType);
                if (_cursor.isNull(_cursorIndexOfTemplateID)) {
                    _item.templateID = null;
                } else {
                    _item.templateID = _cursor.getString(_cursorIndexOfTemplateID);
                }
                if (_cursor.isNull(_cursorIndexOfRawData)) {
                    _item.rawData = null;
                } else {
                    _item.rawData = _cursor.getString(_cursorIndexOfRawData);
                }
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
    public ConvMessageItem[] getNonServerMessages(final String userID) {
        // With ascending order, SQLite puts NULL timestamps before every dated row, so undated
        // messages come first.
        final String _sql = "SELECT * FROM conv_messages WHERE `user_id` = ? and `from_server` = 0 ORDER BY `timestamp` LIMIT 20;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // As in the other readers, a null userID matches no rows.
        if (userID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userID);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfIsFromServer = CursorUtil.getColumnIndexOrThrow(_cursor, "from_server");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfConversationID = CursorUtil.getColumnIndexOrThrow(_cursor, "conv_id");
            final int _cursorIndexOfOwnerType = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTemplateID = CursorUtil.getColumnIndexOrThrow(_cursor, "temp_id");
            final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
            // The array length is at most 20 because of the fixed LIMIT.
            final ConvMessageItem[] _result = new ConvMessageItem[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final ConvMessageItem _item;
                _item = new ConvMessageItem();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.messageID = null;
                } else {
                    _item.messageID = _cursor.getString(_cursorIndexOfId);
                }
                final boolean _tmpIsFromServer;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFromServer);
                _tmpIsFromServer = _tmp != 0;
                _item.isFromServer = _tmpIsFromServer;
                final Date _tmpTimestamp;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _tmpTimestamp = HaremTypeConverters.timestampToDate(_tmp_1);
                _item.timestamp = _tmpTimestamp;
                if (_cursor.isNull(_cursorIndexOfOtherUserID)) {
                    _item.otherUserID = null;
                } else {
                    _item.otherUserID = _cursor.getString(_cursorIndexOfOtherUserID);
                }
                if (_cursor.isNull(_cursorIndexOfConversationID)) {
                    _item.conversationID = null;
                } else {
                    _item.conversationID = _cursor.getString(_cursorIndexOfConversationID);
                }
                _item.ownerType = _cursor.getInt(_cursorIndexOfOwnerType);
                _item.messageType = _cursor.getInt(_cursorIndexOfMessageType);
                if (_cursor.isNull(_cursorIndexOfTemplateID)) {
                    _item.templateID = null;
                } else {
                    _item.templateID = _cursor.getString(_cursorIndexOfTemplateID);
                }
                if (_cursor.isNull(_cursorIndexOfRawData)) {
                    _item.rawData = null;
                } else {
                    _item.rawData = _cursor.getString(_cursorIndexOfRawData);
                }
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
    public ConversationStatusItem getStatus(final String convID) {
        final String _sql = "SELECT * FROM conv_statuses WHERE `id` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (convID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, convID);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "is_seen");
            final int _cursorIndexOfIsFromServer = CursorUtil.getColumnIndexOrThrow(_cursor, "from_server");
            final int _cursorIndexOfLastMessageID = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_id");
            final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
            final ConversationStatusItem _result;
            // moveToFirst returns false on an empty cursor, which is how the null result arises.
            if (_cursor.moveToFirst()) {
                _result = new ConversationStatusItem();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getString(_cursorIndexOfId);
                }
                final Date _tmpTimestamp;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _tmpTimestamp = HaremTypeConverters.timestampToDate(_tmp);
                _result.timestamp = _tmpTimestamp;
                final boolean _tmpIsSeen;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSeen);
                // is_seen follows the same rule as from_server: zero is false, anything else is
                // true.
                _tmpIsSeen = _tmp_1 != 0;
                _result.isSeen = _tmpIsSeen;
                final boolean _tmpIsFromServer;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromServer);
                _tmpIsFromServer = _tmp_2 != 0;
                _result.isFromServer = _tmpIsFromServer;
                if (_cursor.isNull(_cursorIndexOfLastMessageID)) {
                    _result.lastMessageID = null;
                } else {
                    _result.lastMessageID = _cursor.getString(_cursorIndexOfLastMessageID);
                }
                if (_cursor.isNull(_cursorIndexOfRawData)) {
                    _result.rawData = null;
                } else {
                    _result.rawData = _cursor.getString(_cursorIndexOfRawData);
                }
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
    public ConversationStatusItem[] getStatuses(final int offset) {
        final String _sql = "SELECT * FROM conv_statuses ORDER BY `timestamp` DESC LIMIT ?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The only placeholder is the cap, so a negative value returns the whole table.
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "is_seen");
            final int _cursorIndexOfIsFromServer = CursorUtil.getColumnIndexOrThrow(_cursor, "from_server");
            final int _cursorIndexOfLastMessageID = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_id");
            final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
            // The array length equals the cursor's row count, and 0 rows gives an empty array
            // rather than null.
            final ConversationStatusItem[] _result = new ConversationStatusItem[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final ConversationStatusItem _item;
                _item = new ConversationStatusItem();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                final Date _tmpTimestamp;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _tmpTimestamp = HaremTypeConverters.timestampToDate(_tmp);
                _item.timestamp = _tmpTimestamp;
                final boolean _tmpIsSeen;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSeen);
                _tmpIsSeen = _tmp_1 != 0;
                _item.isSeen = _tmpIsSeen;
                final boolean _tmpIsFromServer;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromServer);
                _tmpIsFromServer = _tmp_2 != 0;
                _item.isFromServer = _tmpIsFromServer;
                if (_cursor.isNull(_cursorIndexOfLastMessageID)) {
                    _item.lastMessageID = null;
                } else {
                    _item.lastMessageID = _cursor.getString(_cursorIndexOfLastMessageID);
                }
                if (_cursor.isNull(_cursorIndexOfRawData)) {
                    _item.rawData = null;
                } else {
                    _item.rawData = _cursor.getString(_cursorIndexOfRawData);
                }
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
    public ConversationStatusItem[] getStatusesBefore(final int offset, final Date before) {
        // Continues status paging with rows strictly older than before, newest first, capped at
        // offset. A null before yields no rows because a comparison with NULL is never true.
        final String _sql = "SELECT * FROM conv_statuses WHERE `timestamp` < ? ORDER BY `timestamp` DESC LIMIT ?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The converter result keeps the cutoff in the same stored form as the timestamp column.
        final Long _tmp = HaremTypeConverters.dateToTimestamp(before);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "is_seen");
            final int _cursorIndexOfIsFromServer = CursorUtil.getColumnIndexOrThrow(_cursor, "from_server");
            final int _cursorIndexOfLastMessageID = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_id");
            final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
            // Elements appear in descending timestamp order, so the last element is the oldest and
            // is the natural cutoff for the next page.
            final ConversationStatusItem[] _result = new ConversationStatusItem[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final ConversationStatusItem _item;
                _item = new ConversationStatusItem();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                final Date _tmpTimestamp;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _tmpTimestamp = HaremTypeConverters.timestampToDate(_tmp_1);
                _item.timestamp = _tmpTimestamp;
                final boolean _tmpIsSeen;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsSeen);
                _tmpIsSeen = _tmp_2 != 0;
                _item.isSeen = _tmpIsSeen;
                final boolean _tmpIsFromServer;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsFromServer);
                _tmpIsFromServer = _tmp_3 != 0;
                _item.isFromServer = _tmpIsFromServer;
                if (_cursor.isNull(_cursorIndexOfLastMessageID)) {
                    _item.lastMessageID = null;
                } else {
                    _item.lastMessageID = _cursor.getString(_cursorIndexOfLastMessageID);
                }
                if (_cursor.isNull(_cursorIndexOfRawData)) {
                    _item.rawData = null;
                } else {
                    _item.rawData = _cursor.getString(_cursorIndexOfRawData);
                }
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
    public int getUnseenStatusCount() {
        final String _sql = "SELECT COUNT(`id`) FROM conv_statuses WHERE `is_seen` = 0;";
        // No placeholders, so the pooled query is acquired with 0 arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // An aggregate without GROUP BY yields exactly one row, so the else branch only covers
            // an unexpected empty cursor. An empty table still returns 0 through getInt.
            if (_cursor.moveToFirst()) {
                // Column 0 is the only column the COUNT query produces.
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
    public void insertMessages(final ConvMessageItem... messages) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The adapter binds and executes each message in turn with the same compiled INSERT OR
            // REPLACE statement.
            __insertionAdapterOfAPIConversationMessageItem.insert(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertStatuses(final ConversationStatusItem... statuses) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAPIConversationStatusItem.insert(statuses);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertStatusesTransaction(final StatusLookup statusLookup,
                                          final ConversationStatusItem... statuses) {
        __db.beginTransaction();
        try {
            super.insertStatusesTransaction(statusLookup, statuses);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public boolean markConversationSeen(final String convID) {
        __db.beginTransaction();
        try {
            // An exception here skips setTransactionSuccessful, so endTransaction rolls back every
            // change made during the call.
            final boolean _result = super.markConversationSeen(convID);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public boolean markConversationUnseen(final String convID) {
        __db.beginTransaction();
        try {
            final boolean _result = super.markConversationUnseen(convID);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ConversationStatusItem[] getStatuses() {
        // Unlike the overload that takes offset, there is no LIMIT, so the result can be
        // arbitrarily large.
        final String _sql = "SELECT * FROM conv_statuses ORDER BY `timestamp` DESC;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "is_seen");
            final int _cursorIndexOfIsFromServer = CursorUtil.getColumnIndexOrThrow(_cursor, "from_server");
            final int _cursorIndexOfLastMessageID = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_id");
            final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
            // An empty table gives an empty array, never null.
            final ConversationStatusItem[] _result = new ConversationStatusItem[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final ConversationStatusItem _item;
                _item = new ConversationStatusItem();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                final Date _tmpTimestamp;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                // Timestamps go through the same null-aware conversion as in the other status
                // readers, so a NULL column becomes whatever timestampToDate returns for null.
                _tmpTimestamp = HaremTypeConverters.timestampToDate(_tmp);
                _item.timestamp = _tmpTimestamp;
                final boolean _tmpIsSeen;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsSeen);
                _tmpIsSeen = _tmp_1 != 0;
                _item.isSeen = _tmpIsSeen;
                final boolean _tmpIsFromServer;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromServer);
                _tmpIsFromServer = _tmp_2 != 0;
                _item.isFromServer = _tmpIsFromServer;
                if (_cursor.isNull(_cursorIndexOfLastMessageID)) {
                    _item.lastMessageID = null;
                } else {
                    _item.lastMessageID = _cursor.getString(_cursorIndexOfLastMessageID);
                }
                if (_cursor.isNull(_cursorIndexOfRawData)) {
                    _item.rawData = null;
                } else {
                    _item.rawData = _cursor.getString(_cursorIndexOfRawData);
                }
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
