package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.util.Base64
import java.io.ByteArrayOutputStream

/** Turns a downloaded image into the small Base64 JPEG thumbnail a message keeps as its text. */
object MessageEncoder {
    private const val SIZE = 100

    @JvmStatic
    fun encodeFile(path: String): String? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        val thumbnail = ThumbnailUtils.extractThumbnail(bitmap, SIZE, SIZE)
        val out = ByteArrayOutputStream()
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 60, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
