// Stand-in for the ViewBinding library's ViewBindings (served by no registry here).
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

object ViewBindings {
    fun <T : View> findChildViewById(rootView: View, id: Int): T? = (rootView as? ViewGroup)?.let { group ->
        (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findViewById<T>(id) }
    }
}
