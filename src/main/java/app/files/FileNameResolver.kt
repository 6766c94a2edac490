/*
 * Names, extensions, sizes and kinds of the files behind picked Uris.
 */
package app.files

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import app.util.MimeTypeUtils
import com.devlomi.fireapp.utils.MyApp

object FileNameResolver {

    /** The extension without its dot, from the Uri's MIME type or else from its text. */
    @JvmStatic
    fun getExtensionFromUri(context: Context, uri: Uri): String? {
        val type = context.contentResolver.getType(uri)
        return type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString())
    }

    /** The name that the Uri's provider reports, else the Uri's last segment. */
    @JvmStatic
    fun getFileNameFromUri(uri: Uri): String? =
        MyApp.context().contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            val column = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (column >= 0 && it.moveToFirst()) it.getString(column) else null
        } ?: uri.lastPathSegment?.substringAfterLast('/')

    /** The size in bytes that the Uri's provider reports, 0 when it reports none. */
    @JvmStatic
    fun getFileSize(context: Context, uri: Uri): Long =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
            val column = it.getColumnIndex(OpenableColumns.SIZE)
            if (column >= 0 && it.moveToFirst() && !it.isNull(column)) it.getLong(column) else 0L
        } ?: 0L

    @JvmStatic
    fun isImage(context: Context, uri: Uri): Boolean =
        context.contentResolver.getType(uri)?.startsWith("image/")
            ?: (MimeTypeUtils.getMimeType(uri.toString())?.startsWith("image/") == true)
}
