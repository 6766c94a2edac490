/*
 * Opens the signed-in user's EThree (E2E key store) off the main thread.
 */
package app.e2e

import com.virgilsecurity.android.ethree.interaction.EThree
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

object EThreeHelper {
    fun getEThree(scope: CoroutineScope, uid: String): Deferred<EThree> =
        scope.async(Dispatchers.IO) { EThree(uid) }
}
