/*
 * A TaskResult with no result value. A null ApiError, or the no-argument constructor, marks
 * success; otherwise toString reports the error.
 */
package com.dravatix.lovebird.api;

public class ResultlessTaskResult extends TaskResult {

    public ResultlessTaskResult(ApiError apiError) {
        super(apiError);
    }

    public ResultlessTaskResult() {
        super(null);
    }

    @Override
    public String toString() {
        if (isSuccess())
            return "APITaskHelperResultless success";
        else
            return "APITaskHelperResultless error:"+getError().toString();
    }
}
