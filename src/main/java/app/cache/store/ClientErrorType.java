package app.cache.store;

/**
 * The kind of a client error reported to the SDK core's client-error controller.
 */
public enum ClientErrorType {
    HYPRErrorAdDisplay,
    /**
     * CacheStateStore reports journal failures with this, and UrlReader reports rejected URLs as
     * HYPRErrorTypeJSONParsingFailure.
     */
    HYPRErrorTypeCacheJournal,
    HYPRErrorTypeJSONParsingFailure,
    HYPRErrorTypeSDKInternalError,
    HYPRErrorTypeUnspecified
}
