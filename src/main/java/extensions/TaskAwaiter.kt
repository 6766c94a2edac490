package extensions

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Firebase's Tasks and queries as RxJava streams and coroutine results: the app's one helper for
 * reading and writing the database and storage (also imported as `extensions.RxFirebase`'s
 * observe, `firebase.await` and the `existsSingle`/`setValueRx` extensions).
 */
object TaskAwaiter {

    /** A child added under a listened node: its snapshot. */
    class ChildEvent(val value: DataSnapshot)

    /** Waits for a Task and returns its result, or throws its failure. */
    @JvmStatic
    suspend fun <T> await(task: Task<T>): T = suspendCoroutine { cont ->
        task.addOnCompleteListener { t ->
            if (t.isSuccessful) cont.resume(t.result as T)
            else cont.resumeWithException(t.exception ?: IllegalStateException("Task failed"))
        }
    }

    private fun completable(task: () -> Task<*>): Completable = Completable.create { emitter ->
        task().addOnCompleteListener { t ->
            if (t.isSuccessful) emitter.onComplete()
            else emitter.onError(t.exception ?: IllegalStateException("Task failed"))
        }
    }

    private fun <T> single(task: () -> Task<T>): Single<T> = Single.create { emitter ->
        task().addOnCompleteListener { t ->
            if (t.isSuccessful) emitter.onSuccess(t.result!!)
            else emitter.onError(t.exception ?: IllegalStateException("Task failed"))
        }
    }

    /** Writes a value (null removes the node) when subscribed. */
    @JvmStatic
    fun setValue(ref: DatabaseReference, value: Any?): Completable = completable { ref.setValue(value) }

    @JvmStatic
    fun updateChildren(ref: DatabaseReference, map: Map<String, Any?>): Completable =
        completable { ref.updateChildren(map) }

    /** The node's current value, read once. */
    @JvmStatic
    fun singleValue(query: Query): Single<DataSnapshot> = Single.create { emitter ->
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = emitter.onSuccess(snapshot)
            override fun onCancelled(error: DatabaseError) = emitter.onError(error.toException())
        })
    }

    /** Whether the node holds a value, read once. */
    @JvmStatic
    fun exists(query: Query): Single<Boolean> = singleValue(query).map { it.exists() }

    /** The node's value now and after every change, until disposed. */
    @JvmStatic
    fun observe(query: Query): Observable<DataSnapshot> = Observable.create { emitter ->
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = emitter.onNext(snapshot)
            override fun onCancelled(error: DatabaseError) = emitter.onError(error.toException())
        }
        query.addValueEventListener(listener)
        emitter.setCancellable { query.removeEventListener(listener) }
    }

    /** Each child under the node, those there now and those added later, until disposed. */
    @JvmStatic
    fun listen(query: Query): Observable<ChildEvent> = Observable.create { emitter ->
        val listener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) = emitter.onNext(ChildEvent(snapshot))
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) = Unit
            override fun onChildRemoved(snapshot: DataSnapshot) = Unit
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) = Unit
            override fun onCancelled(error: DatabaseError) = emitter.onError(error.toException())
        }
        query.addChildEventListener(listener)
        emitter.setCancellable { query.removeEventListener(listener) }
    }

    @JvmStatic
    fun putFile(ref: StorageReference, file: Uri): Single<UploadTask.TaskSnapshot> = single { ref.putFile(file) }

    @JvmStatic
    fun getFile(ref: StorageReference, file: File): Single<FileDownloadTask.TaskSnapshot> = single { ref.getFile(file) }

    @JvmStatic
    fun getDownloadUrl(ref: StorageReference): Single<Uri> = single { ref.downloadUrl }

    /** StatusManager's names: a write (null removes), a single read, a file up and a file down. */
    @JvmStatic
    fun updateValue(ref: DatabaseReference, value: Any?): Completable = setValue(ref, value)

    @JvmStatic
    fun observeSingleValue(query: Query): Single<DataSnapshot> = singleValue(query)

    @JvmStatic
    fun uploadFile(ref: StorageReference, file: Uri): Single<UploadTask.TaskSnapshot> = putFile(ref, file)

    @JvmStatic
    fun downloadFile(ref: StorageReference, file: File): Single<FileDownloadTask.TaskSnapshot> = getFile(ref, file)

    /** The node's current value, read once, as a Deferred to await with others. */
    fun Query.await(): Deferred<DataSnapshot> {
        val deferred = CompletableDeferred<DataSnapshot>()
        addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                deferred.complete(snapshot)
            }

            override fun onCancelled(error: DatabaseError) {
                deferred.completeExceptionally(error.toException())
            }
        })
        return deferred
    }

    fun Query.existsSingle(): Single<Boolean> = exists(this)

    fun DatabaseReference.setValueRx(value: Any?): Completable = setValue(this, value)

    /**
     * A pushed entry (deleted message, new group) read into a message; a new group's groupId
     * becomes the message's chat id.
     */
    @JvmStatic
    fun toMessage(snap: DataSnapshot): com.devlomi.fireapp.model.realms.Message {
        val message = support.MessageMapper.fromSnapshot(snap)
        (snap.child("groupId").value as? String)?.let { message.assignChatId(it); message.assignGroup(true) }
        return message
    }
}
