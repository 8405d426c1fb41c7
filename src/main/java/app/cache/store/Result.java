package app.cache.store;

/**
 * The outcome of an operation that can fail: a Success with its value, or an Error with a message,
 * a code and the exception that caused it, if any.
 */
public abstract class Result<T> {
    private Result() {
    }

    public static final class Success<T> extends Result<T> {
        public final T value;

        public Success(T value) {
            this.value = value;
        }
    }

    public static final class Error<T> extends Result<T> {
        public final String message;
        public final int code;
        public final Exception exception;

        public Error(String message, int code, Exception exception) {
            this.message = message;
            this.code = code;
            this.exception = exception;
        }
    }
}
