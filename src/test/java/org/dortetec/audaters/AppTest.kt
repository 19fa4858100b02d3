package org.dortetec.audaters

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import gyshile.shaders.R
import modsserver.ModsServer
import org.dortetec.audaters.view.MainActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import storage.ModsStore
import java.io.File
import java.net.URL
import java.net.URLStreamHandler
import java.time.Duration

/** The host's part: the mods server on 127.0.0.1, the app's HTTPS requests routed to it by the mods.port setting. */
abstract class Host {
    companion object : URLStreamHandler() {
        val server = ModsServer(File(Host::class.java.getResource("/site")!!.toURI()))

        init {
            runCatching { URL.setURLStreamHandlerFactory { if (it == "https") this else null } }
        }

        override fun openConnection(u: URL) =
            URL("http", "127.0.0.1", System.getProperty("mods.port").toInt(), u.file).openConnection()
    }

    lateinit var activity: MainActivity

    /** Launches the app as a new process finds it. */
    @Before
    fun launch() {
        System.setProperty("mods.port", "${server.port}")
        server.requests.clear()
        ModsStore.mods.clear()
        ModsStore.selectedFile = null
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun idle(done: () -> Boolean = { true }) = assertTrue((1..400).any {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
        done() || Thread.sleep(25) != Unit
    })

    fun <T : View> view(id: Int): T? = activity.findViewById(id)

    fun text(id: Int) = view<TextView>(id)?.text.toString()

    fun tap(id: Int) = view<View>(id)!!.performClick().also { idle() }

    /** The texts of a list's rows once it shows them, after tapping the row at [tap] if given. */
    fun rows(list: Int, tap: Int? = null): List<String> {
        idle { view<RecyclerView>(list)?.childCount ?: 0 > 0 }
        val rows = view<RecyclerView>(list)!!
        tap?.let { rows.getChildAt(it).performClick().also { idle() } }
        return List(rows.childCount) { rows.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() }
    }

    /** Taps Start; the titles of the main list, after tapping the mod at [open] if given. */
    fun mods(open: Int? = null) = tap(R.id.buttonStart).let { rows(R.id.recyclerViewMain, open) }
}

/** The start: the app against the mods server stand-in; taps Start and prints the listed mods. */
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
    fun startOpensModsFetchedOnce() {
        assertNull(view(R.id.recyclerViewMain))
        assertEquals(listOf("Plain", "Stone", "Water", "Broken"), mods(0))
        back()
        assertEquals(View.INVISIBLE, view<View>(R.id.progressBarMain)!!.visibility)
        assertEquals(listOf("posts?include=3,1,2,4&per_page=100&orderby=include", "pic.png"),
            requests.map { it.substringAfterLast('/') }.distinct())
    }

    @Test
    @Config(qualifiers = "ru")
    fun russianDeviceAsksRuRoute() {
        mods()
        assertTrue("/ru/" in requests[0])
    }

    @Test
    fun unreachableServerShowsError() {
        System.setProperty("mods.port", "1")
        tap(R.id.buttonStart)
        idle { "ConnectException" in text(R.id.snackbar_text) }
    }

    @Test
    fun backOnMainLeavesApp() {
        mods()
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun modPageShowsTappedMod() {
        mods(1)
        assertEquals(listOf("Stone", "Stone", "Bright."), listOf(R.id.textViewModTitleHead, R.id.textViewModTitleMain,
            R.id.htmlTextViewDescription).map { text(it).lines()[0] })
        idle { "/shot.png" in requests }
        back()
        rows(R.id.recyclerViewMain, 0)
        assertEquals(View.INVISIBLE, view<View>(download)!!.visibility)
        idle { view<ImageView>(R.id.imageViewModPicture)!!.drawable != null }
    }

    @Test
    fun downloadUnpacksThenOpenHandsFileToGameAndRatingToStore() {
        download(1, "Open")
        assertEquals("100%", text(R.id.textViewStatus))
        assertTrue(File(activity.filesDir, "one/pack/textures/stone.txt").exists())
        tap(download)
        val game = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "content://gyshile.shaders.files/files/one/pack/manifest.json", 1),
            listOf(game.action, game.dataString, game.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION))
        tap(R.id.buttonRate)
        assertEquals("market://details?id=gyshile.shaders", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun missingFileShowsReasonAndTapRetries() {
        download(3, "Check the connection")
        assertTrue(text(R.id.snackbar_text).startsWith("404"))
        tap(download)
        idle { requests.count { it.endsWith("gone.zip") } == 2 }
    }

    @Test
    fun severalFilesAreListedAndPickedOneDownloaded() {
        download(2, "null")
        assertEquals(listOf("one.zip", "two.zip"), rows(R.id.recyclerViewFiles, 1))
        idle { text(download) == "Open" }
        assertEquals(listOf("/two.zip"), requests.filter { "zip" in it })
    }

    @Test
    fun cancelLeavesModScreenDuringDownload() {
        mods(1)
        view<View>(download)!!.performClick()
        tap(R.id.imageViewCancel)
        Thread.sleep(300)
        idle()
        assertEquals(listOf(null, null, false), listOf(view(download), ModsStore.selectedFile, ModsStore.downloadActive))
    }
}
