/*
 * Stand-in for RxFirebase2's RxFirebaseStorage (durdinapps.rxfirebase2, not served): the Firebase
 * Storage calls the app makes, as RxJava 2 types, over the storage replacement in
 * stubs/com/google/firebase/storage.
 */
package durdinapps.rxfirebase2;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

import io.reactivex.Maybe;
import io.reactivex.Single;

public final class RxFirebaseStorage {

    private RxFirebaseStorage() {
    }

    public static Single<UploadTask.TaskSnapshot> putFile(StorageReference ref, Uri uri) {
        return single(ref.putFile(uri));
    }

    public static Single<FileDownloadTask.TaskSnapshot> getFile(StorageReference ref, File destination) {
        return single(ref.getFile(destination));
    }

    public static Maybe<Uri> getDownloadUrl(StorageReference ref) {
        return Maybe.create(emitter -> ref.getDownloadUrl()
                .addOnSuccessListener(uri -> {
                    if (uri != null) emitter.onSuccess(uri);
                    else emitter.onComplete();
                })
                .addOnFailureListener(e -> {
                    if (!emitter.isDisposed()) emitter.onError(e);
                }));
    }

    private static <T> Single<T> single(Task<T> task) {
        return Single.create(emitter -> task
                .addOnSuccessListener(emitter::onSuccess)
                .addOnFailureListener(e -> {
                    if (!emitter.isDisposed()) emitter.onError(e);
                }));
    }
}
