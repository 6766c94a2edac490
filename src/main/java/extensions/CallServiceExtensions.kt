package extensions

import android.content.Context
import android.content.ServiceConnection

/** Unbinds the calling service; a connection that is no longer bound is let go quietly. */
fun Context.unbindCallService(connection: ServiceConnection) {
    try {
        unbindService(connection)
    } catch (e: IllegalArgumentException) {
    }
}
