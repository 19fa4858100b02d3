/*
 * Holds app-wide state in singletons: the loaded mods, the open mod, the chosen file URL, download
 * flags and one shared UnpackTask. That task extracts a zip on a background thread. It posts
 * progress and completion to whichever view is attached at the time, and sets files just before
 * showOpen.
 */
package storage

import android.os.Handler
import android.os.Looper
import model.Mod
import modscreen.ModView
import java.io.File
import java.util.zip.ZipFile
import kotlin.concurrent.thread

object ModsStore {
    var mods = mutableListOf<Mod>()
    /**
     * Reading it before any mod is assigned throws.
     */
    lateinit var currentMod: Mod
    var selectedFile: String? = null
    var downloadRequested = false
    var downloadActive = false
}

object DownloadTracker {
    val downloadTask = UnpackTask()
}

class UnpackTask {
    private var view: ModView? = null
    var files = listOf<File>()

    fun setView(view: ModView?) {
        this.view = view
    }

    fun execute(zip: File, dir: File) = thread {
        val main = Handler(Looper.getMainLooper())
        val unpacked = ZipFile(zip).use { archive ->
            val entries = archive.entries().toList().filter { !it.isDirectory }
            entries.mapIndexed { i, entry ->
                val file = File(dir, entry.name)
                file.parentFile!!.mkdirs()
                archive.getInputStream(entry).use { input -> file.outputStream().use(input::copyTo) }
                // Gives the percent after each file: with 4 files, 25, 50, 75, 100.
                main.post { view?.onProgressUpdate((i + 1) * 100 / entries.size) }
                file
            }
        }
        main.post {
            files = unpacked
            view?.showOpen()
        }
    }
}
