/*
 * Starts a requested download once the observed value becomes true; the request flag is cleared
 * first, so later true values start nothing.
 */
package observer

import androidx.lifecycle.Observer
import org.dortetec.audaters.view.mod.ModFragment
import storage.ModsStore

class DownloadingObserver(val fragment: ModFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value && ModsStore.downloadRequested) {
            ModsStore.downloadRequested = false
            fragment.presenter.download()
        }
    }
}
