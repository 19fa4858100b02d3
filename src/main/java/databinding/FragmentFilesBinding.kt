/*
 * Exposes a screen's file list view as a property; the root is taken but not kept.
 */
package databinding

import android.view.View

class FragmentFilesBinding(root: View, val recyclerViewFiles: View)
