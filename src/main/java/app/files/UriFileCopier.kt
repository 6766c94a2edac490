package app.files

import android.net.Uri
import com.devlomi.fireapp.utils.MyApp
import java.io.File

/** Copies what a content or file Uri points at into a file of the app. */
object UriFileCopier {
    @JvmStatic
    fun copy(uri: Uri, file: File) {
        val input = MyApp.context().contentResolver.openInputStream(uri) ?: throw java.io.FileNotFoundException(uri.toString())
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
    }
}
