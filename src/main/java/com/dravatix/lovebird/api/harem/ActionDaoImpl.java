/*
 * Stores, queries and updates rows of the `actions` table through a Room database, mapping each
 * row to and from a HaremAction with eight columns: tag, type, harem_user_id, state,
 * schedule_start, schedule_end, done_at and extra_data. The constructor builds one insert adapter,
 * one delete adapter and five reusable write statements, and every write method binds its
 * arguments, then runs the statement inside a transaction that is marked successful only if
 * nothing throws. Read methods bind their arguments into a pooled query, walk the cursor, and
 * convert the three date columns back through HaremTypeConverters, turning a NULL column into a
 * null Date. State 2 is what both markActionDone overloads write and what the done-counting
 * queries match, and state 1 is what the scheduled-counting and latest-scheduled queries match.
 * getThenMarkDone wraps inherited logic in one transaction.
 */
package com.dravatix.lovebird.api.harem;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;

/**
 * Concrete DAO for HaremActionDao; every method here is blocking and runs on the caller's thread,
 * so callers keep it off threads that must not wait on disk.
 */
public final class ActionDaoImpl extends HaremActionDao {
    /**
     * Database that owns the connection and transactions; all adapters and shared statements below
     * are built against this same instance.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole HaremAction rows; its bind order must match the column list in its INSERT text.
     */
    private final EntityInsertionAdapter<HaremAction> __insertionAdapterOfAPIHaremAction;

    /**
     * Deletes rows by tag alone, so only the tag of the passed action matters.
     */
    private final EntityDeletionOrUpdateAdapter<HaremAction> __deletionAdapterOfAPIHaremAction;

