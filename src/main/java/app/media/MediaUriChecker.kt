package app.media

import android.content.Context
import android.net.Uri

// Checks that a picked media uri can still be read (the uri counterpart of FileUtils.exists for paths).
object MediaUriChecker {
    fun check(context: Context, uri: Uri): Boolean? =
        try {
            context.contentResolver.openInputStream(uri)?.use { true } ?: false
        } catch (e: Exception) {
            false
        }
}
