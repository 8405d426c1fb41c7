// Stand-in for the HyprMX SDK core's network interface (the core is not part of this project): the
// requests the ad SDK parts make. The core hands in the implementation; the tests and the example
// supply one.
package com.hyprmx.android.sdk.network

import java.io.InputStream

interface NetworkController {
    /** GETs the URL and gives its body as text. */
    suspend fun getRequest(url: String, configuration: ConnectionConfiguration): NetworkResponse<String>

    /** GETs the URL and gives what the reader makes of its body. */
    suspend fun <T> getRequest(url: String, bodyReader: (InputStream) -> T): NetworkResponse<T>
}
