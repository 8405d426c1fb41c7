// Stand-in for the HyprMX SDK core's network response (the core is not part of this project): a
// finished request with its status code and body.
package com.hyprmx.android.sdk.network;

public abstract class NetworkResponse<T> {
    private NetworkResponse() {
    }

    public static final class Success<T> extends NetworkResponse<T> {
        public final int code;
        public final T value;

        public Success(int code, T value) {
            this.code = code;
            this.value = value;
        }

        public boolean isResponseCodeSuccessful() {
            return code >= 200 && code < 300;
        }
    }
}
