package initialization.state

/**
 * Where the SDK core keeps its JavaScript bundles; the core hands it in.
 */
interface StorageHelper
