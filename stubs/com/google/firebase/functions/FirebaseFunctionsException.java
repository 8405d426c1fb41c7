// Stand-in for firebase-functions (see FirebaseFunctions).
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {
    public enum Code {
        /**
         * Only two codes exist in this stub; the library's enum has many more.
         */
        FAILED_PRECONDITION, INTERNAL
    }

    private final Code code;
    private final Object details;

    public FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public Code getCode() {
        return code;
    }

    public Object getDetails() {
        return details;
    }
}
