package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.devlomi.fireapp.utils.MyApp
import com.town.chat.R

/** The local notice that a status was posted (StatusManager, once the status is stored). */
object StatusNotifier {

    private const val CHANNEL_ID = "status"

    @JvmStatic
    fun notifyStatus(userId: String, statusId: String) {
        val context = MyApp.context()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.status_uploaded), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_upload_done)
            .setContentTitle(context.getString(R.string.status_uploaded))
            .setAutoCancel(true)
            .build()
        manager.notify(statusId.hashCode(), notification)
    }
}
