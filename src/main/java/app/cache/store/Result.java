package app.cache.store;

/**
 * The outcome of an operation that can fail: a Success with its value, or an Error with a message,
 * a code and the exception that caused it, if any.
 */
public abstract class Result<T> {
    /**
     * The private constructor means only the classes nested here can extend Result.
     */
    private Result() {
    }

    public static final class Success<T> extends Result<T> {
        public final T value;

        public Success(T value) {
            this.value = value;
        }
    }

    /** A result that carries no value, with what went wrong. */
    public abstract static class Failure<T> extends Result<T> {
        /**
         * For an Error this holds the same string as message.
         */
        public final String error;

        private Failure(String error) {
            this.error = error;
        }
    }

    public static final class Error<T> extends Failure<T> {
        public final String message;
        public final int code;
        public final Exception exception;

        /**
         * Gives code 0 and no exception.
         */
        public Error(String message) {
            this(message, 0, null);
        }

        public Error(String message, int code, Exception exception) {
            super(message);
            this.message = message;
            this.code = code;
            this.exception = exception;
        }
    }
}
