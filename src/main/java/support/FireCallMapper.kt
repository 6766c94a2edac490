package support

import com.devlomi.fireapp.model.realms.FireCall
import com.google.firebase.database.DataSnapshot

/** Reads a call pushed to the user; null when the snapshot does not hold one. */
object FireCallMapper {
    @JvmStatic
    fun parse(snap: DataSnapshot): FireCall? =
        try {
            snap.getValue(FireCall::class.java)?.takeIf { it.callIdValue != null }
        } catch (e: RuntimeException) {
            null
        }
}
