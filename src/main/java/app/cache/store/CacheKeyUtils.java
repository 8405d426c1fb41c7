package app.cache.store;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns an asset's address into the key its file is stored under.
 */
public final class CacheKeyUtils {
    private CacheKeyUtils() {
    }

    /** The SHA-256 of the URL in lower-case hex: the same URL always gives the same key. */
    public static String toKey(String url) {
        try {
            StringBuilder key = new StringBuilder();
            // SHA-256 gives 32 bytes, so the key is always 64 lowercase hex characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps the leading zero and prints a negative byte unsigned: 10 gives "0a"
                // and -1 gives "ff".
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform provides SHA-256, so this is not expected to happen.
            throw new IllegalStateException(exception);
        }
    }
}
