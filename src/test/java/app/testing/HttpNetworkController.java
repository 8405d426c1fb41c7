/*
 * Implements the SDK's network interface for tests with blocking HttpURLConnection GETs, moved
 * onto the IO dispatcher through withContext. Both overloads share get. The String overload
 * decodes the body as UTF-8 and uses the configuration's default timeout. The stream overload
 * hands the body to the caller's reader with a fixed 10000 ms timeout.
 */
package app.testing;

import com.hyprmx.android.sdk.network.ConnectionConfiguration;
import com.hyprmx.android.sdk.network.NetworkController;
import com.hyprmx.android.sdk.network.NetworkResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/** The network the SDK core would hand in: plain HTTP GETs on the IO dispatcher. A request that fails gets code 0. */
public class HttpNetworkController implements NetworkController {
    @Override
    public Object getRequest(String url, ConnectionConfiguration configuration,
            Continuation<? super NetworkResponse<String>> continuation) {
        // A read failure is rethrown unchecked so that get's catch turns it into code 0.
        return BuildersKt.withContext(Dispatchers.getIO(), (scope, inner) -> get(url, configuration.getDefaultTimeout(), body -> {
            try {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }), continuation);
    }

    @Override
    public <T> Object getRequest(String url, Function1<? super InputStream, ? extends T> bodyReader,
            Continuation<? super NetworkResponse<T>> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), (scope, inner) -> get(url, 10000, bodyReader), continuation);
    }

    private static <T> NetworkResponse<T> get(String url, int timeoutMillis, Function1<? super InputStream, ? extends T> bodyReader) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            int code = connection.getResponseCode();
            // Only statuses below 400 are read; a 404 from the loopback server gives a Success
            // with code 404 and a null value.
            T value = code < 400 ? bodyReader.invoke(connection.getInputStream()) : null;
            connection.disconnect();
            return new NetworkResponse.Success<>(code, value);
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, so a failing body reader also ends as code 0
            // rather than an exception.
            return new NetworkResponse.Success<>(0, null);
        }
    }
}
