/*
 * Room type converters for the harem entities. They store dates as epoch milliseconds and store
 * Bundles, string lists and string-keyed maps as JSON text through CommonUtils. Each converter
 * maps null to null in both directions, so a null field becomes a NULL column and back.
 */
package com.dravatix.lovebird.api.harem;

import android.os.Bundle;

import androidx.room.TypeConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import com.dravatix.lovebird.utilities.CommonUtils;
import com.google.gson.reflect.TypeToken;

public class HaremTypeConverters {

    @TypeConverter
    public static Date timestampToDate(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Parses JSON text into a Bundle. Room tells this overload apart from the next by its String
     * parameter and Bundle return type.
     */
    @TypeConverter
    public static Bundle bundleToString(String value) {
        if (value == null) return null;

        return CommonUtils.fromJson(
                value,
                new TypeToken<Bundle>(){}.getType()
        );
    }

    @TypeConverter
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) return null;

        return CommonUtils.toJson(bundle);
    }

    /**
     * Pairs with arraylistToString: a list stored as a JSON array comes back as an ArrayList of
     * strings.
     */
    @TypeConverter
    public static ArrayList<String> stringToArraylist(String value) {
        if (value == null) return null;

        return CommonUtils.fromJson(
                value,
                new TypeToken<ArrayList<String>>(){}.getType()
        );
    }

    @TypeConverter
    public static String arraylistToString(ArrayList<String> arrayList) {
        if (arrayList == null) return null;

        return CommonUtils.toJson(arrayList);
    }

    /**
     * Keys come back as strings but values are untyped Objects, so callers must check each value's
     * type after parsing.
     */
    @TypeConverter
    public static HashMap<String, Object> stringToHashmap(String value) {
        if (value == null) return null;

        return CommonUtils.fromJson(
                value,
                new TypeToken<HashMap<String, Object>>(){}.getType()
        );
    }

    @TypeConverter
    public static String hashMapToString(HashMap<String, Object> hashMap) {
        if (hashMap == null) return null;

        return CommonUtils.toJson(hashMap);
    }
}
