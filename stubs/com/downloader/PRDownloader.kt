// Stand-in for PRDownloader: downloads on a background thread, reports on the main thread, none after cancelAll.
package com.downloader

import android.os.*
import java.io.*
import java.net.*
import kotlin.concurrent.thread

object PRDownloader {
    @Volatile
    var cancels = 0

    /**
     * Returns the request itself, so no build() step comes before start as with the library's
     * builder.
     */
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequest(url, File(dirPath, fileName))

    fun cancelAll() = cancels++
}

class Error(val message: String)

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error)
}

class DownloadRequest(private val url: String, private val file: File) {
    private var onProgress: (Long, Long) -> Unit = { _, _ -> }

    /**
     * The listener gets done and total bytes as two Longs, where the library passes one Progress
     * object.
     */
    fun setOnProgressListener(listener: (Long, Long) -> Unit) = apply { onProgress = listener }

    fun start(listener: OnDownloadListener) {
        val cancels = PRDownloader.cancels
        fun deliver(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post { if (cancels == PRDownloader.cancels) block() }
        }
        thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val code = connection.responseCode
                if (code >= 400) return@thread deliver { listener.onError(Error("$code ${connection.responseMessage}")) }
                val buffer = ByteArray(8192)
                var done = 0L
                file.outputStream().use {
                    while (cancels == PRDownloader.cancels) {
                        val count = connection.inputStream.read(buffer)
                        if (count < 0) break
                        it.write(buffer, 0, count)
                        done += count
                        val bytes = done
                        deliver { onProgress(bytes, connection.contentLengthLong) }
                    }
                }
                deliver(listener::onDownloadComplete)
            } catch (e: IOException) {
                deliver { listener.onError(Error(e.toString())) }
            }
        }
    }
}
