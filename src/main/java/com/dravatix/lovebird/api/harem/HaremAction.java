/*
 * Models a scheduled action for one user, stored as a row of actions keyed by tag. An action
 * starts in the scheduled state with a time window computed from delays. It moves to the done
 * state when marked, and doneAt can then record the time. Gson keys and Room column names are the
 * same snake-case strings.
 */
package com.dravatix.lovebird.api.harem;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "actions")
public class HaremAction {

    /**
     * The state column holds these values, and the DAO queries compare against the literals 1 and
     * 2. Changing the numbers here would silently break those queries.
     */
    @Ignore
    public static final int STATE_SCHEDULED = 1;

    @Ignore
    public static final int STATE_DONE = 2;

    @SerializedName("tag")
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "tag")
    public String tag;

    @SerializedName("type")
    @NonNull
    @ColumnInfo(name = "type")
    public String type;

    @SerializedName("harem_user_id")
    @NonNull
    @ColumnInfo(name = "harem_user_id")
    public String haremUserID;

    /**
     * Holds STATE_SCHEDULED or STATE_DONE.
     */
    @SerializedName("state")
    @ColumnInfo(name = "state")
    public int state;

    @SerializedName("schedule_start")
    @NonNull
    @ColumnInfo(name = "schedule_start")
    public Date scheduleWindowStart;

    @SerializedName("schedule_end")
    @NonNull
    @ColumnInfo(name = "schedule_end")
    public Date scheduleWindowEnd;

    /**
     * Null until the action is marked done with a time.
     */
    @SerializedName("done_at")
    @ColumnInfo(name = "done_at")
    public Date doneAt;

    @SerializedName("extra_data")
    @ColumnInfo(name = "extra_data")
    public String extraData;

    /**
     * Prints only tag, type, user and state, leaving out the window dates and extraData.
     */
    @Override
    public String toString() {
        return "APIHaremAction { " +
                "tag:" + this.tag + " " +
                "type:" + this.type + " " +
                "haremUID:" + this.haremUserID + " " +
                "state:" + this.state +
                " }";
    }

    /**
     * Leaves the non-null columns null, so they must be set before the row is inserted.
     */
    public HaremAction() {
    }

    /**
     * The window dates are computed from delayStart and delayEnd in seconds. A delay of 60 puts the
     * start at now plus 60000 ms. A null delay throws on unboxing. doneAt stays null until marked.
     */
    public HaremAction(@NonNull String tag, @NonNull String forUID, @NonNull String type, Long delayStart, Long delayEnd, String extraData) {
        this.tag = tag;
        this.type = type;
        this.haremUserID = forUID;
        this.state = STATE_SCHEDULED;
        // One clock reading is shared by both bounds, so end minus start is exactly the difference
        // of the two delays. With delays of 30 and 90 the window is 60 seconds wide.
        Long x = new Date().getTime();
        this.scheduleWindowStart = new Date(x + delayStart * 1000);
        this.scheduleWindowEnd = new Date(x + delayEnd * 1000);
        this.extraData = extraData;
    }

}
