/* Stand-in for Firebase Storage, which no registry here serves: a plain stand-in for the storage service that keeps references' paths and stores nothing. */
package com.google.firebase.storage;

public class StorageReference {
    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path.isEmpty() ? pathString : path + "/" + pathString);
    }
}
