// Stand-in for firebase-functions (see FirebaseFunctions).
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import localbackend.LocalBackend;

public class HttpsCallableReference {
    private final FirebaseFunctions functions;
    private final String name;

    HttpsCallableReference(FirebaseFunctions functions, String name) {
        this.functions = functions;
        this.name = name;
    }

    public Task<HttpsCallableResult> call(final Object data) {
        final TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        final String uid = user == null ? null : user.getUid();
        final LocalBackend backend = LocalBackend.getInstance(FirebaseApp.getInstance().getApplicationContext());
        functions.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The data object reaches the backend exactly as passed, whereas the library
                    // serializes it to JSON for an HTTPS request and decodes the response.
                    source.setResult(new HttpsCallableResult(backend.call(name, uid, data)));
                } catch (LocalBackend.BackendError e) {
                    source.setException(new FirebaseFunctionsException(e.getMessage(), e.code, e.details));
                } catch (RuntimeException e) {
                    source.setException(new FirebaseFunctionsException(String.valueOf(e), FirebaseFunctionsException.Code.INTERNAL, null));
                }
            }
        });
        return source.getTask();
    }
}
