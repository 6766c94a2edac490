/*
 * Copies a downloaded message file into the shared media collections (Android Q and later), so
 * it shows in the gallery, music or downloads, and returns the new content Uri.
 */
package app.media

import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.util.FileGenerator
import app.util.MimeTypeUtils
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.utils.MyApp

object MediaStoreHelper {

    /** Null when the file is missing or the collection refuses the entry. */
    @JvmStatic
    fun saveToGallery(message: Message, fileName: String): Uri? {
        val file = FileGenerator.getFileForName(message.type, fileName)
        if (!file.exists()) return null
        val mimeType = MimeTypeUtils.getMimeType(file.path) ?: "application/octet-stream"
        val (collection, folder) = when {
            mimeType.startsWith("image/") ->
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_PICTURES
            mimeType.startsWith("video/") ->
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_MOVIES
            mimeType.startsWith("audio/") ->
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_MUSIC
            else -> MediaStore.Downloads.EXTERNAL_CONTENT_URI to Environment.DIRECTORY_DOWNLOADS
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
        }
        val resolver = MyApp.context().contentResolver
        val uri = resolver.insert(collection, values) ?: return null
        resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        return uri
    }
}
