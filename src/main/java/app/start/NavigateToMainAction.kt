/*
 * A no-argument callable that, when invoked, moves the given start fragment's navigation to the
 * main screen.
 */
package app.start

import androidx.navigation.fragment.findNavController
import gyshile.shaders.R
import org.dortetec.audaters.view.start.StartFragment

class NavigateToMainAction(val startFragment: StartFragment) : () -> Unit {

    override fun invoke() {
        startFragment.findNavController().navigate(R.id.action_startFragment_to_mainFragment)
    }
}
