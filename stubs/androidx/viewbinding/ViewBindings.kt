// Stand-in for the ViewBinding library's ViewBindings.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

object ViewBindings {
    /**
     * A root that is not a ViewGroup throws here; the library returns null.
     */
    fun <T : View> findChildViewById(rootView: View, id: Int): T? =
        (rootView as ViewGroup).children.firstNotNullOfOrNull { it.findViewById<T>(id) }
}
