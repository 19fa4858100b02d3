/*
 * Runs the app under Robolectric against a local ModsServer. Host sends every https URL to that
 * server, resets shared state before each test, and gives helpers that tap views, run the main
 * looper until a condition holds and read list rows. The tests cover the list, the mod screen and
 * back, errors, file picking, download, unpack, open, rating and cancel.
 */
package org.dortetec.audaters

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.*
import gyshile.shaders.R
import modsserver.ModsServer
import org.dortetec.audaters.view.MainActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import storage.ModsStore
import java.io.File
import java.net.*
import java.time.Duration

/** The host's part: the mods server, and HTTPS routed to it by the mods.port setting. */
abstract class Host {
    companion object : URLStreamHandler() {
        val server = ModsServer(File(Host::class.java.getResource("/site")!!.toURI()))

        init {
            // The factory can be set once per JVM; a later attempt throws, runCatching swallows
            // it, and the first handler stays.
            runCatching { URL.setURLStreamHandlerFactory { if (it == "https") this else null } }
        }

        override fun openConnection(u: URL) =
            URL("http", "127.0.0.1", System.getProperty("mods.port").toInt(), u.file).openConnection()
    }

    lateinit var activity: MainActivity

    @Before
    fun launch() {
        // The port is read on each connection, so a test can point it elsewhere, as port 1 below.
        System.setProperty("mods.port", "${server.port}")
        server.requests.clear()
        ModsStore.mods.clear()
        ModsStore.selectedFile = null
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Drops Picasso's cached picture so each test fetches it again and the request shows up.
        Picasso.get().invalidate("http://127.0.0.1:${server.port}/pic.png")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun idle(done: () -> Boolean = { true }) {
        // Up to 400 rounds of 25 ms looper time plus 25 ms of real sleep, about 10 s, before
        // failing; the sleep lets background threads post.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    fun <T : View> view(id: Int): T? = activity.findViewById(id)

    fun text(id: Int) = view<TextView>(id)?.text.toString()

    fun tap(id: Int) = view<View>(id)!!.performClick().also { idle() }

    fun rows(list: Int, tap: Int? = null): List<String> {
        idle { view<RecyclerView>(list)?.childCount ?: 0 > 0 }
        val rows = view<RecyclerView>(list)!!
        tap?.let { rows.getChildAt(it).performClick().also { idle() } }
        return List(rows.childCount) { rows.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() }
    }

    /**
     * Taps start, waits for the mod rows, optionally taps one by index, and returns the row
     * titles.
     */
    fun mods(open: Int? = null) = tap(R.id.buttonStart).let { rows(R.id.recyclerViewMain, open) }
}

/** The start: prints the mods listed. */
@RunWith(RobolectricTestRunner::class)
class StartExample : Host() {
    @Test
    fun start() = mods().forEach(::println)
}

@RunWith(RobolectricTestRunner::class)
class AppTest : Host() {
    private val requests = server.requests
    private val download = R.id.textViewDownload

    private fun download(mod: Int, shows: String) {
        mods(mod)
        tap(download)
        idle { text(download) == shows }
    }

    private fun back() = activity.onBackPressedDispatcher.onBackPressed().also { idle() }

    @Test
    @Config(qualifiers = "ru")
    fun startListsModsOnceAndShowsTappedMod() {
        assertEquals(listOf("Plain", "Stone", "Water", "Broken"), mods(1))
        idle { "Bright." in text(R.id.htmlTextViewDescription) }
        assertEquals(listOf("Stone", "Stone"), listOf(text(R.id.textViewModTitleHead), text(R.id.textViewModTitleMain)))
        assertTrue("/shot.png" in requests)
        back()
        rows(R.id.recyclerViewMain, 0)
        assertEquals(View.INVISIBLE, view<View>(download)!!.visibility)
        idle { view<ImageView>(R.id.imageViewModPicture)!!.drawable != null }
        back()
        assertEquals(View.INVISIBLE, view<View>(R.id.progressBarMain)!!.visibility)
        // A single posts request over the whole test shows that the list is loaded once and reused
        // after back; under ru its path carries /ru/.
        assertEquals(1, requests.count { "/ru/" in it && it.endsWith("posts?include=3,1,2,4&per_page=100&orderby=include") })
        assertTrue("/pic.png" in requests)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unreachableServerShowsError() {
        System.setProperty("mods.port", "1")
        tap(R.id.buttonStart)
        // Waits for a ConnectException in the snackbar and for no Volley network thread to be
        // left.
        idle { "ConnectException" in text(R.id.snackbar_text) && Thread.getAllStackTraces().keys.none { it is com.android.volley.NetworkDispatcher } }
    }

    @Test
    fun downloadUnpacksOpensGameThenRates() {
        download(1, "Open")
        assertEquals("100%", text(R.id.textViewStatus))
        // The entries are extracted under filesDir/one/, named after one.zip.
        assertTrue(File(activity.filesDir, "one/pack/textures/stone.txt").exists())
        tap(download)
        val game = shadowOf(activity).nextStartedActivity
        // The tap opens the first unpacked entry, pack/manifest.json, as a FileProvider content
        // URI with flags 1, the read grant.
        assertEquals(listOf(Intent.ACTION_VIEW, "content://gyshile.shaders.files/files/one/pack/manifest.json", 1),
            listOf(game.action, game.dataString, game.flags))
        tap(R.id.buttonRate)
        assertEquals("market://details?id=gyshile.shaders", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun missingFileShowsReasonAndRetries() {
        download(3, "Check the connection")
        // Without the ru qualifier, the first request, the post list, has no /ru/ in its path.
        assertFalse("/ru/" in requests[0])
        assertTrue(text(R.id.snackbar_text).startsWith("404"))
        tap(download)
        idle { requests.count { it.endsWith("gone.zip") } == 2 }
    }

    @Test
    fun severalFilesListedAndPickedOneDownloaded() {
        // text gives "null" once the download view is gone, so this waits for the file list to
        // replace the mod screen.
        download(2, "null")
        assertEquals(listOf("one.zip", "two.zip"), rows(R.id.recyclerViewFiles, 1))
        idle { text(download) == "Open" }
        assertEquals(listOf("/two.zip"), requests.filter { "zip" in it })
    }

    @Test
    fun cancelLeavesDuringDownload() {
        mods(1)
        // Clicks without idling, so the cancel comes while the download is running.
        view<View>(download)!!.performClick()
        tap(R.id.imageViewCancel)
        assertEquals(listOf(null, null), listOf(view(download), ModsStore.selectedFile))
    }
}
