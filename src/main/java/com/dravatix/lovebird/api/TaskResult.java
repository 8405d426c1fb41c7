package com.dravatix.lovebird.api;

/**
 * Outcome of an API call: either a result or an ApiError, with isSuccess telling which to read.
 */
public class TaskResult<T> {
    T result = null;
    ApiError error = null;
    boolean isSuccess;

    /**
     * A null error means success with a null result; a non-null error marks failure.
     */
    TaskResult(ApiError apiError) {
        if (apiError==null)
            this.isSuccess = true;
        else {
            isSuccess = false;
            this.error = apiError;
        }
    }

    /**
     * Fields are taken as given, so a caller can pass success together with a non-null error; read
     * isSuccess rather than inferring it.
     */
    public TaskResult(boolean successful, T resultObject, ApiError apiError) {
        this.isSuccess = successful;
        this.result = resultObject;
        this.error = apiError;
    }

    /**
     * if getError is not null, API call was not successful, see error
     * otherwise you'll gonna get result
     */
    public ApiError getError() {
        return error;
    }

    /**
     * if a result is available, do not use it if getError is not null
     * @return null when error occured, use it after isSuccess is true
     */
    public T getResult() {
        return result;
    }

    /**
     * @return false when the task failed
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public String toString() {
        if (isSuccess)
            return "APITaskHelper result:"+(result!=null ? result.toString() : "null");
        else
            return "APITaskHelper error:"+ (error!=null ? error.toString() : "null");
    }
}
