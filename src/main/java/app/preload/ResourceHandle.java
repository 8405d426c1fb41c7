package app.preload;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Closeable handle to a preload resource: the disk cache that holds the preloaded assets by key.
 */
public interface ResourceHandle extends Closeable {
    void open();

    /** Deletes every asset; true when the cache was emptied. */
    boolean clear();

    /** True when no asset is left under the key. */
    boolean removeAsset(String key);

    /** Stores the data under the key and gives the file that holds it. */
    File putAsset(String key, InputStream data) throws IOException;

    CacheInfo getCacheInfo();

    interface CacheInfo {
        long sizeInBytes();
    }
}
