package com.dravatix.lovebird.api.harem;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * The local database of the simulated users, their likes, views, matches and actions, the message
 * templates and the conversations. One instance serves the whole app; Room uses APIHaremDB_Impl.
 */
@Database(entities = {ApiHaremUser.class, Like.class, MessageTemplate.class, ProfileView.class, HaremAction.class,
        MatchEntity.class, ConversationStatusItem.class, ConvMessageItem.class, DownloadSource.class}, version = 1, exportSchema = false)
@TypeConverters(HaremTypeConverters.class)
public abstract class APIHaremDB extends RoomDatabase {

    private static final String DATABASE_NAME = "api_harem_db";

    private static volatile APIHaremDB instance;

    public static APIHaremDB getDatabase(Context context) {
        if (instance == null) {
            synchronized (APIHaremDB.class) {
                if (instance == null)
                    instance = Room.databaseBuilder(context.getApplicationContext(), APIHaremDB.class, DATABASE_NAME).build();
            }
        }
        return instance;
    }

    public abstract UserDao userDAO();

    public abstract LikeDao likeDAO();

    public abstract MessageTemplateDao messageDAO();

    public abstract ProfileViewDao profileViewDAO();

    public abstract HaremActionDao actionDAO();

    public abstract MatchDao matchDAO();

    public abstract ConversationDao conversationDAO();

    public abstract DownloadSourceDao downloadSourceDAO();
}
