/*
 * Data holder for one notification: a type string, the related user's ID, a title, a body, an
 * optional extra map and a badge count, plus a random UUID given to each instance. getTypeAsInt
 * turns the type string into a small integer, which the native notification code uses as the
 * notification ID. getNotificationFor builds an instance from a UserProfile and picks a localized
 * body string for the given type.
 */
package com.dravatix.lovebird.notification;

import android.content.Context;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.UserProfile;

import java.util.HashMap;
import java.util.UUID;

public class APINotification {
    /**
     * Set to a fresh random UUID when the instance is created, so it has an ID even when no
     * related user is known; setId can replace it.
     */
    private String id = UUID.randomUUID().toString();
    public String type;
    public String relatedUserID;
    public String title;
    public String body;
    public HashMap<String, Object> extra;
    public int badgeCount;

    public static final String MESSAGE_TYPE = "message";
    public static final String LIKE_TYPE = "like";
    public static final String MATCH_TYPE = "match";
    /**
     * The value sent for profile views is "look", not the constant's name.
     */
    public static final String PROFILE_VIEW_TYPE = "look";
    public static final String UNKNOWN_TYPE = "unknown";

    public int getBadgeCount() {
        return badgeCount;
    }

    public String getBody() {
        return body;
    }

    public HashMap<String, Object> getExtra() {
        return extra;
    }

    public String getId() {
        return id;
    }

    public String getRelatedUserID() {
        return relatedUserID;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Maps the type as follows: like is 1, look is 2, message is 3 and match is 4. A null type or
     * any other string gives 0.
     */
    public int getTypeAsInt(){
        int itype = 0;
        if (type != null) {

            switch (type) {
                case MESSAGE_TYPE:
                    itype = 3;
                    break;
                case LIKE_TYPE:
                    itype = 1;
                    break;
                case MATCH_TYPE:
                    itype = 4;
                    break;
                case PROFILE_VIEW_TYPE:
                    itype = 2;
                    break;
                default:
                    itype = 0;

            }
        }
        return itype;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setExtra(HashMap<String, Object> extra) {
        this.extra = extra;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRelatedUserID(String relatedUserID) {
        this.relatedUserID = relatedUserID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public APINotification(String title, String message, String type, String relatedUserID, HashMap<String, Object> extra, int badgeCount) {
        this.title = title;
        this.body = message;
        this.type = type;
        this.relatedUserID = relatedUserID;
        this.extra = extra;
        this.badgeCount = badgeCount;
    }

    @Override
    public String toString() {
        // Leaves out the extra map.
        return "APINotification { id:" + id + " type:" + type + " relatedUserID:" + relatedUserID + " title:" + title + " body:" + body + " badgeCount:" + badgeCount + " }";
    }

    /**
     * The title comes from the profile's name and the related user ID from its uid, and extra is
     * left null. notifType must not be null, because a switch on a null String throws a
     * NullPointerException. A type that matches no case leaves the body empty.
     */
    public static APINotification getNotificationFor(Context context, UserProfile profile, String notifType, int badgeCount){
        String title = profile.name;
        String body = "";
        String id = profile.uid;

        switch (notifType) {
            case MESSAGE_TYPE:
                body = context.getResources().getString(R.string.notif_new_message);
                break;
            case LIKE_TYPE:
                body = context.getResources().getString(R.string.notif_new_like);
                break;
            case MATCH_TYPE:
                body = context.getResources().getString(R.string.notif_new_match);
                break;
            case PROFILE_VIEW_TYPE:
                body = context.getResources().getString(R.string.notif_new_look);
        }

        APINotification notif = new APINotification(title,
                body,
                notifType,
                id,
                null,
                badgeCount);

        return notif;
    }
}
