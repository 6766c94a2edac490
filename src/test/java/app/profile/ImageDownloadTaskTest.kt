package app.profile

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

/** A photo downloaded from this machine into a file; an unreachable address reported as a failure. */
@RunWith(RobolectricTestRunner::class)
class ImageDownloadTaskTest {

    @Test
    fun photoSavedToFile_unreachableReportedFailed() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/p.png") { ex ->
            val body = "photo-bytes".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val file = File(RuntimeEnvironment.getApplication().cacheDir, "p.png")
            file.writeText("old")
            assertEquals(true, download("http://127.0.0.1:${server.address.port}/p.png", file))
            assertEquals("photo-bytes", file.readText())
        } finally {
            server.stop(0)
        }
        val missing = File(RuntimeEnvironment.getApplication().cacheDir, "q.png")
        assertEquals(false, download("http://127.0.0.1:1/q.png", missing))
    }

    private fun download(url: String, file: File): Boolean? {
        var result: Boolean? = null
        ImageDownloadTask(url, file, object : DownloadListener {
            override fun onDownloaded(isSuccessful: Boolean) { result = isSuccessful }
        }).execute()
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10)
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result
    }
}
