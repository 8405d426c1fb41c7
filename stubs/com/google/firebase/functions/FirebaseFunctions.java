// Stand-in for firebase-functions (not served by any registry reachable here). A callable runs the
// function of the same name on the app's backend replacement (localbackend.LocalBackend) as the
// signed-in user, off the main thread, and completes a real Task with its result or a
// FirebaseFunctionsException that carries the backend's error details.
package com.google.firebase.functions;

import com.google.firebase.FirebaseApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseFunctions {
    private static FirebaseFunctions instance;

    /**
     * Calls run one at a time here, unlike the SDK.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) {
            FirebaseApp.getInstance();
            instance = new FirebaseFunctions();
        }
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }
}
