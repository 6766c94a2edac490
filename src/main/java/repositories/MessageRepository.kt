package repositories

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import app.status.UserSession
import com.town.chat.R
import io.reactivex.Completable

/**
 * The network service's message states (through UserSession's nodes) and its notice that a
 * received message's media is downloaded.
 */
class MessageRepository {
    private val session = UserSession()

    fun updateMessageState(myUid: String, messageId: String, state: Int, wasSeen: Boolean): Completable =
        session.updateMessageState(myUid, messageId, state, wasSeen)

    fun updateVoiceMessageState(myUid: String, messageId: String): Completable =
        session.updateVoiceMessageState(myUid, messageId)

    /** One notice per chat (its id's hash), replaced by the next download in that chat. */
    fun showDownloadNotification(context: Context, chatId: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW))
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_file_download)
            .setContentTitle(context.getString(R.string.app_name))
            .setAutoCancel(true)
            .build()
        manager.notify(chatId.hashCode(), notification)
    }

    private companion object {
        const val CHANNEL = "downloads"
    }
}
