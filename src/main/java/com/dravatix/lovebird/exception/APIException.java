/*
 * Checked exception that carries an APIErrorInfo; every constructor ends in the info-plus-cause
 * one, which uses the info's message as the exception message.
 */
package com.dravatix.lovebird.exception;

public class APIException extends Exception {
    APIErrorInfo error;

    public APIException(APIErrorInfo info) {
        this(info, null);
    }

    public APIException(int code, String message) {
        this(new APIErrorInfo(code, message));
    }

    public APIException(APIErrorInfo info, Exception original) {
        super(info.getMessage(), original);
        this.error = info;
    }

    public APIException(int code, String message, Exception original) {
        this(new APIErrorInfo(code, message), original);
    }

    public APIErrorInfo getError() {
        return error;
    }
}
