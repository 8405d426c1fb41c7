package com.dravatix.lovebird.utilities;

/**
 * Would turn the encoded table into the store's public key, which the billing helper checks
 * purchase signatures with. This build holds no key (CommonUtils.getEncodedTable is a placeholder)
 * and no decoder, so there is no key: every purchase signature check refuses.
 */
public final class KeyHelper {
    private KeyHelper() {
    }

    /**
     * Returns null for every table.
     */
    public static String decode(int[] table) {
        return null;
    }

    /**
     * Gives the same result as decode.
     */
    public static String decodeKey(int[] table) {
        return decode(table);
    }
}
