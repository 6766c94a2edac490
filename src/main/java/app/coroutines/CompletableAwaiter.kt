package app.coroutines

import com.virgilsecurity.common.model.Completable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a EThree operation off the main thread and waits for it; its failure is thrown here, and
 * leaves [scope] running, so the caller can go on (an already registered user restores the key).
 */
object CompletableAwaiter {
    suspend fun await(completable: Completable, scope: CoroutineScope) {
        withContext(Dispatchers.IO) { completable.execute() }
    }
}
