/*
 * Told by ImageDownloadTask, on the main thread, whether the file was downloaded.
 */
package app.profile

interface DownloadListener {
    fun onDownloaded(isSuccessful: Boolean)
}
