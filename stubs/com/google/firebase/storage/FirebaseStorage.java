// Stand-in for Firebase Storage for this app's build and tests: objects are files in a local
// folder (system property "firebase.storage.dir", default <java.io.tmpdir>/firebase-storage).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
