/*
 * Detail screen for the mod stored in ModsStore.currentMod, showing its title, image and HTML
 * description along with download progress and status. Taps on the download text and the cancel
 * image go to two ModClickListener instances tagged 0 and 1. A DownloadingObserver watches the
 * downloading_tag key in the previous back-stack entry's saved state. The ModView callbacks switch
 * one area between two modes: showProgress displays the bar and a percent label, and
 * showStatusText displays a status word in the download text. Destroying the fragment cancels all
 * downloads and clears the shared download state.
 */
package org.dortetec.audaters.view.mod

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.downloader.PRDownloader
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import databinding.FragmentModBinding
import de.hdodenhof.circleimageview.CircleImageView
import gyshile.shaders.R
import model.Mod
import modscreen.ModClickListener
import modscreen.ModPresenter
import modscreen.ModView
import observer.DownloadingObserver
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView
import storage.DownloadTracker
import storage.ModsStore

class ModFragment : Fragment(), ModView {

    lateinit var binding: FragmentModBinding
    val presenter = ModPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mod, container, false)
        // Remembers the last looked-up id for the error message
        var missingId = 0
        // Records the id before each lookup so the thrown message names the first view that was
        // not found.
        fun <T : View> find(id: Int): T? {
            missingId = id
            return ViewBindings.findChildViewById(view, id)
        }
        // Each when binds one required view and yields null as soon as one is missing. The binding
        // is built only when all twelve views are found, and a null result throws with the missing
        // view's resource name.
        return when (val guideline = find<Guideline>(R.id.guidelineMod)) {
            null -> null
            else -> when (val description = find<HtmlTextView>(R.id.htmlTextViewDescription)) {
                null -> null
                else -> when (val cancel = find<ImageView>(R.id.imageViewCancel)) {
                    null -> null
                    else -> when (val picture = find<CircleImageView>(R.id.imageViewModPicture)) {
                        null -> null
                        else -> when (val head = find<ConstraintLayout>(R.id.layoutHead)) {
                            null -> null
                            else -> when (val contain = find<ConstraintLayout>(R.id.layoutModContain)) {
                                null -> null
                                else -> when (val progressBar = find<ProgressBar>(R.id.progressBarMod)) {
                                    null -> null
                                    else -> when (val scroll = find<ScrollView>(R.id.scrollViewMod)) {
                                        null -> null
                                        else -> when (val download = find<TextView>(R.id.textViewDownload)) {
                                            null -> null
                                            else -> when (val titleHead = find<TextView>(R.id.textViewModTitleHead)) {
                                                null -> null
                                                else -> when (val titleMain = find<TextView>(R.id.textViewModTitleMain)) {
                                                    null -> null
                                                    else -> when (val status = find<TextView>(R.id.textViewStatus)) {
                                                        null -> null
                                                        else -> {
                                                            // Arguments follow the binding's constructor order.
                                                            // The cast assumes the layout root is a
                                                            // ConstraintLayout.
                                                            binding = FragmentModBinding(view as ConstraintLayout, guideline, description, cancel,
                                                                picture, head, contain, progressBar, scroll, download, titleHead, titleMain, status)
                                                            binding.root
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both views use the same listener class and differ only by the tag, 0 or 1.
        binding.textViewDownload.setOnClickListener(ModClickListener(this, 0))
        binding.imageViewCancel.setOnClickListener(ModClickListener(this, 1))
        // Without a previous back-stack entry, no observer is registered. The observer is tied to
        // the view lifecycle, so it stops receiving updates when the view is destroyed.
        findNavController().previousBackStackEntry?.savedStateHandle?.let {
            it.getLiveData<Boolean>("downloading_tag").observe(viewLifecycleOwner, DownloadingObserver(this))
        }
        // Fills the screen from the shared current mod, which the main screen sets before
        // navigating here.
        presenter.view.showMod(ModsStore.currentMod)
    }

    /**
     * onProgress, onProgressUpdate and onProgressChanged all pass straight to showProgress, so
     * every progress source renders the same way.
     */
    override fun onProgress(progress: Int) {
        showProgress(progress)
    }

    override fun provideContext(): Context = requireContext()

    /**
     * The status callbacks differ only in which string resource they put in the download text.
     */
    override fun showCheck() {
        showStatusText(getString(R.string.check))
    }

    override fun openRating() {
        findNavController().navigate(R.id.action_modFragment_to_ratingFragment)
    }

    override fun showUnpack() {
        showStatusText(getString(R.string.unpack))
    }

    override fun showOpen() {
        showStatusText(getString(R.string.open))
    }

    override fun onProgressUpdate(progress: Int) {
        showProgress(progress)
    }

    override fun onProgressChanged(progress: Int) {
        showProgress(progress)
    }

    /**
     * The title is shown twice, once in the header and once in the main area.
     */
    override fun showMod(mod: Mod) {
        binding.textViewModTitleHead.text = mod.title
        binding.textViewModTitleMain.text = mod.title
        binding.htmlTextViewDescription.setHtml(mod.description,
            HtmlHttpImageGetter(binding.htmlTextViewDescription, null, true))
        // A null or empty image URL loads the placeholder drawable directly; otherwise the
        // placeholder shows while the remote image loads.
        if (mod.imageUrl.isNullOrEmpty()) {
            Picasso.get().load(R.drawable.mod_placeholder).into(binding.imageViewModPicture, null)
        } else Picasso.get().load(mod.imageUrl).placeholder(R.drawable.mod_placeholder)
            .into(binding.imageViewModPicture, null)
        // Hides the download text when the mod has no files; this method never sets it back to
        // visible.
        if (mod.files.isEmpty()) binding.textViewDownload.visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        // Stop running downloads and reset the selection
        PRDownloader.cancelAll()
        // Clears the view held by the shared download task, which would otherwise still point at
        // this destroyed fragment.
        DownloadTracker.downloadTask.setView(null)
        // Resets the shared flags so the next mod screen starts with no active download and no
        // selected file.
        ModsStore.downloadActive = false
        ModsStore.selectedFile = null
        super.onDestroy()
    }

    override fun showMessage(message: String) {
        Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Progress mode hides the download text and shows the bar and a percent label. For example, 42
     * sets the bar to 42 and formats the label through the percent resource, which must take one
     * integer argument.
     */
    fun showProgress(progress: Int) {
        binding.textViewDownload.visibility = View.INVISIBLE
        binding.progressBarMod.progress = progress
        binding.progressBarMod.visibility = View.VISIBLE
        binding.textViewStatus.text = String.format(getString(R.string.percent), progress)
        binding.textViewStatus.visibility = View.VISIBLE
    }

    /**
     * Status mode is the opposite: the bar and percent label are hidden, and the status string is
     * shown in the download text instead.
     */
    fun showStatusText(status: String) {
        binding.progressBarMod.visibility = View.INVISIBLE
        binding.textViewStatus.visibility = View.INVISIBLE
        binding.textViewDownload.text = status
        binding.textViewDownload.visibility = View.VISIBLE
    }
}
