package com.dravatix.lovebird.api;

/**
 * The server refused an action that costs coins because the balance is too low.
 */
public class InsufficientCoinsException extends ApiError {
    public InsufficientCoinsException(String message) {
        super(message == null ? "insufficient_coin_error" : message, ApiError.INSUFFICIENT_COINS);
    }
}
