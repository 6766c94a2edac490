package app.coroutines

import com.virgilsecurity.common.model.Completable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Runs a GarneLor operation off the main thread and waits for it; its failure is thrown here. */
object CompletableAwaiter {
    suspend fun await(completable: Completable, scope: CoroutineScope) {
        scope.async(Dispatchers.IO) { completable.execute() }.await()
    }
}
