/*
 * Deletes what the signed-in account left on this device when it is logged out from another
 * device: the settings (the default SharedPreferences) and the chats, messages, users, calls and
 * statuses of the local store.
 */
package utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.devlomi.fireapp.model.realms.Chat
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.User
import io.realm.Realm

class LogoutHelper(private val context: Context) {

    fun clearData() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply()
        val realm = Realm.getDefaultInstance()
        try {
            realm.executeTransaction {
                listOf(Chat::class.java, Message::class.java, User::class.java, FireCall::class.java, Status::class.java)
                    .forEach { realm.delete(it) }
            }
        } finally {
            realm.close()
        }
    }
}
