/*
 * Maps one JSON user record to a Room row in the users table, keyed by its id, with flow_code and
 * cached_at indexed. The static parsers read id and flow_code from each object and keep the whole
 * object's text as extraData. order, processState and cachedAt start at their defaults (0,
 * STATE_NOT_PROCESSED and the construction time), and parsing never sets them.
 */
package com.dravatix.lovebird.api.harem;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity
(
        tableName = "users"
)
public class ApiHaremUser {
    @Ignore
    private static final String TAG = "APIHaremUser";

    // Allowed values for processState; @Ignore keeps these constants out of the table's columns.
    @Ignore
    public static final int STATE_NOT_PROCESSED = 1;
    @Ignore
    public static final int STATE_PROCESSED = 2;

    @ColumnInfo(name = "order")
    @SerializedName("order")
    public int order = 0;

    @ColumnInfo(name = "process_state")
    @SerializedName("process_state")
    public int processState = STATE_NOT_PROCESSED;

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "id")
    @SerializedName("id")
    public String uid;

    @ColumnInfo(name = "flow_code", index = true)
    @SerializedName("flow_code")
    public String flowCode;

    @ColumnInfo(name = "extra_data")
    @SerializedName("extra_data")
    public String extraData;

    @ColumnInfo(name = "cached_at", index = true)
    @SerializedName("cached_at")
    public Date cachedAt = new Date();

    public ApiHaremUser(@NonNull String uid, String flowCode,String extraData) {
        this.uid = uid;
        this.flowCode = flowCode;
        this.order = 0;
        this.extraData = extraData;
    }

    // Parses the elements in array order. If any element is not an object, or lacks id or
    // flow_code, the call throws and no partial array is returned.
    public static ApiHaremUser[] fromJSONArray(JSONArray array) throws JSONException {
        ApiHaremUser[] objects = new ApiHaremUser[array.length()];
        for(int i = 0; i < objects.length; i++) {
            JSONObject userJSON = array.getJSONObject(i);
            objects[i] = fromJSONObject(userJSON);
        }
        return objects;
    }

    public static ApiHaremUser fromJSONObject(JSONObject item) throws JSONException {
        String id = item.getString("id");
        String flowCode = item.getString("flow_code");
        // The stored extra data is the full source object, so id and flow_code also appear inside
        // it.
        String extraData = item.toString();
        return new ApiHaremUser(id, flowCode, extraData);
    }

    @NonNull
    @Override
    public String toString() {
        // A null extraData prints as the text null; the other fields go through plain string
        // concatenation.
        return "APIHaremUser { uid:" + uid + ", flowCode:" + flowCode + ", cachedAt:" + cachedAt + ", extraData:" + (extraData == null ? "null" : extraData)  + " }";
    }
}
