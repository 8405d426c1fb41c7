package initialization.state

/**
 * Bundle storage that can say whether a cached bundle may replace the running one.
 */
interface SuspendableStorageHelper : StorageHelper {
    /**
     * Asked before a cached bundle replaces the running one; false keeps the running bundle.
     */
    suspend fun isRollbackAllowed(): Boolean
}
