/*
 * Shows the current mod's files in a list. When a file is tapped, it records that file as the
 * selected one, sets a download-requested flag in the previous back-stack entry's saved state, and
 * navigates to the mod screen.
 */
package org.dortetec.audaters.view.files

import adapter.ModsAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import databinding.FragmentFilesBinding
import gyshile.shaders.R
import storage.ModsStore

class FilesFragment : Fragment() {

    lateinit var binding: FragmentFilesBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflated root is itself the RecyclerView, so the same view is passed as both the
        // root and the list in the binding.
        val view = inflater.inflate(R.layout.fragment_files, null, false) as RecyclerView
        binding = FragmentFilesBinding(view, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clears any earlier selection and request, so only a tap made on this screen marks a file
        // for download.
        ModsStore.selectedFile = null
        ModsStore.downloadRequested = false
        (binding.recyclerViewFiles as RecyclerView).adapter = ModsAdapter(ModsStore.currentMod.files, { position ->
            ModsStore.selectedFile = ModsStore.currentMod.files[position]
            ModsStore.downloadRequested = true
            val navController = findNavController()
            // Hand the download flag back to the previous destination
            navController.previousBackStackEntry?.savedStateHandle?.set("downloading_tag", ModsStore.downloadRequested)
            navController.navigate(R.id.action_filesFragment_to_modFragment)
        }, 0)
    }
}
