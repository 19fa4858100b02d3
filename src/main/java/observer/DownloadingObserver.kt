package observer

import androidx.lifecycle.Observer
import org.dortetec.audaters.view.mod.ModFragment
import storage.ModsStore

/** Starts the download of the file picked in the files list, once a pick. */
class DownloadingObserver(val fragment: ModFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value && ModsStore.downloadRequested) {
            ModsStore.downloadRequested = false
            fragment.presenter.download()
        }
    }
}
