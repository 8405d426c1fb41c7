package app.testing;

import com.hyprmx.android.sdk.network.ConnectionConfiguration;
import com.hyprmx.android.sdk.network.NetworkController;
import com.hyprmx.android.sdk.network.NetworkResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.functions.Function1;

/** The network the SDK core would hand in: plain HTTP GETs. A request that fails gets code 0. */
public class HttpNetworkController implements NetworkController {
    @Override
    public NetworkResponse<String> getRequest(String url, ConnectionConfiguration configuration) {
        return get(url, configuration.getDefaultTimeout(), body -> {
            try {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public <T> NetworkResponse<T> getRequest(String url, Function1<InputStream, T> bodyReader) {
        return get(url, 10000, bodyReader);
    }

    private static <T> NetworkResponse<T> get(String url, int timeoutMillis, Function1<InputStream, T> bodyReader) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            int code = connection.getResponseCode();
            T value = code < 400 ? bodyReader.invoke(connection.getInputStream()) : null;
            connection.disconnect();
            return new NetworkResponse.Success<>(code, value);
        } catch (IOException | RuntimeException e) {
            return new NetworkResponse.Success<>(0, null);
        }
    }
}
