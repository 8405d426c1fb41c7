/*
 * Implements the UserDao queries on the users table with Room's low-level API: each method binds
 * its arguments to a SQL statement, runs it, and maps cursor rows back into ApiHaremUser objects.
 * Each row has an `order` used for paging and a process_state; the load and count queries select
 * state 1, and markUsersProcessed sets state 2. Writes run in transactions that commit only when
 * the statement finishes. Statements with fixed text are prepared once and reused, while queries
 * with an IN list are rebuilt on each call to fit the number of arguments. The two
 * userProcessHelper overrides run the inherited logic inside one transaction.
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

public final class UserDaoImpl extends UserDao {

    /**
     * Database every statement and transaction in this class runs against.
     */
    private final RoomDatabase db;

    /**
     * Writes whole ApiHaremUser objects with the insert statement built below.
     */
    private final EntityInsertionAdapter<ApiHaremUser> insertionAdapterOfApiHaremUser;

    /**
     * Reusable compiled DELETE statement; acquire and release bracket each use.
     */
    private final SharedSQLiteStatement deleteAllUsersStatement;

    /**
     * Reusable compiled UPDATE of extra_data; acquire and release bracket each use.
     */
    private final SharedSQLiteStatement updateUserProfileStatement;

    public UserDaoImpl(RoomDatabase __db) {
        this.db = __db;
        // INSERT OR REPLACE means inserting a user whose id already exists replaces the whole row,
        // including its order and process_state.
        this.insertionAdapterOfApiHaremUser = new EntityInsertionAdapter<ApiHaremUser>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `users` (`id`,`flow_code`,`cached_at`,`order`,`process_state`,`extra_data`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ApiHaremUser value) {
                // Parameters are bound by position in the column list above: 1 id, 2 flow_code, 3
                // cached_at, 4 order, 5 process_state, 6 extra_data; null strings are bound as SQL
                // NULL.
                if (value.uid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uid);
                }
                if (value.flowCode == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.flowCode);
                }
                // cachedAt is stored as a Long from the converter, and a null Long becomes a NULL
                // column.
                final Long _tmp = HaremTypeConverters.dateToTimestamp(value.cachedAt);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                // order and processState are primitives, so they are bound on every insert with no
                // null check.
                stmt.bindLong(4, value.order);
                stmt.bindLong(5, value.processState);
                if (value.extraData == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.extraData);
                }
            }
        };
        this.deleteAllUsersStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM `users`;";
                return _query;
            }
        };
        this.updateUserProfileStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE users SET `extra_data` = ? WHERE `id` = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertUsers(ApiHaremUser... users) {
        db.assertNotSuspendingTransaction();
        // All given users are inserted in one transaction: if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
        db.beginTransaction();
        try {
            insertionAdapterOfApiHaremUser.insert(users);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteAllUsers() {
        db.assertNotSuspendingTransaction();
        // The shared statement is released in the finally block even when the delete fails, so
        // later calls can acquire it again.
        final SupportSQLiteStatement _stmt = deleteAllUsersStatement.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteAllUsersStatement.release(_stmt);
        }
    }

    @Override
    public int markUsersProcessed(String[] listOfUserIds) {
        db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE users SET `process_state` = 2 WHERE `id` in (");
        final int _inputSize = listOfUserIds.length;
        // One placeholder per id, e.g. three ids give "in (?,?,?)", bound in the loop below as
        // parameters 1 to 3.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled afresh on each call because the SQL text changes with the number of ids.
        final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : listOfUserIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return _result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    @Override
    public ApiHaremUser getUserFromID(String userID) {
        final String _sql = "SELECT * FROM users WHERE `id` = ?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userID);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFlowCode = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_code");
            final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfProcessState = CursorUtil.getColumnIndexOrThrow(_cursor, "process_state");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final ApiHaremUser _result;
            if (_cursor.moveToFirst()) {
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpFlowCode;
                _tmpFlowCode = _cursor.getString(_cursorIndexOfFlowCode);
                final String _tmpExtraData;
                _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
                // The constructor takes only id, flow code and extra data; cachedAt, order and
                // processState are set on the object afterwards.
                _result = new ApiHaremUser(_tmpUid, _tmpFlowCode, _tmpExtraData);
                final Date _tmpCachedAt;
                final Long _tmp;
                // NULL is checked before getLong so a missing cached_at becomes a null Long
                // instead of a number.
                if (_cursor.isNull(_cursorIndexOfCachedAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCachedAt);
                }
                _tmpCachedAt = HaremTypeConverters.timestampToDate(_tmp);
                _result.cachedAt = _tmpCachedAt;
                _result.order = _cursor.getInt(_cursorIndexOfOrder);
                _result.processState = _cursor.getInt(_cursorIndexOfProcessState);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released on every path, including when a column
            // lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int lastOrder() {
        final String _sql = "SELECT `order` FROM users WHERE `order` > 0 ORDER BY `order` DESC;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
    public ApiHaremUser[] loadXNonProcessedUsers(int count, int afterOrder) {
        final String _sql = "SELECT * FROM users WHERE `process_state` = 1 and `order` > ? and `order` > 0 ORDER BY `order` ASC LIMIT ?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, afterOrder);
        _argIndex = 2;
        _statement.bindLong(_argIndex, count);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFlowCode = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_code");
            final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfProcessState = CursorUtil.getColumnIndexOrThrow(_cursor, "process_state");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            // The array is sized from the cursor's row count and filled with moveToNext, which
            // starts before the first row; no match gives an empty array, never null.
            final ApiHaremUser[] _result = new ApiHaremUser[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final ApiHaremUser _item;
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpFlowCode;
                _tmpFlowCode = _cursor.getString(_cursorIndexOfFlowCode);
                final String _tmpExtraData;
                _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
                _item = new ApiHaremUser(_tmpUid, _tmpFlowCode, _tmpExtraData);
                final Date _tmpCachedAt;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCachedAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCachedAt);
                }
                _tmpCachedAt = HaremTypeConverters.timestampToDate(_tmp);
                _item.cachedAt = _tmpCachedAt;
                _item.order = _cursor.getInt(_cursorIndexOfOrder);
                _item.processState = _cursor.getInt(_cursorIndexOfProcessState);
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
    public ApiHaremUser[] loadXUsers(int count, int afterOrder) {
        final String _sql = "SELECT * FROM users WHERE `order` > ? and `order` > 0 ORDER BY `order` ASC LIMIT ?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, afterOrder);
        _argIndex = 2;
        _statement.bindLong(_argIndex, count);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFlowCode = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_code");
            final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfProcessState = CursorUtil.getColumnIndexOrThrow(_cursor, "process_state");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final ApiHaremUser[] _result = new ApiHaremUser[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final ApiHaremUser _item;
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpFlowCode;
                _tmpFlowCode = _cursor.getString(_cursorIndexOfFlowCode);
                final String _tmpExtraData;
                _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
                _item = new ApiHaremUser(_tmpUid, _tmpFlowCode, _tmpExtraData);
                final Date _tmpCachedAt;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCachedAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCachedAt);
                }
                _tmpCachedAt = HaremTypeConverters.timestampToDate(_tmp);
                _item.cachedAt = _tmpCachedAt;
                _item.order = _cursor.getInt(_cursorIndexOfOrder);
                _item.processState = _cursor.getInt(_cursorIndexOfProcessState);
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
    public int numberOfNonProcessedUsersAhead(int count, int afterOrder) {
        final String _sql = "SELECT COUNT(`id`) FROM users WHERE `process_state` = 1 and `order` > ? and `order` > 0 ORDER BY `order` ASC LIMIT ?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, afterOrder);
        _argIndex = 2;
        _statement.bindLong(_argIndex, count);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
    public void updateUserProfile(String userID, String extraData) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateUserProfileStatement.acquire();
        int _argIndex = 1;
        if (extraData == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, extraData);
        }
        _argIndex = 2;
        if (userID == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userID);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updateUserProfileStatement.release(_stmt);
        }
    }

    @Override
    public int getUserOrder(String userID) {
        final String _sql = "SELECT `order` FROM users WHERE `id` = ?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userID);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
    public void userProcessHelper(int after, int count, UserProcessCallback processCallback) {
        db.beginTransaction();
        try {
            super.userProcessHelper(after, count, processCallback);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ApiHaremUser[] loadXNonProcessedUsers(int count, int after, String[] flowCodes) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM users WHERE `process_state` = 1 and `flow_code` in (");
        final int _inputSize = flowCodes.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and `order` > ");
        _stringBuilder.append ("?");
        _stringBuilder.append(" and `order` > 0 ORDER BY `order` ASC LIMIT ");
        _stringBuilder.append("?");
        _stringBuilder.append(";");
        final String _sql = _stringBuilder.toString();
        // Parameters are the flow codes first, then afterOrder, then count. With two flow codes
        // that is 1 + 2 + 1 = 4: codes at 1 and 2, afterOrder at 3, count at 4.
        final int _argCount = 1 + _inputSize + 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : flowCodes) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The loop has already moved the index to 1 + the number of codes; it is set here
        // explicitly so the afterOrder slot does not depend on the loop.
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, after);
        _argIndex = 1 + _inputSize + 1;
        _statement.bindLong(_argIndex, count);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFlowCode = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_code");
            final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfProcessState = CursorUtil.getColumnIndexOrThrow(_cursor, "process_state");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final ApiHaremUser[] _result = new ApiHaremUser[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final ApiHaremUser _item_1;
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpFlowCode;
                _tmpFlowCode = _cursor.getString(_cursorIndexOfFlowCode);
                final String _tmpExtraData;
                _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
                _item_1 = new ApiHaremUser(_tmpUid, _tmpFlowCode, _tmpExtraData);
                final Date _tmpCachedAt;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCachedAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCachedAt);
                }
                _tmpCachedAt = HaremTypeConverters.timestampToDate(_tmp);
                _item_1.cachedAt = _tmpCachedAt;
                _item_1.order = _cursor.getInt(_cursorIndexOfOrder);
                _item_1.processState = _cursor.getInt(_cursorIndexOfProcessState);
                _result[_index] = _item_1;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void userProcessHelper(int after, int count, String[] flowCodes,
            UserProcessCallback processCallback) {
        // Same transaction wrapping as the other userProcessHelper, here for the flow-code variant
        // of the inherited helper.
        db.beginTransaction();
        try {
            super.userProcessHelper(after, count, flowCodes, processCallback);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ApiHaremUser[] getUsersWithRandomOrderByID(String[] ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM users WHERE `id` in (");
        final int _inputSize = ids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(");");
        final String _sql = _stringBuilder.toString();
        // The argument count is exactly the number of ids, one per placeholder.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFlowCode = CursorUtil.getColumnIndexOrThrow(_cursor, "flow_code");
            final int _cursorIndexOfCachedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "cached_at");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfProcessState = CursorUtil.getColumnIndexOrThrow(_cursor, "process_state");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final ApiHaremUser[] _result = new ApiHaremUser[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final ApiHaremUser _item_1;
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpFlowCode;
                _tmpFlowCode = _cursor.getString(_cursorIndexOfFlowCode);
                final String _tmpExtraData;
                _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
                _item_1 = new ApiHaremUser(_tmpUid, _tmpFlowCode, _tmpExtraData);
                final Date _tmpCachedAt;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCachedAt)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCachedAt);
                }
                _tmpCachedAt = HaremTypeConverters.timestampToDate(_tmp);
                _item_1.cachedAt = _tmpCachedAt;
                _item_1.order = _cursor.getInt(_cursorIndexOfOrder);
                _item_1.processState = _cursor.getInt(_cursorIndexOfProcessState);
                _result[_index] = _item_1;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int numberOfNonProcessedUsersAhead(int count, int afterOrder, String[] flowCodes) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT COUNT(`id`) FROM users WHERE `process_state` = 1 and `flow_code` in (");
        final int _inputSize = flowCodes.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and `order` > ");
        _stringBuilder.append ("?");
        _stringBuilder.append(" and `order` > 0 ORDER BY `order` ASC LIMIT ");
        _stringBuilder.append("?");
        _stringBuilder.append(";");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize + 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : flowCodes) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, afterOrder);
        _argIndex = 1 + _inputSize + 1;
        _statement.bindLong(_argIndex, count);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
}
