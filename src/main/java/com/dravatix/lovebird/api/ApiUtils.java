/*
 * Helpers that read loosely typed values out of decoded API payloads held as Map<String, Object>
 * or JSONObject. The number getters accept either Integer or Long and yield null for a missing
 * key, a null value or any other type. The Date getters and getInt build on them. deepMapMerge
 * folds one nested map into another in place, and trimHelper turns blank strings into null.
 * Conversion problems are logged through CommonUtils instead of being thrown.
 */
package com.dravatix.lovebird.api;

import androidx.annotation.NonNull;

import com.dravatix.lovebird.utilities.CommonUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ApiUtils {
    private static final String TAG = "APIUtils";

    /**
     * Merges mapB into map: values present as maps on both sides are merged recursively,
     * any other value from mapB overwrites the one in map.
     */
    static void deepMapMerge(@NonNull Map<String, Object> map, Map<String, Object> mapB) {
        if (mapB==null) return;
        // Example: map {a:{x:1}, b:2} merged with mapB {a:{y:3}, b:{z:4}} becomes {a:{x:1, y:3},
        // b:{z:4}}. Here b is replaced because only one side holds a map. A null value in mapB
        // also overwrites.
        for (String k: mapB.keySet()) {
            Object objValue = mapB.get(k);
            if (map.containsKey(k)) {
                Object objValue2 = map.get(k);
                if ((objValue2 instanceof Map) && (objValue instanceof Map)) {
                    try {
                        deepMapMerge((Map<String, Object>) objValue2, (Map<String, Object>) objValue);
                    } catch (Exception ex) {
                        CommonUtils.logVerbose(TAG,"deepMapMerge:Exception"+ex);
                    }
                } else {
                    map.put(k, objValue);
                }
            } else {
                // The object from mapB is stored as is, so a nested map added here is shared with
                // mapB, and later changes to one show in the other.
                map.put(k, objValue);
            }
        }
    }

    /**
     * Only a value already stored as a Date is returned; strings or numbers are not parsed and
     * give null after a log line.
     */
    private static Date getDate(Map<String, Object> map, String key) {
        if (!map.containsKey(key)) return null;

        Object objValue = map.get(key);
        if (objValue==null) return null;

        if (objValue instanceof Date) {
            try {
                return (Date) objValue;
            } catch (Exception e) {
                CommonUtils.logVerbose(TAG,"getDate:weird Date conversion fail"+e);
            }
        } else
            CommonUtils.logVerbose(TAG,"getDate:wrong value fail");
        return null;
    }

    static Date getDateFromMS(Map<String, Object> map, String key) {
        Long value = getLong(map, key);
        if (value==null) return null;
        return new Date(value);
    }

    /**
     * The multiplication is done in long arithmetic, so a value of 90 gives a Date 90000 ms after
     * the epoch.
     */
    static Date getDateFromSeconds(Map<String, Object> map, String key) {
        Long value = getLong(map, key);
        if (value==null) return null;
        return new Date(value * 1000);
    }

    static int getInt(Map<String, Object> map, String key, int def) {
        Integer value = getInteger(map, key);
        return value!=null ? value : def;
    }

    static Integer getInteger(Map<String, Object> map, String key) {
        if (!map.containsKey(key)) return null;

        Object objValue = map.get(key);
        if (objValue==null) return null;

        if (objValue instanceof Long) {
            try {
                // A Long outside the int range is narrowed by intValue and keeps only its low 32
                // bits, so 4294967297L comes back as 1.
                return ((Long)objValue).intValue();
            } catch (Exception e) {
                CommonUtils.logVerbose(TAG,"getInteger:weird Integer conversion fail"+e);
            }
        } else if (objValue instanceof Integer) {
            try {
                return (Integer)objValue;
            } catch (Exception e) {
                CommonUtils.logVerbose(TAG,"getInteger:weird Integer conversion fail"+e);
            }
        } else
            CommonUtils.logError(TAG,"getInteger:wrong value fail");
        return null;
    }

    /**
     * Both Long and Integer values come back as Long, which lets getDateFromMS and
     * getDateFromSeconds accept either kind of number.
     */
    static Long getLong(Map<String, Object> map, String key) {
        if (!map.containsKey(key)) return null;

        Object objValue = map.get(key);
        if (objValue==null) return null;

        if (objValue instanceof Long) {
            try {
                return (Long)objValue;
            } catch (Exception e) {
                CommonUtils.logVerbose(TAG,"getLong:weird Long conversion fail"+e);
            }
        } else if (objValue instanceof Integer) {
            try {
                return ((Integer)objValue).longValue();
            } catch (Exception e) {
                CommonUtils.logVerbose(TAG,"getLong:weird Long conversion fail"+e);
            }
        } else
            CommonUtils.logVerbose(TAG,"getLong:wrong value fail");
        return null;
    }

    /**
     * Returns defaultValue when the field is absent, JSON null or cannot be read. The cast to T is
     * unchecked and erased, so a value of another type is returned as is and fails only where the
     * caller uses it as T.
     */
    static <T> T safeGet(JSONObject jsonObject, String fieldName, T defaultValue) {
        if (!jsonObject.has(fieldName) || jsonObject.isNull(fieldName)) return defaultValue;

        Object tmpVal = null;
        try {
            tmpVal = jsonObject.get(fieldName);
        } catch (JSONException ex) {
            CommonUtils.logError(TAG,"failed to JSONObject.get:"+ex);
        }

        if (tmpVal!=null) {
            return (T)tmpVal;
        } else {
            return defaultValue;
        }
    }

    /**
     * Example: "  ab " gives "ab", while null, "" and "   " all give null.
     */
    static String trimHelper(String original) {
        if (original==null) return null;
        String result = original.trim();
        if (result.equals("")) return null;
        return result;
    }
}