    /**
     * Reusable compiled DELETE by user id; acquired and released around each call so the compiled
     * form can be shared.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllActionsOfHaremUser;

    /**
     * Reusable DELETE by user id for every type except one.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllActionsOfHaremUserExceptOfType;

    /**
     * Reusable DELETE by user id for exactly one type.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllActionsOfHaremUserWithType;

    /**
     * Reusable UPDATE that sets state to 2 by tag without touching done_at.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkActionDone;

    /**
     * Reusable UPDATE that sets state to 2 and writes done_at, for the two-argument markActionDone
     * overload.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkActionDone_1;

    /**
     * Only prepares the SQL texts and binders; nothing is compiled or run against the database
     * until a method first acquires or uses one of them.
     */
    public ActionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAPIHaremAction = new EntityInsertionAdapter<HaremAction>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes SQLite delete any existing row that conflicts on a
                // uniqueness constraint and insert the new one, so re-inserting an action with the
                // same key overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `actions` (`tag`,`type`,`harem_user_id`,`state`,`schedule_start`,`schedule_end`,`done_at`,`extra_data`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HaremAction value) {
                // Each nullable String field binds SQL NULL when null, since the statement's
                // bindString does not take null.
                if (value.tag == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.tag);
                }
                if (value.type == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.type);
                }
                if (value.haremUserID == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.haremUserID);
                }
                // state is bound unconditionally as an integer, so it is never stored as NULL by
                // this path.
                stmt.bindLong(4, value.state);
                final Long _tmp;
                // Dates go through the shared converter; a null result, such as for an action not
                // yet done, is stored as SQL NULL so reads can map it back to a null Date.
                _tmp = HaremTypeConverters.dateToTimestamp(value.scheduleWindowStart);
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = HaremTypeConverters.dateToTimestamp(value.scheduleWindowEnd);
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_1);
                }
                final Long _tmp_2;
                _tmp_2 = HaremTypeConverters.dateToTimestamp(value.doneAt);
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_2);
                }
                if (value.extraData == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.extraData);
                }
            }
        };
        this.__deletionAdapterOfAPIHaremAction = new EntityDeletionOrUpdateAdapter<HaremAction>(__db) {
            @Override
            public String createQuery() {
                // Only the tag identifies the row to delete; if no row has that tag nothing is
                // removed and no error is raised.
                return "DELETE FROM `actions` WHERE `tag` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HaremAction value) {
                // A null tag binds NULL, and because `tag = NULL` is never true in SQL, such an
                // action deletes nothing.
                if (value.tag == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.tag);
                }
            }
        };
        // Removes every action of one user regardless of type or state.
        this.__preparedStmtOfDeleteAllActionsOfHaremUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM actions WHERE `harem_user_id` = ?;";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllActionsOfHaremUserExceptOfType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With `type != ?`, rows whose type is NULL are kept, because a comparison with
                // NULL is not true; for types A, B and NULL on one user, excluding A deletes only
                // the B row.
                final String _query = "DELETE FROM actions WHERE `harem_user_id` = ? and `type` != ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllActionsOfHaremUserWithType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM actions WHERE `harem_user_id` = ? and `type` = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkActionDone = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Leaves done_at as it was, so an action marked done this way can still have a
                // NULL done_at and then sorts after dated rows in the done_at DESC queries.
                final String _query = "UPDATE actions SET `state` = 2 WHERE `tag` = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkActionDone_1 = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder order is done_at first, then tag, which fixes the bind indexes in
                // the matching overload.
                final String _query = "UPDATE actions SET `state` = 2, `done_at` = ? WHERE `tag` = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts all given actions in one transaction, so either all of them are written or, if any
     * bind or insert throws, none are; an empty array commits an empty transaction.
     */
    @Override
    public void insertActions(final HaremAction... actions) {
        // Refuses to run this blocking write from inside a suspending transaction on the same
        // database.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAPIHaremAction.insert(actions);
            // Must come after the insert: endTransaction commits only when this flag was set,
            // otherwise it rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the row matching the given action's tag inside its own transaction.
     */
    @Override
    public void deleteAction(final HaremAction action) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfAPIHaremAction.handle(action);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns how many rows were deleted; a user with no actions gives 0, and a null userID also
     * gives 0 because `= NULL` matches nothing.
     */
    @Override
    public int deleteAllActionsOfHaremUser(final String userID) {
        __db.assertNotSuspendingTransaction();
        // Acquire hands out the shared compiled statement, or a fresh one if another caller holds
        // it, so release in finally is required for reuse.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllActionsOfHaremUser.acquire();
        int _argIndex = 1;
        if (userID == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userID);
        }
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows changed by this statement, which is
            // passed back as the method result.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after the transaction ends so the statement is not handed out while still
            // bound to this call's arguments.
            __preparedStmtOfDeleteAllActionsOfHaremUser.release(_stmt);
        }
    }

    /**
     * Returns the number of this user's rows deleted whose type differs from the given one; a null
     * type deletes nothing since `type != NULL` is never true.
     */
    @Override
    public int deleteAllActionsOfHaremUserExceptOfType(final String userID, final String type) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllActionsOfHaremUserExceptOfType.acquire();
        int _argIndex = 1;
        if (userID == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userID);
        }
        // The user id fills the first placeholder and the type the second, matching their order in
        // the SQL text.
        _argIndex = 2;
        if (type == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, type);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllActionsOfHaremUserExceptOfType.release(_stmt);
        }
    }

    /**
     * Returns the number of this user's rows of exactly the given type that were deleted; for
     * example three rows of type A and one of B, with type A, returns 3.
     */
    @Override
    public int deleteAllActionsOfHaremUserWithType(final String userID, final String type) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllActionsOfHaremUserWithType.acquire();
        int _argIndex = 1;
        if (userID == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userID);
        }
        _argIndex = 2;
        if (type == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, type);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllActionsOfHaremUserWithType.release(_stmt);
        }
    }

    /**
     * Returns every action of one user as an array, most recently done first; rows with NULL
     * done_at come last because SQLite sorts NULL lowest and this order is descending.
     */
    @Override
    public HaremAction[] getActionsRelatingToUser(final String userID) {
        final String _sql = "SELECT * FROM actions WHERE `harem_user_id` = ? ORDER BY `done_at` DESC;";
        // The pooled query is sized for one argument, matching the single placeholder; release in
        // finally returns it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userID);
        }
        __db.assertNotSuspendingTransaction();
        // Runs the read outside any transaction started here, without copying the cursor and with
        // no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once before the loop; each lookup throws if the
            // column is absent from the result.
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfHaremUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "harem_user_id");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfScheduleWindowStart = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start");
            final int _cursorIndexOfScheduleWindowEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end");
            final int _cursorIndexOfDoneAt = CursorUtil.getColumnIndexOrThrow(_cursor, "done_at");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            // The array is sized from the row count before iterating, so each moveToNext fills
            // exactly one slot and an empty result yields a zero-length array, never null.
            final HaremAction[] _result = new HaremAction[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final HaremAction _item;
                _item = new HaremAction();
                _item.tag = _cursor.getString(_cursorIndexOfTag);
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.haremUserID = _cursor.getString(_cursorIndexOfHaremUserID);
                _item.state = _cursor.getInt(_cursorIndexOfState);
                final Date _tmpScheduleWindowStart;
                final Long _tmp;
                // getLong would return 0 for a NULL column, so the null check keeps a missing date
                // null instead of turning it into timestamp 0.
                if (_cursor.isNull(_cursorIndexOfScheduleWindowStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfScheduleWindowStart);
                }
                _tmpScheduleWindowStart = HaremTypeConverters.timestampToDate(_tmp);
                _item.scheduleWindowStart = _tmpScheduleWindowStart;
                final Date _tmpScheduleWindowEnd;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfScheduleWindowEnd);
                }
                _tmpScheduleWindowEnd = HaremTypeConverters.timestampToDate(_tmp_1);
                _item.scheduleWindowEnd = _tmpScheduleWindowEnd;
                final Date _tmpDoneAt;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDoneAt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDoneAt);
                }
                _tmpDoneAt = HaremTypeConverters.timestampToDate(_tmp_2);
                _item.doneAt = _tmpDoneAt;
                // extraData is read as-is; getString returns null for a NULL column.
                _item.extraData = _cursor.getString(_cursorIndexOfExtraData);
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            // Cursor and pooled query are released even when a column lookup or conversion throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the first row with the given tag or null when none matches; if several rows shared a
     * tag only the first the cursor yields is used.
     */
    @Override
    public HaremAction getWTag(final String tag) {
        final String _sql = "SELECT * FROM actions WHERE `tag` = ?;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (tag == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tag);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfHaremUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "harem_user_id");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfScheduleWindowStart = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start");
            final int _cursorIndexOfScheduleWindowEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end");
            final int _cursorIndexOfDoneAt = CursorUtil.getColumnIndexOrThrow(_cursor, "done_at");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final HaremAction _result;
            // moveToFirst returning false means no row matched, which is the only case that yields
            // null.
            if (_cursor.moveToFirst()) {
                _result = new HaremAction();
                _result.tag = _cursor.getString(_cursorIndexOfTag);
                _result.type = _cursor.getString(_cursorIndexOfType);
                _result.haremUserID = _cursor.getString(_cursorIndexOfHaremUserID);
                _result.state = _cursor.getInt(_cursorIndexOfState);
                final Date _tmpScheduleWindowStart;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfScheduleWindowStart);
                }
                _tmpScheduleWindowStart = HaremTypeConverters.timestampToDate(_tmp);
                _result.scheduleWindowStart = _tmpScheduleWindowStart;
                final Date _tmpScheduleWindowEnd;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfScheduleWindowEnd);
                }
                _tmpScheduleWindowEnd = HaremTypeConverters.timestampToDate(_tmp_1);
                _result.scheduleWindowEnd = _tmpScheduleWindowEnd;
                final Date _tmpDoneAt;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDoneAt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDoneAt);
                }
                _tmpDoneAt = HaremTypeConverters.timestampToDate(_tmp_2);
                _result.doneAt = _tmpDoneAt;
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

    /**
     * Among rows of one type in any state, returns the one with the latest done_at, or null if the
     * type has no rows; a row with NULL done_at is returned only if every row of that type has
     * NULL done_at.
     */
    @Override
    public HaremAction lastActionDoneOfType(final String type) {
        // LIMIT 1 keeps only the top row of the descending order, so one cursor row at most is
        // read.
        final String _sql = "SELECT * FROM actions WHERE `type` = ? ORDER BY `done_at` DESC LIMIT 1;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfHaremUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "harem_user_id");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfScheduleWindowStart = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start");
            final int _cursorIndexOfScheduleWindowEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end");
            final int _cursorIndexOfDoneAt = CursorUtil.getColumnIndexOrThrow(_cursor, "done_at");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final HaremAction _result;
            if (_cursor.moveToFirst()) {
                _result = new HaremAction();
                _result.tag = _cursor.getString(_cursorIndexOfTag);
                _result.type = _cursor.getString(_cursorIndexOfType);
                _result.haremUserID = _cursor.getString(_cursorIndexOfHaremUserID);
                _result.state = _cursor.getInt(_cursorIndexOfState);
                final Date _tmpScheduleWindowStart;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfScheduleWindowStart);
                }
                _tmpScheduleWindowStart = HaremTypeConverters.timestampToDate(_tmp);
                _result.scheduleWindowStart = _tmpScheduleWindowStart;
                final Date _tmpScheduleWindowEnd;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfScheduleWindowEnd);
                }
                _tmpScheduleWindowEnd = HaremTypeConverters.timestampToDate(_tmp_1);
                _result.scheduleWindowEnd = _tmpScheduleWindowEnd;
                final Date _tmpDoneAt;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDoneAt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDoneAt);
                }
                _tmpDoneAt = HaremTypeConverters.timestampToDate(_tmp_2);
                _result.doneAt = _tmpDoneAt;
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

    /**
     * Same as lastActionDoneOfType but over all types; it does not filter on state, so it can
     * return a row whose state is not 2 if that row has the greatest done_at.
     */
    @Override
    public HaremAction lastActionDone() {
        final String _sql = "SELECT * FROM actions ORDER BY `done_at` DESC LIMIT 1;";
        // Zero arguments because this SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfHaremUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "harem_user_id");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfScheduleWindowStart = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start");
            final int _cursorIndexOfScheduleWindowEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end");
            final int _cursorIndexOfDoneAt = CursorUtil.getColumnIndexOrThrow(_cursor, "done_at");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final HaremAction _result;
            if (_cursor.moveToFirst()) {
                _result = new HaremAction();
                _result.tag = _cursor.getString(_cursorIndexOfTag);
                _result.type = _cursor.getString(_cursorIndexOfType);
                _result.haremUserID = _cursor.getString(_cursorIndexOfHaremUserID);
                _result.state = _cursor.getInt(_cursorIndexOfState);
                final Date _tmpScheduleWindowStart;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfScheduleWindowStart);
                }
                _tmpScheduleWindowStart = HaremTypeConverters.timestampToDate(_tmp);
                _result.scheduleWindowStart = _tmpScheduleWindowStart;
                final Date _tmpScheduleWindowEnd;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfScheduleWindowEnd);
                }
                _tmpScheduleWindowEnd = HaremTypeConverters.timestampToDate(_tmp_1);
                _result.scheduleWindowEnd = _tmpScheduleWindowEnd;
                final Date _tmpDoneAt;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDoneAt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDoneAt);
                }
                _tmpDoneAt = HaremTypeConverters.timestampToDate(_tmp_2);
                _result.doneAt = _tmpDoneAt;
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

    /**
     * Returns the row with the latest schedule_end across all types and states, or null for an
     * empty table; NULL schedule_end rows come last under the descending order.
     */
    @Override
    public HaremAction lastActionScheduled() {
        final String _sql = "SELECT * FROM actions ORDER BY `schedule_end` DESC LIMIT 1;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfHaremUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "harem_user_id");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfScheduleWindowStart = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start");
            final int _cursorIndexOfScheduleWindowEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end");
            final int _cursorIndexOfDoneAt = CursorUtil.getColumnIndexOrThrow(_cursor, "done_at");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final HaremAction _result;
            if (_cursor.moveToFirst()) {
                _result = new HaremAction();
                _result.tag = _cursor.getString(_cursorIndexOfTag);
                _result.type = _cursor.getString(_cursorIndexOfType);
                _result.haremUserID = _cursor.getString(_cursorIndexOfHaremUserID);
                _result.state = _cursor.getInt(_cursorIndexOfState);
                final Date _tmpScheduleWindowStart;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfScheduleWindowStart);
                }
                _tmpScheduleWindowStart = HaremTypeConverters.timestampToDate(_tmp);
                _result.scheduleWindowStart = _tmpScheduleWindowStart;
                final Date _tmpScheduleWindowEnd;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfScheduleWindowEnd);
                }
                _tmpScheduleWindowEnd = HaremTypeConverters.timestampToDate(_tmp_1);
                _result.scheduleWindowEnd = _tmpScheduleWindowEnd;
                final Date _tmpDoneAt;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDoneAt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDoneAt);
                }
                _tmpDoneAt = HaremTypeConverters.timestampToDate(_tmp_2);
                _result.doneAt = _tmpDoneAt;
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

    /**
     * Runs the inherited getThenMarkDone inside one transaction, so its database work through this
     * instance commits together; an exception skips setTransactionSuccessful and endTransaction
     * rolls everything back.
     */
    @Override
    public boolean getThenMarkDone(final String tag, final ActionProcessor proc) {
        __db.beginTransaction();
        try {
            // The result of the inherited logic is returned unchanged once the transaction has
            // been marked successful.
            boolean _result = super.getThenMarkDone(tag, proc);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Sets state to 2 for the row with this tag; a missing tag updates nothing and raises no
     * error, and the changed-row count is discarded.
     */
    @Override
    public void markActionDone(final String tag) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkActionDone.acquire();
        int _argIndex = 1;
        if (tag == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, tag);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkActionDone.release(_stmt);
        }
    }

    /**
     * Sets state to 2 and stores doneAt for the row with this tag; a null doneAt, or a converter
     * result of null, stores NULL in done_at.
     */
    @Override
    public void markActionDone(final String tag, final Date doneAt) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkActionDone_1.acquire();
        int _argIndex = 1;
        final Long _tmp;
        // The date is converted first because it fills placeholder 1, ahead of the tag in
        // placeholder 2.
        _tmp = HaremTypeConverters.dateToTimestamp(doneAt);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        if (tag == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, tag);
        }
        __db.beginTransaction();
        try {
            // The count of changed rows is not returned, so callers cannot tell whether the tag
            // existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkActionDone_1.release(_stmt);
        }
    }

    /**
     * Counts rows of the given type with state 2; COUNT over tag skips rows whose tag is NULL.
     */
    @Override
    public int getHowManyActionsDoneOfType(final String type) {
        final String _sql = "SELECT Count(`tag`) FROM actions WHERE `type` = ? and `state` = 2;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // An aggregate without GROUP BY yields one row, so the count is read from column 0;
            // the else branch gives 0 if the cursor has no row.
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

    /**
     * Counts one user's rows of one type with state 2; a null for either argument gives 0 because
     * the equality never holds against NULL.
     */
    @Override
    public int getHowManyActionsDoneByHaremUserOfType(final String userID, final String type) {
        final String _sql = "SELECT Count(`tag`) FROM actions WHERE `harem_user_id` = ? and `type` = ? and `state` = 2;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (userID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userID);
        }
        _argIndex = 2;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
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
    public int getHowManyActionsScheduledOrDoneByHaremUserOfType(final String userID,
            final String type) {
        // State 1 or 2 both count, so for one user and type with rows in states 1, 2, 2 and some
        // other value the result is 3.
        final String _sql = "SELECT Count(`tag`) FROM actions WHERE `harem_user_id` = ? and `type` = ? and (`state` = 1 or `state` = 2 );";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (userID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userID);
        }
        _argIndex = 2;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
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

    /**
     * Counts rows of the given type with state 1, across all users.
     */
    @Override
    public int getHowManyActionsScheduledOfType(final String type) {
        final String _sql = "SELECT Count(`tag`) FROM actions WHERE `type` = ? and `state` = 1;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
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

    /**
     * Returns the state-1 row of the given type with the latest schedule_start, ties broken by the
     * latest schedule_end, or null when none exists.
     */
    @Override
    public HaremAction getLatestActionOfType(final String type) {
        // With no LIMIT the whole ordered set is queried, but only the first row is read; for
        // starts and ends of 100/200 and 100/300, the 100/300 row wins.
        final String _sql = "SELECT * FROM actions WHERE `type` = ? and `state` = 1 ORDER BY `schedule_start` DESC, `schedule_end` DESC;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfHaremUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "harem_user_id");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfScheduleWindowStart = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_start");
            final int _cursorIndexOfScheduleWindowEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_end");
            final int _cursorIndexOfDoneAt = CursorUtil.getColumnIndexOrThrow(_cursor, "done_at");
            final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_data");
            final HaremAction _result;
            // Only the top row of the ordering becomes the result, and later rows in the cursor
            // are ignored.
            if (_cursor.moveToFirst()) {
                _result = new HaremAction();
                _result.tag = _cursor.getString(_cursorIndexOfTag);
                _result.type = _cursor.getString(_cursorIndexOfType);
                _result.haremUserID = _cursor.getString(_cursorIndexOfHaremUserID);
                _result.state = _cursor.getInt(_cursorIndexOfState);
                final Date _tmpScheduleWindowStart;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowStart)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfScheduleWindowStart);
                }
                _tmpScheduleWindowStart = HaremTypeConverters.timestampToDate(_tmp);
                _result.scheduleWindowStart = _tmpScheduleWindowStart;
                final Date _tmpScheduleWindowEnd;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfScheduleWindowEnd)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfScheduleWindowEnd);
                }
                _tmpScheduleWindowEnd = HaremTypeConverters.timestampToDate(_tmp_1);
                _result.scheduleWindowEnd = _tmpScheduleWindowEnd;
                final Date _tmpDoneAt;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDoneAt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDoneAt);
                }
                _tmpDoneAt = HaremTypeConverters.timestampToDate(_tmp_2);
                _result.doneAt = _tmpDoneAt;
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
}
