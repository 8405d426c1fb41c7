/*
 * Stores downloaded assets as files in a DiskLruCache under the app's cache directory, with one
 * file per key. Every method is synchronized. Each one except close calls open first, and open
 * reopens the cache when it was never opened or has been closed. That is why clear, removeAsset
 * and putAsset still work after close or after clear's delete.
 */
package app.preload;

import android.content.Context;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The preloaded assets on disk, in a size-bounded LRU cache under the app's cache directory.
 */
public final class DiskLruCacheHelper implements ResourceHandle {
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes. Past this size, DiskLruCache evicts the least
     * recently used entries.
     */
    private static final long MAX_SIZE_BYTES = 100L * 1024 * 1024;

    private final File directory;
    private DiskLruCache cache;

    public DiskLruCacheHelper(Context context) {
        this.directory = new File(context.getCacheDir(), "preloaded_assets");
    }

    @Override
    public synchronized void open() {
        if (cache == null || cache.isClosed()) {
            try {
                // The value count of 1 gives each entry exactly one file, index 0, which putAsset
                // writes and reads back.
                cache = DiskLruCache.open(directory, 1, 1, MAX_SIZE_BYTES);
            } catch (IOException exception) {
                throw new IllegalStateException("Cannot open the asset cache", exception);
            }
        }
    }

    @Override
    public synchronized boolean clear() {
        try {
            open();
            // delete closes the cache and removes its directory, so the next call's open creates a
            // fresh one.
            cache.delete();
            return true;
        } catch (IOException exception) {
            HyprMXLog.e("Error clearing the asset cache", exception);
            return false;
        }
    }

    @Override
    public synchronized boolean removeAsset(String key) {
        try {
            open();
            cache.remove(key);
            return true;
        } catch (IOException exception) {
            HyprMXLog.e("Error removing the asset " + key, exception);
            return false;
        }
    }

    @Override
    public synchronized File putAsset(String key, InputStream data) throws IOException {
        open();
        DiskLruCache.Editor editor = cache.edit(key);
        try (OutputStream out = new FileOutputStream(editor.getFile(0))) {
            data.transferTo(out);
            editor.commit();
        } finally {
            // Aborts the edit when the copy or the commit threw, so the entry is not left locked
            // for editing. After a successful commit it does nothing.
            editor.abortUnlessCommitted();
        }
        // Returns the committed file by reading the entry back from the cache.
        return cache.get(key).getFile(0);
    }

    @Override
    public synchronized CacheInfo getCacheInfo() {
        open();
        // Captures the current instance, so the returned size is read from it even after the field
        // points to a reopened cache.
        DiskLruCache opened = cache;
        return opened::size;
    }

    @Override
    public synchronized void close() throws IOException {
        if (cache != null) {
            cache.close();
        }
    }
}
