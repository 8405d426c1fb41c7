// Stand-in for firebase-storage (see FirebaseStorage).
package com.google.firebase.storage;

public class StorageMetadata {
    private StorageMetadata() {
    }

    public static class Builder {
        /**
         * Ignores the type, unlike Firebase's builder, which records it.
         */
        public Builder setContentType(String contentType) {
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata();
        }
    }
}
