package r0

import androidx.fragment.app.Fragment

/** The base of the app's plain fragments. */
open class b_2 : Fragment()
