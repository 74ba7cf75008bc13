package com.bralevo.middle.downloadmanager

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloadFileByUrlTest {

    private val served = ByteArray(20_000) { (it % 251).toByte() }
    private val requests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { serve(it) }
        // answers calls side by side, as a web server does
        executor = Executors.newCachedThreadPool()
        start()
    }
    private val destination = File(RuntimeEnvironment.getApplication().filesDir, "games/package.bin")

    /** While set, each answer of the file stops after the first half of its bytes until the gate opens. */
    @Volatile
    private var gate: CountDownLatch? = null

    /** Serves one file with byte ranges; its Last-Modified date lies before any file the test writes. */
    private fun serve(exchange: HttpExchange) {
        val range = exchange.requestHeaders.getFirst("Range")
        synchronized(requests) { requests += "${exchange.requestMethod} ${range.orEmpty()}".trim() }
        val start = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        exchange.responseHeaders.add("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT")
        when {
            exchange.requestURI.path != "/package.bin" -> exchange.sendResponseHeaders(404, -1)
            exchange.requestMethod == "HEAD" -> {
                exchange.responseHeaders.add("Content-Length", "${served.size}")
                exchange.sendResponseHeaders(200, -1)
            }
            start >= served.size -> exchange.sendResponseHeaders(416, -1)
            else -> {
                exchange.sendResponseHeaders(if (range == null) 200 else 206, (served.size - start).toLong())
                val half = start + (served.size - start) / 2
                exchange.responseBody.write(served, start, half - start)
                exchange.responseBody.flush()
                gate?.await(10, TimeUnit.SECONDS)
                exchange.responseBody.write(served, half, served.size - half)
            }
        }
        exchange.close()
    }

    private fun download(path: String): DownloadItem {
        DownloadManager.init(RuntimeEnvironment.getApplication())
        val item = DownloadItem("package", DownloadFileByUrl("http://127.0.0.1:${server.address.port}$path", destination, OkHttpClient()))
        val done = CountDownLatch(1)
        val listener = object : DownloadService.DownloadServiceListener {
            override fun stateChanged(downloadItem: DownloadItem) {
                if (downloadItem.state == DownloadItem.State.Downloaded) done.countDown()
            }

            override fun onProgress(downloadItem: DownloadItem) = Unit

            override fun onFailed(downloadItem: DownloadItem, exception: Exception?) = done.countDown()
        }
        DownloadManager.get().addListener(listener)
        DownloadManager.get().download(item)
        assertTrue(done.await(10, TimeUnit.SECONDS))
        DownloadManager.get().removeListener(listener)
        return item
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun downloadsTheFileAfterAskingForItsSize() {
        val item = download("/package.bin")

        assertEquals(listOf("HEAD", "GET"), requests)
        assertEquals(DownloadItem.State.Downloaded, item.state)
        assertEquals(100, item.progressPercentage)
        assertArrayEquals(served, destination.readBytes())
    }

    @Test
    fun aPartialFileNewerThanTheServersIsResumed() {
        destination.parentFile!!.mkdirs()
        destination.writeBytes(served.copyOf(5_000))

        val item = download("/package.bin")

        assertEquals(listOf("HEAD", "GET bytes=5000-"), requests)
        assertEquals(served.size.toLong(), item.downloadedSize)
        assertArrayEquals(served, destination.readBytes())
    }

    @Test
    fun aRangeTheServerRejectsRestartsTheWholeFile() {
        destination.parentFile!!.mkdirs()
        destination.writeBytes(served + served.copyOf(5_000))

        val item = download("/package.bin")

        assertEquals(listOf("HEAD", "GET bytes=25000-", "GET"), requests)
        assertEquals(served.size.toLong(), item.downloadedSize)
        assertArrayEquals(served, destination.readBytes())
    }

    @Test
    fun aPausedDownloadTakenUpAgainBeforeItsReadEndsWritesTheFileOnce() {
        DownloadManager.init(RuntimeEnvironment.getApplication())
        val item = DownloadItem("package", DownloadFileByUrl("http://127.0.0.1:${server.address.port}/package.bin", destination, OkHttpClient()))
        val release = CountDownLatch(1).also { gate = it }
        val progressed = CountDownLatch(1)
        val done = CountDownLatch(1)
        DownloadManager.get().addListener(object : DownloadService.DownloadServiceListener {
            override fun stateChanged(downloadItem: DownloadItem) {
                if (downloadItem.state == DownloadItem.State.Downloaded) done.countDown()
            }

            override fun onProgress(downloadItem: DownloadItem) = progressed.countDown()

            override fun onFailed(downloadItem: DownloadItem, exception: Exception?) = done.countDown()
        })
        DownloadManager.get().download(item)
        assertTrue(progressed.await(10, TimeUnit.SECONDS))

        // the player pauses and goes on at once, while the first read still waits for the server
        DownloadManager.get().pauseDownload(item)
        DownloadManager.get().download(item)
        Thread.sleep(1_000)
        release.countDown()
        assertTrue(done.await(10, TimeUnit.SECONDS))
        Thread.sleep(500)

        assertEquals(DownloadItem.State.Downloaded, item.state)
        assertArrayEquals(served, destination.readBytes())
    }

    @Test
    fun anotherStatusFailsWithItsCode() {
        val item = download("/missing.bin")

        assertEquals(DownloadItem.State.Failed, item.state)
        assertEquals(404, (item.exception as HttpException).code)
    }
}
