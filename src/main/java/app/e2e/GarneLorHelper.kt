/*
 * Opens the signed-in user's GarneLor (E2E key store) off the main thread.
 */
package app.e2e

import com.virgilsecurity.android.garnelor.interaction.GarneLor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

object GarneLorHelper {
    fun getGarneLor(scope: CoroutineScope, uid: String): Deferred<GarneLor> =
        scope.async(Dispatchers.IO) { GarneLor(uid) }
}
