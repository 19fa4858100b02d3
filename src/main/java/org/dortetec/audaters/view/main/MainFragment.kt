/*
 * Main screen that lists mods. On first display it fetches the list over HTTP; after that it shows
 * the list cached in ModsStore. The HTTP responses are handled by two ModsResponseListener
 * instances built with the presenter and tagged 0 and 1. Tapping a mod stores it as
 * ModsStore.currentMod and navigates to the mod screen, which reads that field when it shows its
 * content.
 */
package org.dortetec.audaters.view.main

import adapter.ModsAdapter
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.snackbar.Snackbar
import gyshile.shaders.R
import mainscreen.MainBackPressedCallback
import mainscreen.MainPresenter
import mainscreen.MainView
import mainscreen.ModsResponseListener
import model.Mod
import storage.ModsStore
import ui.FragmentMainBinding

class MainFragment : Fragment(), MainView {

    lateinit var binding: FragmentMainBinding
    val presenter = MainPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        // Remembers the last looked-up id for the error message
        var missingId = 0
        // Records each id before the lookup, so that when a lookup returns null, missingId names
        // the view that was not found.
        fun <T : View> find(id: Int): T? {
            missingId = id
            return ViewBindings.findChildViewById(view, id)
        }
        // Each let runs only when the previous view was found. The first null ends the chain, and
        // the elvis throws with that view's resource name.
        return find<ProgressBar>(R.id.progressBarMain)?.let { progressBar ->
            find<RecyclerView>(R.id.recyclerViewMain)?.let { recyclerView ->
                find<TextView>(R.id.textViewMain)?.let { textView ->
                    binding = FragmentMainBinding(view as ConstraintLayout, progressBar, recyclerView, textView)
                    binding.root
                }
            }
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, MainBackPressedCallback(this))
        // An empty cache means the list has not been loaded, so a request is made; otherwise the
        // cached list is shown without any network call.
        if (ModsStore.mods.isEmpty()) {
            val modsIds = presenter.view.provideContext().resources.getString(R.string.mods_ids)
            val url = StringBuilder().run {
                val configuration = Resources.getSystem().configuration
                // Reads the first system locale, using the locale list from API 24 (N) and the
                // single locale field on older versions.
                val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleListCompat.wrap(configuration.locales)
                } else LocaleListCompat.create(configuration.locale)
                // A first locale whose language is Russian selects one encoded base address; any
                // other language selects the other.
                val encodedUrl = if (locale[0]!!.language == "ru") {
                    "YmFyZ2ljdGljc2h0dHBzOi8vbHVja3ltb2RzLnJ1L3J1L3dwLWpzb24vd3AvdjIv"
                } else "YmFyZ2ljdGljc2h0dHBzOi8vbHVja3ltb2RzLnJ1L3dwLWpzb24vd3AvdjIv"
                val byteArray = Base64.decode(encodedUrl, Base64.URL_SAFE)
                // The first 10 characters of the decoded text are dropped, and the remainder
                // becomes the base of the request URL.
                append(String(byteArray, Charsets.UTF_8).substring(10))
                // Asks for up to 100 posts with the ids listed in the resource, returned in the
                // same order as those ids.
                append("posts?include=").append(modsIds).append("&per_page=100&orderby=include")
                toString()
            }
            // The listener tagged 0 is Volley's success listener, and the one tagged 1 is its
            // error listener.
            val request = JsonArrayRequest(Request.Method.GET, url, null,
                ModsResponseListener(presenter, 0),
                ModsResponseListener(presenter, 1))
            // A new request queue is created each time this fetch runs, and stopped once it is done.
            Volley.newRequestQueue(presenter.view.provideContext()).apply { addRequestFinishedListener<Any> { stop() } }.add(request)
        } else presenter.view.showMods(ModsStore.mods)
    }

    /**
     * The tapped position indexes ModsStore.mods rather than the mods argument, so both must hold
     * the same items in the same order.
     */
    override fun showMods(mods: MutableList<Mod>) {
        (binding.recyclerViewMain as RecyclerView).adapter = ModsAdapter(mods, { position ->
            ModsStore.currentMod = ModsStore.mods[position]
            findNavController().navigate(R.id.action_mainFragment_to_modFragment)
        }, 1)
        // Hides the loading bar and reveals the list once the adapter is set.
        binding.progressBarMain.visibility = View.INVISIBLE
        binding.recyclerViewMain.visibility = View.VISIBLE
    }

    override fun showMessage(message: String) {
        Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Requires the fragment to be attached, because requireContext throws otherwise.
     */
    override fun provideContext(): Context = requireContext()
}
