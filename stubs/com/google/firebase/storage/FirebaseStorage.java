// Stand-in for firebase-storage (not served by any registry reachable here): files put here are
// kept by the backend replacement (localbackend.LocalBackend), which serves them over its loopback
// HTTP server under /storage/<path>.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            FirebaseApp.getInstance();
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
