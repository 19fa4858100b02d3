/*
 * Exposes the main screen's root, progress bar and mod list as properties.
 */
package ui

import android.view.View

class FragmentMainBinding(val root: View, val progressBarMain: View, val recyclerViewMain: View, textViewMain: View)
