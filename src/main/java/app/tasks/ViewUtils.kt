/*
 * Reads a database location once, for code that waits on the result in a coroutine.
 */
package app.tasks

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

object ViewUtils {

    /** Completes with the location's current value, or fails with the read's error. */
    @JvmStatic
    fun getSnapshot(query: Query): Deferred<DataSnapshot> {
        val result = CompletableDeferred<DataSnapshot>()
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                result.complete(snapshot)
            }

            override fun onCancelled(error: DatabaseError) {
                result.completeExceptionally(error.toException())
            }
        })
        return result
    }
}
