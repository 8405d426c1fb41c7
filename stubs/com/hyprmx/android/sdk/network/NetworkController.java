// Stand-in for the HyprMX SDK core's network interface (the core is not part of this project): the
// requests the ad SDK parts make. The core hands in the implementation; the tests and the example
// supply one.
package com.hyprmx.android.sdk.network;

import java.io.InputStream;

import kotlin.jvm.functions.Function1;

public interface NetworkController {
    /** GETs the URL and gives its body as text. */
    NetworkResponse<String> getRequest(String url, ConnectionConfiguration configuration);

    /** GETs the URL and gives what the reader makes of its body. */
    <T> NetworkResponse<T> getRequest(String url, Function1<InputStream, T> bodyReader);
}
