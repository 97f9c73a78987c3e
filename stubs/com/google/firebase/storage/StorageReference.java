// Stand-in for a Firebase Storage reference for this app's build and tests: a path under the
// local storage folder; uploads copy the file there and download URLs are file: Uris.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /** Copies the file named by a file: Uri to this reference; fails when it can't be read. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        String source = uri.getPath();
        if (source == null) {
            return Tasks.forException(new FileNotFoundException("No file at " + uri));
        }
        File target = storedFile();
        try {
            target.getParentFile().mkdirs();
            Files.copy(new File(source).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot(this));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Already complete: the stored file's Uri, or a failure when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        File stored = storedFile();
        if (stored.isFile()) {
            return Tasks.forResult(Uri.fromFile(stored));
        }
        return Tasks.forException(new Exception("Object does not exist at location."));
    }

    private File storedFile() {
        String dir = System.getProperty("firebase.storage.dir");
        File root = dir != null
                ? new File(dir)
                : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        return new File(root, path);
    }
}
