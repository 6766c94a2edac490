/*
 * Names, extensions, sizes and kinds of the files behind picked Uris.
 */
package app.files

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import app.util.MimeTypeUtils
import java.io.File

object FileNameResolver {

    /** The extension without its dot, from the Uri's MIME type or else from its text. */
    @JvmStatic
    fun getExtensionFromUri(context: Context, uri: Uri): String? {
        val type = context.contentResolver.getType(uri)
        return type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString())
    }

    @JvmStatic
    fun getFileNameFromUri(uri: Uri): String? = uri.lastPathSegment?.substringAfterLast('/')

    @JvmStatic
    fun getFileSize(uri: Uri): Long = uri.path?.let { File(it).length() } ?: 0L

    @JvmStatic
    fun isImage(context: Context, uri: Uri): Boolean =
        context.contentResolver.getType(uri)?.startsWith("image/")
            ?: (MimeTypeUtils.getMimeType(uri.toString())?.startsWith("image/") == true)
}
