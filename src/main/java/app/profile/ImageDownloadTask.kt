/*
 * Downloads a URL into a file on a background thread and reports success or failure to a
 * DownloadListener on the main thread.
 */
package app.profile

import android.os.AsyncTask
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class ImageDownloadTask(private val imageUri: String, private val destinationFile: File, private val downloadListener: DownloadListener) :
    AsyncTask<Void?, Void?, Boolean?>() {
    /**
     * Deletes any old file first, then copies the response body in 4096-byte chunks until read
     * returns -1. Any exception inside the try leads to false, and the connection is disconnected
     * either way.
     */
    override fun doInBackground(vararg params: Void?): Boolean {
        if (destinationFile.exists()) destinationFile.delete()
        var connection: HttpURLConnection? = null
        try {
            val url = URL(imageUri)
            connection = url.openConnection() as HttpURLConnection
            connection.connect()
            val input: InputStream = connection.inputStream
            FileOutputStream(destinationFile).use { fos ->
                val buffer = ByteArray(4096)
                var len = 0
                while (input.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            if (destinationFile.exists()) destinationFile.delete()
        } finally {
            connection?.disconnect()
        }
        return false
    }

    override fun onPostExecute(result: Boolean?) {
        // doInBackground never returns null, so the listener is called exactly once whenever the
        // task finishes normally.
        if (result != null) downloadListener.onDownloaded(result)
    }

}
