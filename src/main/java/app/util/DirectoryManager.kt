package app.util

import android.os.Environment
import com.devlomi.fireapp.utils.MyApp
import com.town.chat.R
import java.io.File

/** The app's folder in external storage (named by R.string.app_folder_name) and its backup folder. */
object DirectoryManager {

    @JvmStatic
    fun getMediaFolder(): File =
        File(Environment.getExternalStorageDirectory(), MyApp.context().getString(R.string.app_folder_name))

    @JvmStatic
    fun getBackupFolder(): File = File(getMediaFolder(), "Backup").apply { mkdirs() }
}
