// Stand-in for Firebase Storage's UploadTask: copies a local file into this machine's storage
// folder (see FirebaseStorage).
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference storage;

    UploadTask(StorageReference storage) {
        this.storage = storage;
    }

    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount, storage);
    }

    public class TaskSnapshot {
        private final long bytesTransferred, totalByteCount;
        private final StorageReference storage;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageReference storage) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.storage = storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public UploadTask getTask() {
            return UploadTask.this;
        }
    }
}
