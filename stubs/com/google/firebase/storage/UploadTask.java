// Stand-in for Firebase Storage's UploadTask for this app's build and tests: only holds the
// snapshot type that a finished upload reports.
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        /** The reference that was uploaded to. */
        public StorageReference getStorage() {
            return storage;
        }
    }
}
