// Stand-in for Firebase Storage's FileDownloadTask: copies a stored file from this machine's
// storage folder (see FirebaseStorage) to a local file.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }

    public class TaskSnapshot {
        private final long bytesTransferred, totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public FileDownloadTask getTask() {
            return FileDownloadTask.this;
        }
    }
}
