// Stand-in for firebase-storage (see FirebaseStorage).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import localbackend.LocalBackend;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /**
     * The metadata is ignored here, unlike Firebase, which stores it with the file.
     */
    public UploadTask putBytes(final byte[] bytes, StorageMetadata metadata) {
        final LocalBackend backend = LocalBackend.getInstance(FirebaseApp.getInstance().getApplicationContext());
        Task<UploadTask.TaskSnapshot> task = Tasks.call(Executors.newSingleThreadExecutor(), new Callable<UploadTask.TaskSnapshot>() {
            @Override
            public UploadTask.TaskSnapshot call() {
                backend.storeFile(path, bytes);
                return new UploadTask.TaskSnapshot();
            }
        });
        return new UploadTask(task);
    }
}
