// Stand-in for Firebase Storage's StorageReference: a path under this machine's storage folder
// (see FirebaseStorage); the download URL is the stored file's file: URI.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        StringBuilder clean = new StringBuilder();
        for (String s : path.split("/")) if (!s.isEmpty()) clean.append('/').append(s);
        this.path = clean.length() == 0 ? "/" : clean.toString();
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path + "/" + pathString);
    }

    public StorageReference getParent() {
        int i = path.lastIndexOf('/');
        return i <= 0 ? (path.equals("/") ? null : getRoot()) : new StorageReference(storage, path.substring(0, i));
    }

    public StorageReference getRoot() {
        return new StorageReference(storage, "/");
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    File file() {
        return new File(storage.folder(), path);
    }

    /** Copies a file: URI's file here. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this);
        task.start(new File(uri.getPath()), file());
        return task;
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        task.start(file(), destination);
        return task;
    }

    public FileDownloadTask getFile(Uri destination) {
        return getFile(new File(destination.getPath()));
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile())
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location."));
        return Tasks.forResult(Uri.fromFile(file));
    }

    public Task<Void> delete() {
        if (!file().delete())
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location."));
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "gs://" + FirebaseStorage.BUCKET + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
