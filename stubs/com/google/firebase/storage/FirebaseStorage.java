/* Stand-in for Firebase Storage, which no registry here serves: a plain stand-in for the storage service that keeps references' paths and stores nothing. */
package com.google.firebase.storage;

public class FirebaseStorage {
    private final String url;

    private FirebaseStorage(String url) {
        this.url = url;
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(url);
    }

    public StorageReference getReference() {
        return new StorageReference(url, "");
    }
}
