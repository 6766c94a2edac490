/*
 * Writes the files of given folders, plus extra loose files, into one zip archive, and publishes
 * each file's length through fileSize after that file is copied. zipFolders walks each folder's
 * direct children and hands every child to addFileToZip. addFileToZip skips directories, copies
 * bytes in 1 KB chunks, then switches to the main dispatcher to post the length. Both methods
 * suspend, so callers must run zipFolders from a coroutine.
 */
package app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.devlomi.fireapp.utils.MyApp
import com.town.chat.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FolderZipper {

    private val sizeData = MutableLiveData<Long>()

    val fileSize: LiveData<Long>
        get() = sizeData

    /**
     * A folder whose parent has this name gets an entry prefix of just its own name.
     */
    private val appFolderName = MyApp.context().getString(R.string.app_folder_name)

    private suspend fun addFileToZip(path: String, srcFile: String, zip: ZipOutputStream?) {
        val folder = File(srcFile)
        // Subdirectories are skipped, so only the direct files of each folder are archived, not
        // nested trees.
        if (folder.isDirectory) return
        val buf = ByteArray(1024)
        var len: Int
        val `in` = FileInputStream(srcFile)
        try {
            zip?.putNextEntry(ZipEntry("$path/${folder.name}"))
            /**
             * If [zip] is null nothing is written; the file is only read and its size
             * is posted to [sizeData].
             * */
            while (`in`.read(buf).also { len = it } > 0) {
                zip?.write(buf, 0, len)

            }
        } finally {
            `in`.close()
        }
        withContext(Dispatchers.Main) {
            // Posts the length of the file just copied, not a running total.
            sizeData.value = folder.length()
        }

    }

    suspend fun zipFolders(folderPath: Array<String>, files: Array<String>, zipFile: String) {
        val fos = FileOutputStream(zipFile)
        val zos = ZipOutputStream(fos)
        try {
            for (src in folderPath) {
                val folder = File(src)
                for (child in folder.list()!!) {
                    // For example, Images inside the app folder gets the prefix Images, while Images
                    // inside a folder named Other gets Other/Images.
                    val path = if (folder.parentFile.name == appFolderName) {
                        folder.name
                    } else {
                        "${folder.parentFile.name}/${folder.name}"
                    }
                    addFileToZip(path, "$src/$child", zos)
                }
            }

            for (file in files) {
                val fileName = File(file).toString()
                // Loose files get an empty prefix, so each entry name is a slash followed by the file
                // name.
                addFileToZip("", fileName, zos)

            }
            // Closing the stream finishes the archive; until then the zip's central directory is not
            // written.
            zos.flush()
        } finally {
            zos.close()
        }

    }

}
