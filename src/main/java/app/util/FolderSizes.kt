/*
 * Sums the byte lengths of the entries directly inside a folder, without descending into
 * subfolders.
 */
package app.util

import java.io.File

object FolderSizes {

    /**
     * Returns 0 when the path is not a directory.
     */
    private fun sumFileSizes(srcFolder: String): Long {
        val folder = File(srcFolder)
        var sum: Long = 0
        if (folder.isDirectory) {
            for (file in folder.listFiles()) {
                sum += file.length()
            }
        }
        return sum
    }

    fun calculateFolderSize(srcFolder: String): Long {
        val totalSize = sumFileSizes(srcFolder)
        return totalSize
    }
}
