/*
 * Shows the start screen and, on a tap anywhere on it, runs NavigateToMainAction for this
 * fragment.
 */
package org.dortetec.audaters.view.start

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.start.NavigateToMainAction
import gyshile.shaders.R

class StartFragment : Fragment(R.layout.fragment_start) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener { NavigateToMainAction(this)() }
    }
}
