/*
 * Supplies the concrete Room database behind APIHaremDB. Its open helper callback creates nine
 * tables and their indices on first open, drops them on a destructive migration, and hands create
 * and open events to any callbacks registered on the builder. On each open it also checks that
 * every table's columns, keys and indices still match what the entities expect. An invalidation
 * tracker watches the same nine table names, and clearAllTables empties them inside one
 * transaction before checkpointing and vacuuming. Eight accessor methods each build their DAO
 * lazily, once per database instance, under a lock on the database.
 */
package com.dravatix.lovebird.api.harem;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Silences the unchecked and deprecation warnings raised by the Room and SQLite helper APIs used
 * below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class APIHaremDB_Impl extends APIHaremDB {
  // Cached DAO for the users table, set on the first userDAO call. It is volatile so that the
  // unlocked first read in userDAO sees a fully built instance that another thread published under
  // the lock.
  private volatile UserDao _userDao;

  // Cached like DAO, filled by likeDAO. It is volatile for the same unlocked fast-path read as
  // _userDao.
  private volatile LikeDao _likeDao;

  // Cached message template DAO, filled by messageDAO. It is volatile for the same reason as
  // _userDao.
  private volatile MessageTemplateDao _messageTemplateDao;

  // Cached profile view DAO, filled by profileViewDAO. It is volatile so the lock-free check stays
  // correct across threads.
  private volatile ProfileViewDao _profileViewDao;

  // Cached action DAO, filled by actionDAO. Its field type is the HaremActionDao interface, while
  // the instance built is ActionDaoImpl.
  private volatile HaremActionDao _haremActionDao;

  // Cached match DAO, filled by matchDAO. It is volatile for the same double-checked read as the
  // fields above.
  private volatile MatchDao _matchDao;

  // Cached conversation DAO, filled by conversationDAO. One instance serves both conversation
  // tables through this database.
  private volatile ConversationDao _conversationDao;

  // Cached download source DAO, filled by downloadSourceDAO. It is volatile like the other cached
  // DAOs.
  private volatile DownloadSourceDao _downloadSourceDao;

  // Builds the SQLite open helper Room uses for every connection. The callback below decides what
  // happens on create, open, migration and validation.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The two strings after the delegate are the identity
    // hash and the legacy hash that RoomOpenHelper compares with the value stored in
    // room_master_table. Changing any table definition without also changing the version and these
    // hashes makes the open fail validation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only when the database file has no schema yet. Every statement uses IF NOT EXISTS, so
      // running it again on an existing file leaves current tables alone.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // users is keyed by id alone. The order column is wrapped in backticks because ORDER is an
        // SQL keyword, and any raw query that names it needs the same quoting.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `flow_code` TEXT, `cached_at` INTEGER, `order` INTEGER NOT NULL, `process_state` INTEGER NOT NULL, `extra_data` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_users_flow_code` ON `users` (`flow_code`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_users_cached_at` ON `users` (`cached_at`)");
        // likes uses the pair liker_id, liked_id as its key, so only one row can exist per
        // direction. For example, A liking B and B liking A are two rows, but a second A-to-B
        // insert collides with the first. The at column may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `likes` (`liker_id` TEXT NOT NULL, `liked_id` TEXT NOT NULL, `at` INTEGER, `extra_data` TEXT, PRIMARY KEY(`liker_id`, `liked_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_likes_liker_id_liked_id` ON `likes` (`liker_id`, `liked_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_likes_liker_id_at` ON `likes` (`liker_id`, `at`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_likes_liked_id_liker_id` ON `likes` (`liked_id`, `liker_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_likes_liked_id_at` ON `likes` (`liked_id`, `at`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_likes_liker_id` ON `likes` (`liker_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_likes_liked_id` ON `likes` (`liked_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_likes_at` ON `likes` (`at`)");
        // message_templates requires is_used on every row because the column is NOT NULL. The
        // composite index on is_used then cached_at serves lookups that filter on the flag and
        // order or filter by cache time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message_templates` (`id` TEXT NOT NULL, `text` TEXT, `_t` TEXT, `is_used` INTEGER NOT NULL, `cached_at` INTEGER, `extra_data` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_templates_is_used_cached_at` ON `message_templates` (`is_used`, `cached_at`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_templates__t` ON `message_templates` (`_t`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_templates_is_used` ON `message_templates` (`is_used`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_templates_cached_at` ON `message_templates` (`cached_at`)");
        // profile_views puts at inside the key, so the same viewer and viewed pair can appear many
        // times with different at values. Only a repeat with an identical at collides. at is NOT
        // NULL because it is part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile_views` (`viewer_id` TEXT NOT NULL, `viewed_id` TEXT NOT NULL, `at` INTEGER NOT NULL, `extra_data` TEXT, PRIMARY KEY(`viewer_id`, `viewed_id`, `at`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_views_viewer_id_viewed_id_at` ON `profile_views` (`viewer_id`, `viewed_id`, `at`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_views_viewed_id_viewer_id_at` ON `profile_views` (`viewed_id`, `viewer_id`, `at`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_views_viewer_id` ON `profile_views` (`viewer_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_views_viewed_id` ON `profile_views` (`viewed_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_profile_views_at` ON `profile_views` (`at`)");
        // actions is keyed by tag alone and has no secondary indices. schedule_start and
        // schedule_end are required, and done_at stays null until it is set.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `actions` (`tag` TEXT NOT NULL, `type` TEXT NOT NULL, `harem_user_id` TEXT NOT NULL, `state` INTEGER NOT NULL, `schedule_start` INTEGER NOT NULL, `schedule_end` INTEGER NOT NULL, `done_at` INTEGER, `extra_data` TEXT, PRIMARY KEY(`tag`))");
        // matches holds at most one row per otherUserID, since that column is the whole primary
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `matches` (`otherUserID` TEXT NOT NULL, `at` INTEGER NOT NULL, `extra_data` TEXT, PRIMARY KEY(`otherUserID`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_matches_otherUserID_at` ON `matches` (`otherUserID`, `at`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_matches_at` ON `matches` (`at`)");
        // conv_statuses holds one row per id. is_seen and from_server are NOT NULL integers, while
        // timestamp and last_message_id may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conv_statuses` (`id` TEXT NOT NULL, `timestamp` INTEGER, `is_seen` INTEGER NOT NULL, `from_server` INTEGER NOT NULL, `last_message_id` TEXT, `rawData` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conv_statuses_is_seen_timestamp` ON `conv_statuses` (`is_seen`, `timestamp`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conv_statuses_id` ON `conv_statuses` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conv_statuses_timestamp` ON `conv_statuses` (`timestamp`)");
        // conv_messages is keyed by id. temp_id gets its own index so a row can be found by that
        // value as well as by id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conv_messages` (`id` TEXT NOT NULL, `from_server` INTEGER NOT NULL, `timestamp` INTEGER, `user_id` TEXT, `conv_id` TEXT, `owner` INTEGER NOT NULL, `type` INTEGER NOT NULL, `temp_id` TEXT, `rawData` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conv_messages_user_id_timestamp` ON `conv_messages` (`user_id`, `timestamp`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conv_messages_temp_id` ON `conv_messages` (`temp_id`)");
        // download_sources is keyed by url. The two three-column indices start with type and then
        // order is_down and timestamp differently, so either column can follow type in a lookup.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_sources` (`url` TEXT NOT NULL, `is_down` INTEGER NOT NULL, `type` TEXT, `timestamp` INTEGER, PRIMARY KEY(`url`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_download_sources_type_is_down_timestamp` ON `download_sources` (`type`, `is_down`, `timestamp`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_download_sources_type_timestamp_is_down` ON `download_sources` (`type`, `timestamp`, `is_down`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_download_sources_timestamp` ON `download_sources` (`timestamp`)");
        // Room's bookkeeping table. RoomOpenHelper reads the stored hash from here on later opens
        // to check that the file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps exactly one row. The string must equal the
        // identity hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'de5d76cd022e9af1c232b853d1261e07')");
      }

      // Called when Room falls back to destructive migration. Every entity table is dropped so
      // that createAllTables can rebuild them, and then callbacks are told about the loss.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // No table declares foreign keys, so the order of these drops does not matter.
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        _db.execSQL("DROP TABLE IF EXISTS `likes`");
        _db.execSQL("DROP TABLE IF EXISTS `message_templates`");
        _db.execSQL("DROP TABLE IF EXISTS `profile_views`");
        _db.execSQL("DROP TABLE IF EXISTS `actions`");
        _db.execSQL("DROP TABLE IF EXISTS `matches`");
        _db.execSQL("DROP TABLE IF EXISTS `conv_statuses`");
        _db.execSQL("DROP TABLE IF EXISTS `conv_messages`");
        _db.execSQL("DROP TABLE IF EXISTS `download_sources`");
        // mCallbacks is null when the builder registered none, so the loop is skipped rather than
        // dereferencing null.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new database, and only forwards the event to
      // registered callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open after creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is set up and before callbacks run, so code
        // reached from them finds the database already open.
        mDatabase = _db;
        // Sets up the invalidation tracker's state on this connection so that later writes to the
        // tracked tables can be reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before any migration runs, drops the sync triggers Room keeps for full-text tables, so
      // that migrations altering tables do not trip over them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs rebuilding after a migration, since createInvalidationTracker declares no
      // shadow tables or views.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks each table in a fixed order: users, likes, message_templates, profile_views,
      // actions, matches, conv_statuses, conv_messages, download_sources. It returns at the first
      // table whose live definition differs from the expected one, and Room then refuses to open
      // the database with that message.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected users columns. Each TableInfo.Column takes the name, SQL type, NOT NULL flag,
        // 1-based primary key position (0 means not in the key), default value and origin.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(6);
        // id is the only key column, so its position is 1. Every other users column uses 0.
        _columnsUsers.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("flow_code", new TableInfo.Column("flow_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("cached_at", new TableInfo.Column("cached_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("process_state", new TableInfo.Column("process_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("extra_data", new TableInfo.Column("extra_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set is expected here, matching the absence of foreign keys in the CREATE
        // statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        // Both index entries are non-unique, matching the plain CREATE INDEX statements above.
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(2);
        _indicesUsers.add(new TableInfo.Index("index_users_flow_code", false, Arrays.asList("flow_code")));
        _indicesUsers.add(new TableInfo.Index("index_users_cached_at", false, Arrays.asList("cached_at")));
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        // TableInfo.read inspects the table as it exists in the open file, so the comparison is
        // against the real schema rather than against the statements in this class.
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        // A difference in any column's type, nullability or key position makes these unequal and
        // stops validation here.
        if (!_infoUsers.equals(_existingUsers)) {
          // The message names the table and its entity class and prints both definitions, so a
          // failed open shows exactly which column or index differs.
          return new RoomOpenHelper.ValidationResult(false, "users(com.dravatix.lovebird.api.harem.APIHaremUser).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        final HashMap<String, TableInfo.Column> _columnsLikes = new HashMap<String, TableInfo.Column>(4);
        // Key positions 1 and 2 encode the column order of PRIMARY KEY(liker_id, liked_id).
        // Swapping them would fail the check against a table created by createAllTables.
        _columnsLikes.put("liker_id", new TableInfo.Column("liker_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLikes.put("liked_id", new TableInfo.Column("liked_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLikes.put("at", new TableInfo.Column("at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLikes.put("extra_data", new TableInfo.Column("extra_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLikes = new HashSet<TableInfo.ForeignKey>(0);
        // Seven non-unique indices are expected, one for each CREATE INDEX on likes.
        final HashSet<TableInfo.Index> _indicesLikes = new HashSet<TableInfo.Index>(7);
        _indicesLikes.add(new TableInfo.Index("index_likes_liker_id_liked_id", false, Arrays.asList("liker_id", "liked_id")));
        _indicesLikes.add(new TableInfo.Index("index_likes_liker_id_at", false, Arrays.asList("liker_id", "at")));
        _indicesLikes.add(new TableInfo.Index("index_likes_liked_id_liker_id", false, Arrays.asList("liked_id", "liker_id")));
        _indicesLikes.add(new TableInfo.Index("index_likes_liked_id_at", false, Arrays.asList("liked_id", "at")));
        _indicesLikes.add(new TableInfo.Index("index_likes_liker_id", false, Arrays.asList("liker_id")));
        _indicesLikes.add(new TableInfo.Index("index_likes_liked_id", false, Arrays.asList("liked_id")));
        _indicesLikes.add(new TableInfo.Index("index_likes_at", false, Arrays.asList("at")));
        final TableInfo _infoLikes = new TableInfo("likes", _columnsLikes, _foreignKeysLikes, _indicesLikes);
        final TableInfo _existingLikes = TableInfo.read(_db, "likes");
        if (!_infoLikes.equals(_existingLikes)) {
          return new RoomOpenHelper.ValidationResult(false, "likes(com.dravatix.lovebird.api.harem.APIHaremLike).\n"
                  + " Expected:\n" + _infoLikes + "\n"
                  + " Found:\n" + _existingLikes);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageTemplates = new HashMap<String, TableInfo.Column>(6);
        _columnsMessageTemplates.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageTemplates.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // _t is kept as written and has its own index, both in the CREATE statement and here.
        _columnsMessageTemplates.put("_t", new TableInfo.Column("_t", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageTemplates.put("is_used", new TableInfo.Column("is_used", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageTemplates.put("cached_at", new TableInfo.Column("cached_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageTemplates.put("extra_data", new TableInfo.Column("extra_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageTemplates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageTemplates = new HashSet<TableInfo.Index>(4);
        _indicesMessageTemplates.add(new TableInfo.Index("index_message_templates_is_used_cached_at", false, Arrays.asList("is_used", "cached_at")));
        _indicesMessageTemplates.add(new TableInfo.Index("index_message_templates__t", false, Arrays.asList("_t")));
        _indicesMessageTemplates.add(new TableInfo.Index("index_message_templates_is_used", false, Arrays.asList("is_used")));
        _indicesMessageTemplates.add(new TableInfo.Index("index_message_templates_cached_at", false, Arrays.asList("cached_at")));
        final TableInfo _infoMessageTemplates = new TableInfo("message_templates", _columnsMessageTemplates, _foreignKeysMessageTemplates, _indicesMessageTemplates);
        final TableInfo _existingMessageTemplates = TableInfo.read(_db, "message_templates");
        if (!_infoMessageTemplates.equals(_existingMessageTemplates)) {
          return new RoomOpenHelper.ValidationResult(false, "message_templates(com.dravatix.lovebird.api.harem.APIHaremMessageTemplate).\n"
                  + " Expected:\n" + _infoMessageTemplates + "\n"
                  + " Found:\n" + _existingMessageTemplates);
        }
        final HashMap<String, TableInfo.Column> _columnsProfileViews = new HashMap<String, TableInfo.Column>(4);
        _columnsProfileViews.put("viewer_id", new TableInfo.Column("viewer_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileViews.put("viewed_id", new TableInfo.Column("viewed_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // at carries key position 3, after viewer_id at 1 and viewed_id at 2, which is why it must
        // be NOT NULL here.
        _columnsProfileViews.put("at", new TableInfo.Column("at", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileViews.put("extra_data", new TableInfo.Column("extra_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfileViews = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfileViews = new HashSet<TableInfo.Index>(5);
        _indicesProfileViews.add(new TableInfo.Index("index_profile_views_viewer_id_viewed_id_at", false, Arrays.asList("viewer_id", "viewed_id", "at")));
        _indicesProfileViews.add(new TableInfo.Index("index_profile_views_viewed_id_viewer_id_at", false, Arrays.asList("viewed_id", "viewer_id", "at")));
        _indicesProfileViews.add(new TableInfo.Index("index_profile_views_viewer_id", false, Arrays.asList("viewer_id")));
        _indicesProfileViews.add(new TableInfo.Index("index_profile_views_viewed_id", false, Arrays.asList("viewed_id")));
        _indicesProfileViews.add(new TableInfo.Index("index_profile_views_at", false, Arrays.asList("at")));
        final TableInfo _infoProfileViews = new TableInfo("profile_views", _columnsProfileViews, _foreignKeysProfileViews, _indicesProfileViews);
        final TableInfo _existingProfileViews = TableInfo.read(_db, "profile_views");
        if (!_infoProfileViews.equals(_existingProfileViews)) {
          return new RoomOpenHelper.ValidationResult(false, "profile_views(com.dravatix.lovebird.api.harem.APIHaremProfileView).\n"
                  + " Expected:\n" + _infoProfileViews + "\n"
                  + " Found:\n" + _existingProfileViews);
        }
        final HashMap<String, TableInfo.Column> _columnsActions = new HashMap<String, TableInfo.Column>(8);
        _columnsActions.put("tag", new TableInfo.Column("tag", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("harem_user_id", new TableInfo.Column("harem_user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("schedule_start", new TableInfo.Column("schedule_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("schedule_end", new TableInfo.Column("schedule_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("done_at", new TableInfo.Column("done_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("extra_data", new TableInfo.Column("extra_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActions = new HashSet<TableInfo.ForeignKey>(0);
        // actions expects no indices at all, matching createAllTables, which creates none for this
        // table.
        final HashSet<TableInfo.Index> _indicesActions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActions = new TableInfo("actions", _columnsActions, _foreignKeysActions, _indicesActions);
        final TableInfo _existingActions = TableInfo.read(_db, "actions");
        if (!_infoActions.equals(_existingActions)) {
          return new RoomOpenHelper.ValidationResult(false, "actions(com.dravatix.lovebird.api.harem.APIHaremAction).\n"
                  + " Expected:\n" + _infoActions + "\n"
                  + " Found:\n" + _existingActions);
        }
        final HashMap<String, TableInfo.Column> _columnsMatches = new HashMap<String, TableInfo.Column>(3);
        // otherUserID is the only key column, so each other user has at most one match row.
        _columnsMatches.put("otherUserID", new TableInfo.Column("otherUserID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("at", new TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMatches.put("extra_data", new TableInfo.Column("extra_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMatches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMatches = new HashSet<TableInfo.Index>(2);
        _indicesMatches.add(new TableInfo.Index("index_matches_otherUserID_at", false, Arrays.asList("otherUserID", "at")));
        _indicesMatches.add(new TableInfo.Index("index_matches_at", false, Arrays.asList("at")));
        final TableInfo _infoMatches = new TableInfo("matches", _columnsMatches, _foreignKeysMatches, _indicesMatches);
        final TableInfo _existingMatches = TableInfo.read(_db, "matches");
        if (!_infoMatches.equals(_existingMatches)) {
          return new RoomOpenHelper.ValidationResult(false, "matches(com.dravatix.lovebird.api.harem.APIHaremMatch).\n"
                  + " Expected:\n" + _infoMatches + "\n"
                  + " Found:\n" + _existingMatches);
        }
        final HashMap<String, TableInfo.Column> _columnsConvStatuses = new HashMap<String, TableInfo.Column>(6);
        _columnsConvStatuses.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvStatuses.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvStatuses.put("is_seen", new TableInfo.Column("is_seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvStatuses.put("from_server", new TableInfo.Column("from_server", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvStatuses.put("last_message_id", new TableInfo.Column("last_message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // rawData keeps its camel-case name both here and in the CREATE statement, and the
        // comparison is by exact name.
        _columnsConvStatuses.put("rawData", new TableInfo.Column("rawData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConvStatuses = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConvStatuses = new HashSet<TableInfo.Index>(3);
        _indicesConvStatuses.add(new TableInfo.Index("index_conv_statuses_is_seen_timestamp", false, Arrays.asList("is_seen", "timestamp")));
        _indicesConvStatuses.add(new TableInfo.Index("index_conv_statuses_id", false, Arrays.asList("id")));
        _indicesConvStatuses.add(new TableInfo.Index("index_conv_statuses_timestamp", false, Arrays.asList("timestamp")));
        final TableInfo _infoConvStatuses = new TableInfo("conv_statuses", _columnsConvStatuses, _foreignKeysConvStatuses, _indicesConvStatuses);
        final TableInfo _existingConvStatuses = TableInfo.read(_db, "conv_statuses");
        if (!_infoConvStatuses.equals(_existingConvStatuses)) {
          return new RoomOpenHelper.ValidationResult(false, "conv_statuses(com.dravatix.lovebird.api.harem.APIConversationStatusItem).\n"
                  + " Expected:\n" + _infoConvStatuses + "\n"
                  + " Found:\n" + _existingConvStatuses);
        }
        final HashMap<String, TableInfo.Column> _columnsConvMessages = new HashMap<String, TableInfo.Column>(9);
        _columnsConvMessages.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvMessages.put("from_server", new TableInfo.Column("from_server", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvMessages.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvMessages.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvMessages.put("conv_id", new TableInfo.Column("conv_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // owner and type are NOT NULL integers in conv_messages, while user_id, conv_id and
        // temp_id may be null.
        _columnsConvMessages.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvMessages.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvMessages.put("temp_id", new TableInfo.Column("temp_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvMessages.put("rawData", new TableInfo.Column("rawData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConvMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConvMessages = new HashSet<TableInfo.Index>(2);
        _indicesConvMessages.add(new TableInfo.Index("index_conv_messages_user_id_timestamp", false, Arrays.asList("user_id", "timestamp")));
        _indicesConvMessages.add(new TableInfo.Index("index_conv_messages_temp_id", false, Arrays.asList("temp_id")));
        final TableInfo _infoConvMessages = new TableInfo("conv_messages", _columnsConvMessages, _foreignKeysConvMessages, _indicesConvMessages);
        final TableInfo _existingConvMessages = TableInfo.read(_db, "conv_messages");
        if (!_infoConvMessages.equals(_existingConvMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "conv_messages(com.dravatix.lovebird.api.harem.APIConversationMessageItem).\n"
                  + " Expected:\n" + _infoConvMessages + "\n"
                  + " Found:\n" + _existingConvMessages);
        }
        final HashMap<String, TableInfo.Column> _columnsDownloadSources = new HashMap<String, TableInfo.Column>(4);
        // url is the whole key, so storing the same url twice replaces or collides rather than
        // creating a second row.
        _columnsDownloadSources.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadSources.put("is_down", new TableInfo.Column("is_down", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadSources.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadSources.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadSources = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadSources = new HashSet<TableInfo.Index>(3);
        _indicesDownloadSources.add(new TableInfo.Index("index_download_sources_type_is_down_timestamp", false, Arrays.asList("type", "is_down", "timestamp")));
        _indicesDownloadSources.add(new TableInfo.Index("index_download_sources_type_timestamp_is_down", false, Arrays.asList("type", "timestamp", "is_down")));
        _indicesDownloadSources.add(new TableInfo.Index("index_download_sources_timestamp", false, Arrays.asList("timestamp")));
        final TableInfo _infoDownloadSources = new TableInfo("download_sources", _columnsDownloadSources, _foreignKeysDownloadSources, _indicesDownloadSources);
        final TableInfo _existingDownloadSources = TableInfo.read(_db, "download_sources");
        if (!_infoDownloadSources.equals(_existingDownloadSources)) {
          return new RoomOpenHelper.ValidationResult(false, "download_sources(com.dravatix.lovebird.api.harem.APIDownloadSource).\n"
                  + " Expected:\n" + _infoDownloadSources + "\n"
                  + " Found:\n" + _existingDownloadSources);
        }
        // Reached only when all nine tables match, and then the open goes ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "de5d76cd022e9af1c232b853d1261e07", "41b0ed7a0fce8f9020858bf45a5ee7c2");
    // The open helper configuration takes the application context and the database name from the
    // builder configuration, plus the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides which SQLite implementation actually opens the
    // file. This class only supplies the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose changes observers and reactive queries can watch.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the created tables exactly. A table left out of this list would never
    // notify observers when it is written.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "users","likes","message_templates","profile_views","actions","matches","conv_statuses","conv_messages","download_sources");
  }

  // Deletes every row from all nine tables while keeping the schema, then shrinks the file.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All nine deletes share one transaction, so a failure partway leaves every table untouched
      // instead of only some emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `likes`");
      _db.execSQL("DELETE FROM `message_templates`");
      _db.execSQL("DELETE FROM `profile_views`");
      _db.execSQL("DELETE FROM `actions`");
      _db.execSQL("DELETE FROM `matches`");
      _db.execSQL("DELETE FROM `conv_statuses`");
      _db.execSQL("DELETE FROM `conv_messages`");
      _db.execSQL("DELETE FROM `download_sources`");
      // Marks success only after the last delete. If any statement throws, this line is skipped
      // and endTransaction rolls back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, committing or rolling back depending on whether
      // success was marked.
      super.endTransaction();
      // A full write-ahead-log checkpoint moves the committed deletes into the main file so VACUUM
      // can reclaim the freed pages. The cursor is closed at once because only the side effect is
      // needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller still holds an outer transaction,
      // the file is not compacted this time.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Returns the single UserDao for this database. A fast path returns the cached instance without
  // locking. Otherwise the field is checked again under the lock, so two threads arriving at once
  // still build only one UserDaoImpl.
  @Override
  public UserDao userDAO() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // This second check covers a thread that waited on the lock while another thread created
        // the DAO.
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  // Same double-checked pattern for likes: one LikeDaoImpl per database instance, built on first
  // use.
  @Override
  public LikeDao likeDAO() {
    if (_likeDao != null) {
      return _likeDao;
    } else {
      synchronized(this) {
        if(_likeDao == null) {
          _likeDao = new LikeDaoImpl(this);
        }
        return _likeDao;
      }
    }
  }

  // Builds and caches the MessageTemplateDaoImpl. Later calls return the same instance, even
  // though the method name is shorter than the type.
  @Override
  public MessageTemplateDao messageDAO() {
    if (_messageTemplateDao != null) {
      return _messageTemplateDao;
    } else {
      synchronized(this) {
        if(_messageTemplateDao == null) {
          _messageTemplateDao = new MessageTemplateDaoImpl(this);
        }
        return _messageTemplateDao;
      }
    }
  }

  // Lazily builds one ProfileViewDaoImpl and caches it under the database lock, like the other
  // accessors.
  @Override
  public ProfileViewDao profileViewDAO() {
    if (_profileViewDao != null) {
      return _profileViewDao;
    } else {
      synchronized(this) {
        if(_profileViewDao == null) {
          _profileViewDao = new ProfileViewDaoImpl(this);
        }
        return _profileViewDao;
      }
    }
  }

  // Caches an ActionDaoImpl behind the HaremActionDao type. The lock on this makes concurrent
  // first calls share one instance.
  @Override
  public HaremActionDao actionDAO() {
    if (_haremActionDao != null) {
      return _haremActionDao;
    } else {
      synchronized(this) {
        if(_haremActionDao == null) {
          _haremActionDao = new ActionDaoImpl(this);
        }
        return _haremActionDao;
      }
    }
  }

  // Lazily builds one MatchDaoImpl, using the same unlocked read followed by a locked re-check.
  @Override
  public MatchDao matchDAO() {
    if (_matchDao != null) {
      return _matchDao;
    } else {
      synchronized(this) {
        if(_matchDao == null) {
          _matchDao = new MatchDaoImpl(this);
        }
        return _matchDao;
      }
    }
  }

  // Builds one ConversationDaoImpl on first call and returns the cached instance afterwards.
  @Override
  public ConversationDao conversationDAO() {
    if (_conversationDao != null) {
      return _conversationDao;
    } else {
      synchronized(this) {
        if(_conversationDao == null) {
          _conversationDao = new ConversationDaoImpl(this);
        }
        return _conversationDao;
      }
    }
  }

  // Lazily builds one DownloadSourceDaoImpl. All eight accessors lock on the same database object,
  // so first calls to different DAOs briefly wait for one another.
  @Override
  public DownloadSourceDao downloadSourceDAO() {
    if (_downloadSourceDao != null) {
      return _downloadSourceDao;
    } else {
      synchronized(this) {
        if(_downloadSourceDao == null) {
          _downloadSourceDao = new DownloadSourceDaoImpl(this);
        }
        return _downloadSourceDao;
      }
    }
  }
}
