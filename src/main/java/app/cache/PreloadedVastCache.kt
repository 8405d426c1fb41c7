package app.cache

/**
 * The VAST ads the SDK core has preloaded; the core hands it in.
 */
interface PreloadedVastCache : VastCache
