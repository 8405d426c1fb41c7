/*
 * Outcome of fetching JavaScript: either the fetched text or an error message.
 */
package initialization.update

sealed class JavascriptFetchResult {
    class FetchSuccess(val value: String) : JavascriptFetchResult()
    class FetchError(val message: String) : JavascriptFetchResult()
}
