// Stand-in for Firebase Storage's StorageTask: a file copy between this machine's storage folder
// and a local file, run on a background thread in chunks, with progress listeners (called on the
// main thread), cancel, and the served play-services Task API for its result.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class StorageTask<ResultT> extends Task<ResultT> {
    private static final ExecutorService TRANSFERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "storage-transfer");
        t.setDaemon(true);
        return t;
    });

    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;
    volatile long bytesTransferred;
    volatile long totalByteCount = -1;

    /** Copies from to to, then completes with the snapshot; to is removed if the copy fails. */
    void start(File from, File to) {
        TRANSFERS.execute(() -> {
            try {
                if (!from.isFile()) throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist: " + from);
                totalByteCount = from.length();
                File parent = to.getAbsoluteFile().getParentFile();
                if (parent != null) parent.mkdirs();
                try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (canceled) throw new StorageException(StorageException.ERROR_CANCELLED, "The operation was cancelled.");
                        out.write(buffer, 0, n);
                        bytesTransferred += n;
                        ResultT progress = snapshot();
                        for (OnProgressListener<? super ResultT> l : progressListeners) main.post(() -> l.onProgress(progress));
                    }
                }
                source.setResult(snapshot());
            } catch (StorageException e) {
                to.delete();
                source.setException(e);
            } catch (IOException e) {
                to.delete();
                source.setException(new StorageException(StorageException.ERROR_UNKNOWN, String.valueOf(e.getMessage())));
            }
        });
    }

    abstract ResultT snapshot();

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    public boolean cancel() {
        if (source.getTask().isComplete()) return false;
        canceled = true;
        return true;
    }

    @Override
    public boolean isCanceled() {
        return canceled && source.getTask().getException() instanceof StorageException
                && ((StorageException) source.getTask().getException()).getErrorCode() == StorageException.ERROR_CANCELLED;
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    @Override
    public ResultT getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> type) throws X {
        return source.getTask().getResult(type);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(t -> listener.onComplete(this));
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(Activity activity, OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(activity, t -> listener.onComplete(this));
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(Executor executor, OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(executor, t -> listener.onComplete(this));
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCanceledListener(OnCanceledListener listener) {
        source.getTask().addOnFailureListener(e -> {
            if (isCanceled()) listener.onCanceled();
        });
        return this;
    }

    @Override
    public <R> Task<R> continueWith(Continuation<ResultT, R> continuation) {
        return source.getTask().continueWith(t -> continuation.then(this));
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<ResultT, Task<R>> continuation) {
        return source.getTask().continueWithTask(t -> continuation.then(this));
    }

    @Override
    public <R> Task<R> onSuccessTask(SuccessContinuation<ResultT, R> continuation) {
        return source.getTask().onSuccessTask(continuation);
    }
}
