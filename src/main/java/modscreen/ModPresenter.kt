/*
 * Runs a mod's download flow. ModClickListener reads a tap on the download text as leaving,
 * opening, picking among files or downloading. download saves ModsStore.selectedFile into filesDir
 * with PRDownloader, then the shared UnpackTask unpacks it with this view attached. open shares
 * the first unpacked file through FileProvider, so it needs a finished unpack.
 */
package modscreen

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider
import androidx.navigation.fragment.findNavController
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import gyshile.shaders.R
import model.Mod
import org.dortetec.audaters.view.mod.ModFragment
import storage.DownloadTracker
import storage.ModsStore
import java.io.File

interface ModView {
    fun onProgress(progress: Int)
    fun provideContext(): Context
    fun showCheck()
    fun openRating()
    fun showUnpack()
    fun showOpen()
    fun onProgressUpdate(progress: Int)
    fun onProgressChanged(progress: Int)
    fun showMod(mod: Mod)
    fun showMessage(message: String)
}

class ModPresenter(val view: ModView) {

    fun download() {
        // selectedFile must be set first, as the else branch in ModClickListener does; the zip
        // takes the URL's last segment, so .../one.zip is saved as filesDir/one.zip.
        val zip = File(view.provideContext().filesDir, ModsStore.selectedFile!!.substringAfterLast('/'))
        PRDownloader.download(ModsStore.selectedFile!!, zip.parent!!, zip.name)
            .setOnProgressListener { done, total -> view.onProgress((done * 100 / total).toInt()) }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    view.showUnpack()
                    DownloadTracker.downloadTask.setView(view)
                    // Unpacks next to the zip into a folder named without the extension, so
                    // one.zip goes to one/.
                    DownloadTracker.downloadTask.execute(zip, File(zip.parent, zip.nameWithoutExtension))
                }

                override fun onError(error: Error) {
                    view.showMessage(error.message)
                    view.showCheck()
                }
            })
    }

    fun open() {
        val context = view.provideContext()
        val uri = FileProvider.getUriForFile(context, context.packageName + ".files", DownloadTracker.downloadTask.files[0])
        // The read grant lets the receiving app open the content URI.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        view.openRating()
    }
}

class ModClickListener(val fragment: ModFragment, val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val files = ModsStore.currentMod.files
        when {
            type == 1 -> fragment.findNavController().popBackStack()
            // A finished unpack is recognized only by the label showing the open string.
            fragment.binding.textViewDownload.text == fragment.getString(R.string.open) -> fragment.presenter.open()
            // With several files and none chosen, the user picks one first; a single file is
            // chosen in the else branch.
            ModsStore.selectedFile == null && files.size > 1 ->
                fragment.findNavController().navigate(R.id.action_modFragment_to_filesFragment)
            else -> {
                ModsStore.selectedFile = ModsStore.selectedFile ?: files[0]
                fragment.presenter.download()
            }
        }
    }
}
